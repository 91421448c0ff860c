package com.norvavan.irecordscreen.screenshot.ui.editor.crop;

import android.net.Uri;

/**
 * Callbacks the crop presenter uses to update the screen.
 */
interface CropVideoView {
    void setVideoUri(Uri videoUri);

    /**
     * The three labels are the start, middle and end times; the bar's max is the duration in
     * milliseconds.
     */
    void setupTrimBar(String startLabel, String middleLabel, String endLabel, long durationVideo);

    /**
     * Called about every 100 ms while progress updates are scheduled.
     */
    void updateTrimProgress();

    void openVideoPlayer(String videoPath);
}
