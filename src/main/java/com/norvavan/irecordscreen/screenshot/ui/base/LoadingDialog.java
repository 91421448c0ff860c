/*
 * Progress dialog preset with a horizontal bar and the localized in-progress message, which the
 * user cannot cancel.
 */
package com.norvavan.irecordscreen.screenshot.ui.base;

import android.app.ProgressDialog;
import android.content.Context;

import com.norvavan.irecordscreen.screenshot.R;

public class LoadingDialog extends ProgressDialog {
    private Context context;

    public LoadingDialog(Context context) {
        super(context);
        configure(context);
    }


    private void configure(Context context) {
        this.context = context;
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        setCancelable(false);
        setMessage(this.context.getString(R.string.in_progress));
    }

}
