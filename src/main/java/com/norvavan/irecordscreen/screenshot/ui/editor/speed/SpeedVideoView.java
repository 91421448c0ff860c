/*
 * Callbacks that SpeedVideoPresenter drives: the duration at start, pausing playback when a save
 * begins, and opening the saved file.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.speed;

import com.norvavan.irecordscreen.screenshot.base.callback.ContextProvider;

public interface SpeedVideoView extends ContextProvider {
    void onTimeUpdated(long durationSec);

    void setLoading(boolean isVisible);

    void pausePlayback();

    void openPlayer(String videoPath);

    void onTick();
}
