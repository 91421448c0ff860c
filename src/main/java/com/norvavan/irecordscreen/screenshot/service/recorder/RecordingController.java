package com.norvavan.irecordscreen.screenshot.service.recorder;

import android.content.Intent;

/**
 * Handles service start commands, stops the recording and reports the output file path.
 */
public interface RecordingController {

    int handleCommand(Intent intent, int flags, int startId);

    boolean stopRecording();

    String getOutputPath();
}
