/*
 * Gives the recording controller a context and a way to show a toast.
 */
package com.norvavan.irecordscreen.screenshot.service.recorder;

import android.content.Context;

public interface RecorderHost {

    Context getContext();

    void showToast(String message);
}
