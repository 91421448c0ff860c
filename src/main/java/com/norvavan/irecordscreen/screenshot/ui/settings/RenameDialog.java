/*
 * A rename dialog for one file. It pre-fills an edit box with the file's name minus its extension,
 * blocks inserted characters from a fixed forbidden set, and caps the length at the
 * file_name_length integer resource. On OK it appends the original extension, asks
 * FileUtils.moveFile to rename the file inside folderPath, and reports the result to the listener
 * set with setListener; with a null listener there is no callback. Closing goes through hide,
 * because dismiss is overridden to do nothing.
 */
package com.norvavan.irecordscreen.screenshot.ui.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.util.FileUtils;

import java.io.File;

public class RenameDialog extends AlertDialog {
    private String filePath;
    private String folderPath;
    private OnRenameListener listener;

    public RenameDialog(Context context, String filePath,String folderPath) {
        super(context);
        this.filePath = filePath;
        this.folderPath = folderPath;
        initView(context);
    }

    public void initView(final Context context) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_dialog_rename, null);
        final EditText input = view.findViewById(R.id.rename_et);
        // Returning "" drops the whole inserted chunk, so pasting "my clip" inserts nothing
        // because of its space. Returning null keeps the input as typed and clears any shown
        // error. Deletions have start == end, so the loop never runs and they always pass.
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // every inserted character is checked, deletions pass through
                boolean illegal = false;
                for (int k = start; source != null && k < end; k++) {
                    if (" |\\?*<\":>+[]/'".indexOf(source.charAt(k)) >= 0) {
                        illegal = true;
                    }
                }
                if (illegal) {
                    input.setError("The file name could not  contain the  char |\\?*<\":>+[]/'");
                    return "";
                }
                input.setError(null);
                return null;
            }
        };

        final File file = new File(filePath);
        // Splits at the last dot: "clip.v1.mp4" gives name "clip.v1" and extension ".mp4".
        // filePath must name a file with a dot, since lastIndexOf returns -1 otherwise and
        // substring then throws.
        final String name = file.getName().substring(0, file.getName().lastIndexOf("."));
        final String extension = file.getName().substring(file.getName().lastIndexOf("."));
        input.setText(name);
        // Set after the existing name is shown, so that name is neither cut nor dropped.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getContext().getResources().getInteger(R.integer.file_name_length)),filter});
        setTitle(R.string.rename);
        setView(view);
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String editName = input.getText().toString();
                // An empty name sets an error and returns without calling hide. The dialog stays
                // up because the dismiss that follows a button click is a no-op here.
                if (TextUtils.isEmpty(editName)) {
                    input.setError(context.getString(R.string.invalid_file));
                } else {
                    String newName = editName + extension;
                    input.setError(null);
                    // Typing "clip" for "old.mp4" renames the file to "clip.mp4". The listener is
                    // called on failure as well, and the dialog then closes either way.
                    boolean success = FileUtils.moveFile(folderPath,filePath,newName);
                    if (listener != null) {
                        listener.onRenamed(success, newName);
                    }
                    hide();
                }
            }
        });

        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hide();
            }
        });
    }

    public void setListener(OnRenameListener listener) {
        this.listener = listener;
    }


    /**
     * Left empty, so AlertDialog's automatic dismissal after a button press, and a back-key
     * cancel, leave the dialog open. hide() is the way to close it.
     */
    @Override
    public void dismiss() {

    }

    @Override
    public void hide() {
        super.dismiss();
    }

    /**
     * isSuccess is FileUtils.moveFile's result. newName includes the extension.
     */
    public interface OnRenameListener {
        void onRenamed(boolean isSuccess, String newName);
    }
}
