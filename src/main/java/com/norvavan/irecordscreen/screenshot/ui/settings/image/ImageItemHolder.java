/*
 * Renders one screenshot row in the PlaceHolderView and handles its actions. item.title holds the
 * file's full path and item.path holds its file name. bind shows the name, loads the image from
 * the full path with Glide, and routes clicks from the share, delete and rename icons and from the
 * whole row to onClick. onClick then opens the viewer, shares the image, confirms a deletion or
 * starts a rename. Deleting removes this holder from the list, and a rename rewrites both item
 * fields so later actions use the new file.
 */
package com.norvavan.irecordscreen.screenshot.ui.settings.image;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.mindorks.placeholderview.PlaceHolderView;
import com.mindorks.placeholderview.annotations.Layout;
import com.mindorks.placeholderview.annotations.NonReusable;
import com.mindorks.placeholderview.annotations.Resolve;
import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.model.ParcelableText;
import com.norvavan.irecordscreen.screenshot.ui.player.ImageActivity;
import com.norvavan.irecordscreen.screenshot.ui.settings.NoDataPlaceholder;
import com.norvavan.irecordscreen.screenshot.ui.settings.RenameDialog;
import com.norvavan.irecordscreen.screenshot.util.AppUtils;
import com.norvavan.irecordscreen.screenshot.util.FileUtils;

import java.io.File;

@Layout(R.layout.layout_image_item)
@NonReusable
public class ImageItemHolder implements View.OnClickListener {
    @com.mindorks.placeholderview.annotations.View(R.id.image_iv)
    ImageView imageView;

    /**
     * The row's data; a rename changes this object in place rather than replacing it.
     */
    private ParcelableText item;

    @com.mindorks.placeholderview.annotations.View(R.id.image_name_tv)
    TextView nameView;

    @com.mindorks.placeholderview.annotations.View(R.id.share_iv)
    ImageView shareView;

    @com.mindorks.placeholderview.annotations.View(R.id.delete_iv)
    ImageView deleteView;

    @com.mindorks.placeholderview.annotations.View(R.id.rename_iv)
    ImageView renameView;

    @com.mindorks.placeholderview.annotations.View(R.id.image_item_view)
    ViewGroup itemView;

    /**
     * The list this row lives in; it supplies the Context for dialogs, toasts and intents, and the
     * row removes itself from it.
     */
    private PlaceHolderView placeHolderView;

    public ImageItemHolder(PlaceHolderView placeHolderView, ParcelableText item) {
        this.item = item;
        this.placeHolderView = placeHolderView;
    }

    private void showRenameDialog() {
        // The rename dialog receives the full path and the screenshot directory.
        RenameDialog dialog = new RenameDialog(placeHolderView.getContext(), item.title, FileUtils.getScreenshotDir());
        // After a rename, the shown name and the full path are rebuilt as the screenshot dir plus "/"
        // plus the new name, so later share, open and delete use the new file.
        dialog.setListener(new RenameDialog.OnRenameListener() {
            @Override
            public void onRenamed(boolean success, String newName) {
                // Nothing changes when success is false.
                if (success) {
                    item.path = newName;
                    nameView.setText(newName);
                    item.title = FileUtils.getScreenshotDir() + "/" + newName;
                }
            }
        });
        dialog.show();
    }

    private void showDeleteDialog(final String filePath) {
        new AlertDialog.Builder(placeHolderView.getContext())
                .setMessage(R.string.delete_confirm)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The row changes only when the file delete succeeds; otherwise a toast
                        // reports the failure and the row stays.
                        if (FileUtils.deleteFile(filePath)) {
                            // A size of 1 means this row is the last view, so the no-data
                            // placeholder is added before this row is removed, leaving only that
                            // placeholder; with 3 rows the size is 3 and only this row goes.
                            if (placeHolderView.getAllViewResolvers().size() == 1) {
                                placeHolderView.addView(new NoDataPlaceholder(
                                        placeHolderView.getContext().getString(R.string.no_image)));
                            }
                            placeHolderView.removeView(ImageItemHolder.this);
                        } else {
                            Toast.makeText(placeHolderView.getContext(),
                                    R.string.delete_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * Runs after PlaceHolderView has filled the annotated view fields, and it reads item as it is
     * at that moment.
     */
    @Resolve
    private void bind() {
        nameView.setText(item.path);
        // Glide loads from the full path in item.title, not from the displayed name.
        Glide.with(nameView.getContext()).load(Uri.fromFile(new File(item.title))).into(imageView);

        shareView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        renameView.setOnClickListener(this);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every listener set in bind is this holder, so the clicked view's id picks the action;
        // other ids do nothing.
        switch (v.getId()) {
            case R.id.delete_iv:
                showDeleteDialog(item.title);
                break;
            case R.id.image_item_view:
                {
                    Intent intent = new Intent(placeHolderView.getContext(), ImageActivity.class);
                    // The viewer receives the full path under the "data" extra.
                    intent.putExtra("data", item.title);
                    placeHolderView.getContext().startActivity(intent);
                    break;
                }
            case R.id.rename_iv:
                showRenameDialog();
                break;
            case R.id.share_iv:
                AppUtils.shareImage(placeHolderView.getContext(), item.title);
                break;
            default:
                break;
        }
    }
}
