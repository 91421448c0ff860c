/*
 * Contract for switching a foreground notification between normal, recording and paused layouts.
 */
package com.norvavan.irecordscreen.screenshot.notification;

public interface ForegroundNotifier {

    void showNormal();

    void showRecording();

    void showPaused();
}
