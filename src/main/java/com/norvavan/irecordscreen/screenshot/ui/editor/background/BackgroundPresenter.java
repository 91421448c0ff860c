/*
 * Operations the background screen delegates: playback control, result handling, saving a chosen
 * item, loading recommended items and release.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.background;

import android.content.Intent;

public interface BackgroundPresenter {
    void pausePlayback();

    void resumePlayback();

    void onPlaybackCompleted();

    void handleResult(int requestCode, Intent data);

    void saveBackground(BackgroundItem item);

    void release();

    void loadRecommended();
}
