/*
 * Builds a subclass-supplied AlertDialog in the constructor, after context is stored but before
 * subclass fields are initialized, and shows it on demand.
 */
package com.norvavan.irecordscreen.screenshot.ui.base;

import android.content.Context;
import android.support.v7.app.AlertDialog;

public abstract class DialogWrapper {
    protected Context context;
    protected AlertDialog dialog;

    public DialogWrapper(Context context) {
        this.context = context;
        dialog = createDialog();
    }

    public abstract AlertDialog createDialog();

    public void showDialog() {
        dialog.show();
    }
}
