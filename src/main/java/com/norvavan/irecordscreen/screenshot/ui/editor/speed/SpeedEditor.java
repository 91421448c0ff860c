package com.norvavan.irecordscreen.screenshot.ui.editor.speed;

public interface SpeedEditor {
    /**
     * video multiplies the timestamps and audio is the tempo factor; double speed is 0.5 and 2.
     */
    void setSpeed(float video, float audio);

    void release();

    void saveVideo();
}
