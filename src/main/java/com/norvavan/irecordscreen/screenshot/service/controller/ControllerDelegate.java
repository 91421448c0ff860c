/*
 * Lets the service hand its start commands and teardown to a separate controller object.
 */
package com.norvavan.irecordscreen.screenshot.service.controller;

import android.content.Intent;

public interface ControllerDelegate {

    int handleStartCommand(Intent intent, int flags, int startId);

    void destroy();

}
