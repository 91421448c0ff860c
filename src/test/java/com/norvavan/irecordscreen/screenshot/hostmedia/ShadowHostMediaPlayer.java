package com.norvavan.irecordscreen.screenshot.hostmedia;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * MediaPlayer whose media info (duration, video size) for a local file comes from the host's
 * ffprobe. As on the device, prepare() returns prepared and the prepared listener hears of it
 * from the player's looper, so a listener set right after prepare() is still called.
 */
@Implements(MediaPlayer.class)
public class ShadowHostMediaPlayer extends ShadowMediaPlayer {

    @RealObject
    private MediaPlayer realPlayer;
    private HostMedia.Info hostInfo;

    @Override
    public void setDataSource(DataSource dataSource) throws IOException {
        String path = HostMedia.pathOf((String) ReflectionHelpers.getField(dataSource, "dataSource"));
        if (path != null) {
            // Every player of a file knows its size, the second one too (e.g. a VideoView opened again on resume).
            hostInfo = HostMedia.probe(path);
            if (hostInfo == null) throw new FileNotFoundException(path);
            if (getMediaInfo(dataSource) == null) addMediaInfo(dataSource, new MediaInfo(hostInfo.durationMs, 0));
        }
        super.setDataSource(dataSource);
    }

    @Implementation
    @Override
    protected void prepare() {
        setState(State.PREPARED);
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (getOnPreparedListener() != null) getOnPreparedListener().onPrepared(realPlayer);
            }
        });
    }

    @Implementation
    @Override
    protected int getVideoWidth() {
        return hostInfo != null && isPrepared() ? hostInfo.width : 0;
    }

    @Implementation
    @Override
    protected int getVideoHeight() {
        return hostInfo != null && isPrepared() ? hostInfo.height : 0;
    }
}
