/*
 * Hosts a ScreenshotController, passing it the launch intent, later intents and activity results,
 * and destroying it in onDestroy. The controller calls back through ProxyHost to get this activity
 * or to show preview dialogs, and any preview is dismissed when the activity stops.
 */
package com.norvavan.irecordscreen.screenshot.ui.main;

import timber.log.Timber;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.norvavan.irecordscreen.screenshot.ui.preview.PreviewDialog;

public class ProxyActivity extends Activity implements ProxyHost {

    private ProxyController controller;

    private PreviewDialog previewDialog;

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void showPreview(String screenshotPath, int previewType) {
        previewDialog = new PreviewDialog(this, screenshotPath, previewType);
        previewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
                // Closing the preview sends the task to the background rather than finishing the
                // activity.
                moveTaskToBack(false);
            }
        });
        previewDialog.show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        controller.handleIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        controller.handleActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller must be set here first, because onNewIntent, onActivityResult and
        // onDestroy use it without a null check.
        controller = new ScreenshotController(this);
        controller.handleIntent(getIntent());
        Timber.w("onCreated");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        controller.destroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the most recent preview is tracked, because each showPreview call replaces the
        // field.
        if (previewDialog != null) {
            previewDialog.dismiss();
        }
    }
}
