package com.norvavan.irecordscreen.screenshot.service.recorder;

import android.content.Intent;

/**
 * Handles service start commands and reports recording state and the output file path.
 */
public interface RecordingController {

    int handleCommand(Intent intent, int flags, int startId);

    boolean isRecording();

    String getOutputPath();
}
