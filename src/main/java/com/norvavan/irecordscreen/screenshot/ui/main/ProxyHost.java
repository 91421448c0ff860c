/*
 * Lets a controller reach its activity and ask it to show a preview.
 */
package com.norvavan.irecordscreen.screenshot.ui.main;

import android.app.Activity;

public interface ProxyHost {

    Activity getActivity();

    void showPreview(String screenshotPath, int previewType);
}
