/*
 * Builds a single-choice dialog for the recording countdown. It reads the stored RecordConfig and
 * preselects the entry of the count_down string array that matches the current seconds. When the
 * user taps an entry, it parses that entry, writes the value into the same config object and saves
 * it through the same store. The positive button only closes the dialog and saves nothing.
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

public class CountDownSelectDialog extends DialogWrapper {

    public CountDownSelectDialog(Context context) {
        super(context);
    }

    @Override
    public AlertDialog createDialog() {
        final ConfigStore store = new PaperConfigStore();
        final RecordConfig config = store.getConfig();
        int countdown = config.getCountdownSeconds();
        final String[] options = context.getResources().getStringArray(R.array.count_down);
        // Stays -1 when no entry matches, which leaves no item checked in the list.
        int index = -1;
        for (int i = 0; i < options.length; i++) {
            //first is "none"
            if (countdown == 0) {
                index = 0;
                break;
            }
            // The match is on text: for a countdown of 3, the first entry whose text contains "3"
            // is chosen.
            if (options[i].contains(String.valueOf(countdown))) {
                index = i;
                break;
            }
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setSingleChoiceItems(R.array.count_down, index, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        //first is "none"
                        int countdown = (which == 0) ? 0 : Integer.parseInt(options[which]
                                .substring(0, options[which].lastIndexOf('s')));
                        config.setCountdownSeconds(countdown);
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
        dialog.setTitle(R.string.select_countdown);

        return dialog;
    }
}
