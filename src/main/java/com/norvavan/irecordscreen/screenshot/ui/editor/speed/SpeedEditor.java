package com.norvavan.irecordscreen.screenshot.ui.editor.speed;

public interface SpeedEditor {
    /**
     * videoFactor multiplies the timestamps and audioFactor is the tempo; double speed is 0.5 and 2.
     */
    void setSpeed(float videoFactor, float audioFactor);

    void release();

    void saveVideo();
}
