/*
 * Backs the view with a real MediaPlayer, so that preparation, position and duration follow the
 * player. open releases any old player, then makes, sets up and prepares a new one asynchronously.
 * The prepared flag gates every call through to the player. startWhenPrepared and seekWhenPrepared
 * hold requests made before preparation, and the player's prepared callback applies them.
 * stopPlayback and suspend release the player, and resume reopens the remembered uri.
 */
package com.norvavan.irecordscreen.screenshot.hostmedia;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowVideoView;

import java.io.IOException;

/**
 * VideoView that plays through a MediaPlayer, as on the device: setting the video opens and
 * prepares a player; the view's prepared listener hears of it, then a seek or start asked for
 * before that is applied; start, pause, seek, position and duration go to the player;
 * stopPlayback and suspend release it, resume opens the video again.
 */
@Implements(VideoView.class)
public class ShadowHostVideoView extends ShadowVideoView {

    @RealObject
    private VideoView realView;
    /**
     * Kept after the player is released, so resume can reopen the same video.
     */
    private Uri uri;
    private MediaPlayer player;
    private boolean prepared;
    private boolean startWhenPrepared;
    /**
     * -1 means that no seek is pending.
     */
    private int seekWhenPrepared = -1;

    @Implementation
    @Override
    protected void setVideoPath(String path) {
        super.setVideoPath(path);
        open(Uri.parse(path));
    }

    @Implementation
    @Override
    protected void setVideoURI(Uri uri) {
        super.setVideoURI(uri);
        open(uri);
    }

    private void open(Uri uri) {
        this.uri = uri;
        // prepared is cleared here, so calls made before the new player is ready are queued
        // instead of reaching it.
        releasePlayer();
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // The view's listener is told first, then the pending seek runs, then a start
                // asked for earlier. startWhenPrepared stays set, so a later reopen by resume
                // starts playing again.
                if (getOnPreparedListener() != null) getOnPreparedListener().onPrepared(mp);
                if (seekWhenPrepared >= 0) mp.seekTo(seekWhenPrepared);
                seekWhenPrepared = -1;
                if (startWhenPrepared) mp.start();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion clears the start request, so a resume after the end does not play the
                // video again.
                startWhenPrepared = false;
                if (getOnCompletionListener() != null) getOnCompletionListener().onCompletion(mp);
            }
        });
        try {
            // An unreadable local file surfaces here as an IOException.
            player.setDataSource(realView.getContext(), uri);
            player.prepareAsync();
        } catch (IOException e) {
            releasePlayer();
            // After the release, player is null, so the error listener is given null as its
            // MediaPlayer.
            if (getOnErrorListener() != null) getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void releasePlayer() {
        if (player != null) player.release();
        player = null;
        prepared = false;
    }

    @Implementation
    @Override
    protected void start() {
        super.start();
        startWhenPrepared = true;
        // Before preparation only the flag is set, and the prepared callback then starts the
        // player.
        if (prepared) player.start();
    }

    @Implementation
    @Override
    protected void pause() {
        super.pause();
        startWhenPrepared = false;
        // On an unprepared view, pause only cancels the pending start.
        if (prepared && player.isPlaying()) player.pause();
    }

    @Implementation
    @Override
    protected boolean isPlaying() {
        // Also covers a released player, since releasePlayer clears prepared along with player.
        return prepared && player.isPlaying();
    }

    @Implementation
    @Override
    protected void seekTo(int msec) {
        super.seekTo(msec);
        if (prepared) {
            player.seekTo(msec);
        } else {
            // Only the last seek asked for before preparation is kept.
            seekWhenPrepared = msec;
        }
    }

    @Implementation
    @Override
    protected int getCurrentPosition() {
        // Before preparation, and after a release, the position reads 0.
        return prepared ? player.getCurrentPosition() : 0;
    }

    @Implementation
    @Override
    protected int getDuration() {
        // The duration reads -1 until the player is prepared.
        return prepared ? player.getDuration() : -1;
    }

    @Implementation
    @Override
    protected void stopPlayback() {
        super.stopPlayback();
        startWhenPrepared = false;
        releasePlayer();
    }

    @Implementation
    @Override
    protected void suspend() {
        super.suspend();
        // Unlike stopPlayback, suspend keeps startWhenPrepared, so resume's reopen starts playing
        // again if the view was playing.
        releasePlayer();
    }

    @Implementation
    @Override
    protected void resume() {
        super.resume();
        // A view that was never given a video has no uri to reopen.
        if (uri != null) open(uri);
    }
}
