/*
 * One row of the recorded-video list, a PlaceHolderView item built from layout_video_item.
 * PlaceHolderView fills the annotated view fields and then calls the @Resolve method. That method
 * shows the name, duration and thumbnail and registers this object as the click listener for
 * share, delete, rename and the thumbnail. onClick routes by view id to sharing, delete
 * confirmation, playback or the rename dialog. The VideoInfo is held by reference, and rename
 * updates it in place.
 */
package com.norvavan.irecordscreen.screenshot.ui.settings.video;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.mindorks.placeholderview.PlaceHolderView;
import com.mindorks.placeholderview.annotations.Layout;
import com.mindorks.placeholderview.annotations.Resolve;
import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.model.VideoInfo;
import com.norvavan.irecordscreen.screenshot.ui.player.VideoPlayerActivity;
import com.norvavan.irecordscreen.screenshot.ui.settings.NoDataPlaceholder;
import com.norvavan.irecordscreen.screenshot.ui.settings.RenameDialog;
import com.norvavan.irecordscreen.screenshot.util.AppUtils;
import com.norvavan.irecordscreen.screenshot.util.FileUtils;
import com.norvavan.irecordscreen.screenshot.util.MediaUtils;

import java.io.File;

@Layout(R.layout.layout_video_item)
public class VideoItemView implements View.OnClickListener {

    @com.mindorks.placeholderview.annotations.View(R.id.thumb_iv)
    ImageView thumbView;

    @com.mindorks.placeholderview.annotations.View(R.id.video_name_tv)
    TextView nameView;

    @com.mindorks.placeholderview.annotations.View(R.id.video_length_tv)
    TextView lengthView;

    @com.mindorks.placeholderview.annotations.View(R.id.share_iv)
    ImageView shareView;

    @com.mindorks.placeholderview.annotations.View(R.id.delete_iv)
    ImageView deleteView;

    @com.mindorks.placeholderview.annotations.View(R.id.rename_iv)
    ImageView renameView;

    private VideoInfo video;

    /**
     * The list this row lives in; it supplies a Context and is used to remove the row after
     * deletion.
     */
    private PlaceHolderView placeHolderView;

    public VideoItemView(PlaceHolderView placeHolderView, VideoInfo video) {
        this.placeHolderView = placeHolderView;
        this.video = video;
    }

    /**
     * On success only the name text is updated, with no rebind. The path is rebuilt as root dir +
     * "/" + new name, so a later share, play or delete uses the renamed file.
     */
    private void renameVideo() {
        RenameDialog dialog = new RenameDialog(placeHolderView.getContext(), video.path, FileUtils.getRootDir());
        dialog.setListener(new RenameDialog.OnRenameListener() {
            @Override
            public void onRenamed(boolean success, String newName) {
                if (success) {
                    video.name = newName;
                    nameView.setText(newName);
                    video.path = FileUtils.getRootDir() + "/" + newName;
                }
            }
        });
        dialog.show();
    }

    /**
     * The path is read when delete is tapped. The file is removed from disk before the row leaves
     * the list; on failure the row stays and a toast is shown.
     */
    private void confirmDelete(final String path) {
        new AlertDialog.Builder(placeHolderView.getContext())
                .setMessage(R.string.delete_confirm)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (FileUtils.deleteFile(path)) {
                            // A count of 1 means this row is the last one. The no-data placeholder
                            // is added first, so after this row is removed it is the only item
                            // shown. With three rows left, nothing is added.
                            if (placeHolderView.getAllViewResolvers().size() == 1) {
                                placeHolderView.addView(
                                        new NoDataPlaceholder(placeHolderView.getContext().getString(R.string.no_video_record)));
                            }
                            placeHolderView.removeView(VideoItemView.this);
                        } else {
                            AppUtils.showToastResource(R.string.delete_fail, -1, Toast.LENGTH_SHORT);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    private void playVideo() {
        Intent intent = new Intent(placeHolderView.getContext(), VideoPlayerActivity.class);
        intent.putExtra("video_url", video.path);
        placeHolderView.getContext().startActivity(intent);
    }

    @Resolve
    private void bind() {
        nameView.setText(video.name);

        lengthView.setText(MediaUtils.formatDuration(video.duration, true));
        Glide.with(nameView.getContext())
                .asBitmap()
                .load(Uri.fromFile(new File(video.path)))
                .into(thumbView);

        shareView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        renameView.setOnClickListener(this);
        thumbView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the four views given this listener in bind() reach here; any other id falls to
        // default and does nothing.
        switch (v.getId()) {
            case R.id.share_iv:
                AppUtils.shareVideo(placeHolderView.getContext(), video.path);
                break;
            case R.id.delete_iv:
                confirmDelete(video.path);
                break;
            case R.id.thumb_iv:
                playVideo();
                break;
            case R.id.rename_iv:
                renameVideo();
                break;
            default:
                break;
        }
    }
}
