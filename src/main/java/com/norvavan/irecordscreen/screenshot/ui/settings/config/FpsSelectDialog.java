/*
 * Builds a single-choice dialog for the recording frame rate from the fps string array. The entry
 * whose text contains the stored rate is preselected. Tapping an entry parses its number, stores
 * it in the config read when the dialog was built and saves that config at once. The positive
 * button closes the dialog without saving.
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

public class FpsSelectDialog extends DialogWrapper {

    public FpsSelectDialog(Context context) {
        super(context);
    }

    @Override
    public AlertDialog createDialog() {
        final ConfigStore store = new PaperConfigStore();
        final RecordConfig config = store.getConfig();
        int fps = config.getFrameRate();
        final String[] options = context.getResources().getStringArray(R.array.fps);
        // -1 leaves nothing checked when no entry holds the current rate.
        int index = -1;
        for (int i = 0; i < options.length; i++) {
            if (options[i].contains(String.valueOf(fps))) {
                index = i;
                break;
            }
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setSingleChoiceItems(R.array.fps, index, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Takes the text before the last space, so an entry "30 fps" gives 30; an
                        // entry without a space makes substring throw.
                        int fps = Integer.parseInt(options[which]
                                .substring(0, options[which].lastIndexOf(' ')));
                        // Only the frame rate changes; the other fields keep the values read when
                        // the dialog opened.
                        config.setFrameRate(fps);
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
        dialog.setTitle(R.string.select_fps);
        return dialog;
    }

}
