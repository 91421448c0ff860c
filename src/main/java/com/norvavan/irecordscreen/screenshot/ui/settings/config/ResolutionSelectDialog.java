/*
 * Builds a single-choice dialog for the recording resolution from the resolution string array. The
 * entry whose text contains the stored Resolution's toString is preselected. Tapping an entry
 * turns its label into a Resolution with Resolution.fromLabel, puts it in the config read at build
 * time and saves that config. The positive button closes the dialog without saving.
 */
package com.norvavan.irecordscreen.screenshot.ui.settings.config;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.ui.base.DialogWrapper;
import com.norvavan.irecordscreen.screenshot.core.config.ConfigStore;
import com.norvavan.irecordscreen.screenshot.core.config.PaperConfigStore;
import com.norvavan.irecordscreen.screenshot.core.config.RecordConfig;
import com.norvavan.irecordscreen.screenshot.recorder.Resolution;

public class ResolutionSelectDialog extends DialogWrapper {

    public ResolutionSelectDialog(Context context) {
        super(context);
    }

    @Override
    public AlertDialog createDialog() {
        final ConfigStore store = new PaperConfigStore();
        final RecordConfig config = store.getConfig();
        // getResolution must not return null here, because toString is called on its result
        // directly.
        String resolStr = config.getResolution().toString();
        final String[] options = context.getResources().getStringArray(R.array.resolution);
        // Stays -1, leaving nothing checked, if no label contains that text.
        int index = -1;
        for (int i = 0; i < options.length; i++) {
            if (options[i].contains(resolStr)) {
                index = i;
                break;
            }
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setSingleChoiceItems(R.array.resolution, index, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The tapped position indexes the same array that is shown, so
                        // options[which] is the label the user saw.
                        Resolution res = Resolution.fromLabel(options[which]);
                        config.setResolution(res);
                        store.setConfig(config);
                    }
                })
                .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.setTitle(R.string.select_resolution);
        return dialog;
    }

}
