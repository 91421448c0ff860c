package com.norvavan.irecordscreen.screenshot.ui.base;

import android.content.Context;

public abstract class DialogWrapper {
    protected Context context;
    protected android.support.v7.app.AlertDialog dialog;

    public DialogWrapper(Context context) {
        this.context = context;
        // Called from the constructor before subclass fields are initialized. Only context is set
        // by then.
        dialog = createDialog();
    }

    public abstract android.support.v7.app.AlertDialog createDialog();

    public void showDialog() {
        dialog.show();
    }
}
