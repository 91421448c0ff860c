package com.norvavan.irecordscreen.screenshot.ui.editor.crop;

/**
 * Progress loop and save action requested by the crop screen.
 */
public interface CropVideoPresenter {
    /**
     * The crop rectangle in video pixels.
     */
    void cropVideo(int x, int y, int w, int h);

    void destroy();

    void onPlaybackCompleted();

    void startProgressUpdates();

    void stopProgressUpdates();
}
