package com.norvavan.irecordscreen.screenshot.ui.settings.image;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.b_2;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mindorks.placeholderview.PlaceHolderView;
import com.mindorks.placeholderview.a.c_2;
import com.mindorks.placeholderview.a.e;
import com.mindorks.placeholderview.a.g;
import com.mindorks.placeholderview.a.h;
import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.model.ParcelableText;
import com.norvavan.irecordscreen.screenshot.ui.player.ImageActivity;
import com.norvavan.irecordscreen.screenshot.ui.settings.NoDataPlaceholder;
import com.norvavan.irecordscreen.screenshot.ui.settings.RenameDialog;
import com.norvavan.irecordscreen.screenshot.util.AppUtils;
import com.norvavan.irecordscreen.screenshot.util.FileUtils;

import java.io.File;

/**
 * One row per screenshot. item.title holds the full file path used to load, open, share and delete
 * the file; item.path is the name shown on screen.
 */
@c_2(a = R.layout.layout_image_item)
@e
public class ImageItemHolder implements View.OnClickListener {
    @h(a = R.id.image_iv)
    ImageView imageView;

    private ParcelableText item;

    @h(a = R.id.image_name_tv)
    TextView nameView;

    @h(a = R.id.share_iv)
    ImageView shareView;

    @h(a = R.id.delete_iv)
    ImageView deleteView;

    @h(a = R.id.rename_iv)
    ImageView renameView;

    @h(a = R.id.image_item_view)
    ViewGroup itemView;

    private PlaceHolderView placeHolderView;

    public ImageItemHolder(PlaceHolderView placeHolderView, ParcelableText item) {
        this.item = item;
        this.placeHolderView = placeHolderView;
    }

    private void showRenameDialog() {
        String path = FileUtils.getRootDir();
        RenameDialog dialog = new RenameDialog(placeHolderView.getContext(), item.title, path);
        // After a rename, the shown name and the full path are rebuilt as the root dir plus "/"
        // plus the new name, so later share, open and delete use the new file.
        dialog.setListener(new RenameDialog.OnRenameListener() {
            @Override
            public void onRenamed(boolean newFile, String newName) {
                // Nothing changes when newFile is false.
                if (newFile) {
                    item.path = newName;
                    nameView.setText(newName);
                    item.title = FileUtils.getRootDir() + "/" + newName;
                }
            }
        });
        dialog.show();
    }

    private void showDeleteDialog(final String filePath) {
        new b_2.a_2(placeHolderView.getContext())
                .b(R.string.delete_confirm)
                .a(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (FileUtils.deleteFile(filePath)) {
                            // Checked before this row is removed. A size of 1 means this row is
                            // the last one, so the no-image placeholder is added first.
                            if (placeHolderView.getAllViewResolvers().size() == 1) {
                                placeHolderView.a(new NoDataPlaceholder(
                                        placeHolderView.getContext().getString(R.string.no_image)));
                            }
                            placeHolderView.b(ImageItemHolder.this);
                        } else {
                            // The row stays in the list when the delete fails.
                            Toast.makeText(placeHolderView.getContext(),
                                    R.string.delete_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .b(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .b().show();
    }

    @g
    private void bind() {
        nameView.setText(item.path);
        // Loads the image from the full path in title; path holds only the file name.
        com.a.a.c_2.b(nameView.getContext()).a(Uri.fromFile(new File(item.title))).a(imageView);

        // The row and all three icons share this holder's onClick, which picks the action by view
        // id.
        shareView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        renameView.setOnClickListener(this);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here fall to default and do nothing.
        switch (v.getId()) {
            case R.id.delete_iv:
                showDeleteDialog(item.title);
                break;
            case R.id.image_item_view:
                {
                    Intent intent = new Intent(placeHolderView.getContext(), ImageActivity.class);
                    // ImageActivity gets the full file path under the "data" extra.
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
