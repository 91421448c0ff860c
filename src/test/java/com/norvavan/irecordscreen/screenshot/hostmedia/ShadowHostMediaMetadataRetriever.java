/*
 * Lets Robolectric record each data source first, then probes local files through HostMedia.
 * Metadata keys that Robolectric holds no value for are answered from the probed Info, shaped like
 * the retriever's answers: yes or null for presence, and decimal strings for numbers.
 */
package com.norvavan.irecordscreen.screenshot.hostmedia;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * MediaMetadataRetriever answering from the host's ffprobe for local files (metadata that a test
 * added to Robolectric's retriever still wins). Like the device, a local file that is missing or
 * not media fails setDataSource with IllegalArgumentException.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowHostMediaMetadataRetriever extends ShadowMediaMetadataRetriever {

    /**
     * Null for a non-local source, in which case extractMetadata gives only Robolectric's own
     * values.
     */
    private HostMedia.Info hostInfo;

    @Implementation
    @Override
    protected void setDataSource(String path) {
        // Robolectric's bookkeeping runs before the probe, which may then throw for a local file
        // that is missing or not media.
        super.setDataSource(path);
        open(path);
    }

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri) {
        super.setDataSource(context, uri);
        open(uri.toString());
    }

    private void open(String source) {
        String path = HostMedia.pathOf(source);
        hostInfo = path == null ? null : HostMedia.probe(path);
        // Only a local path that probe rejects fails; a non-local source just leaves hostInfo
        // null.
        if (path != null && hostInfo == null) {
            throw new IllegalArgumentException("setDataSource failed: " + path);
        }
    }

    @Implementation
    @Override
    protected String extractMetadata(int keyCode) {
        String value = super.extractMetadata(keyCode);
        // Values that a test added to Robolectric's retriever win. Without a local probe, missing
        // keys stay null.
        if (value != null || hostInfo == null) return value;
        switch (keyCode) {
            case MediaMetadataRetriever.METADATA_KEY_DURATION:
                return String.valueOf(hostInfo.durationMs);
            case MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO:
                // Presence keys answer yes or null, never no. The video keys below give null for a
                // file without video, so an audio-only file reports no width, height or rotation.
                return hostInfo.hasAudio ? "yes" : null;
            case MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO:
                return hostInfo.hasVideo ? "yes" : null;
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                return hostInfo.hasVideo ? String.valueOf(hostInfo.width) : null;
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                return hostInfo.hasVideo ? String.valueOf(hostInfo.height) : null;
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION:
                return hostInfo.hasVideo ? String.valueOf(hostInfo.rotation) : null;
            // Any other key is unanswered and gives null.
            default:
                return null;
        }
    }
}
