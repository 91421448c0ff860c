/*
 * Builds a single-choice dialog for the recording bitrate, which the config stores in bits per
 * second. createDialog reads the config from PaperConfigStore and pre-checks the entry that
 * matches the current value in whole megabits. On a tap it converts the chosen entry back to bits
 * per second and saves it. Entry 0 means automatic and is saved as 0.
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

public class BitrateDialog extends DialogWrapper {
    public BitrateDialog(Context context) {
        super(context);
    }

    @Override
    public AlertDialog createDialog() {
        int selected = -1;
        final ConfigStore store = new PaperConfigStore();
        final RecordConfig config = store.getConfig();
        // Integer division to whole megabits: 8000000 gives 8 and 2500000 gives 2, which is then
        // matched against the entry text.
        int bitrate = config.getBitrate() / 1000000;

        final String[] bitrates = context.getResources().getStringArray(R.array.bitrate);
        for (int i = 0; i < bitrates.length; i++) {
            // A stored 0 checks the first entry. If no entry matches, selected stays -1 and
            // nothing is checked.
            if (bitrate == 0) {
                selected = 0;
                break;
            }
            if (bitrates[i].contains(String.valueOf(bitrate))) {
                selected = i;
                break;
            }
        }

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setSingleChoiceItems(R.array.bitrate, selected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        //Auto select if which==0
                        int bitrate = which == 0 ? 0 : Integer.parseInt(bitrates[which].substring(0, bitrates[which].lastIndexOf(' '))) * 1000000;
                        config.setBitrate(bitrate);
                        store.setConfig(config);
                    }
                }).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    // This button, labelled cancel, only closes the dialog and saves nothing.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.setTitle(R.string.select_bitrate);
        return dialog;
    }
}
