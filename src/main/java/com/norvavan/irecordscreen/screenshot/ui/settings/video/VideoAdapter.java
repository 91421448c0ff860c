/*
 * RecyclerView adapter that shows recorded videos as rows of layout_video_item and handles each
 * row's play, share, rename, delete and item-click actions. It keeps the caller's list by
 * reference: rows are built from it on bind and delete removes from it, so the caller sees the
 * removal. The PlaceHolderView passed in serves only as the Context for inflating rows, showing
 * dialogs and starting activities. Click handling lives in VideoHolder, whose methods call back
 * into the adapter's private helpers.
 */
package com.norvavan.irecordscreen.screenshot.ui.settings.video;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.mindorks.placeholderview.PlaceHolderView;
import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.binding.ViewBinder;
import com.norvavan.irecordscreen.screenshot.model.VideoInfo;
import com.norvavan.irecordscreen.screenshot.ui.player.VideoPlayerActivity;
import com.norvavan.irecordscreen.screenshot.ui.settings.RenameDialog;
import com.norvavan.irecordscreen.screenshot.util.AppUtils;
import com.norvavan.irecordscreen.screenshot.util.FileUtils;
import com.norvavan.irecordscreen.screenshot.util.MediaUtils;

import java.io.File;
import java.util.List;

/**
 * Declared on the raw RecyclerView.Adapter type, so onBindViewHolder casts each holder to
 * VideoHolder.
 */
public class VideoAdapter extends RecyclerView.Adapter {
    private List<VideoInfo> videos;
    /**
     * Copied into each holder on bind; clickItem does nothing while it is null.
     */
    private ViewBinder itemListener;
    private PlaceHolderView placeHolderView;

    public VideoAdapter(PlaceHolderView placeHolderView, List<VideoInfo> videos) {
        this.placeHolderView = placeHolderView;
        this.videos = videos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Hands the file path to VideoPlayerActivity under the extra key "video_url".
     */
    private void playVideo(VideoInfo video) {
        Intent intent = new Intent(placeHolderView.getContext(), VideoPlayerActivity.class);
        intent.putExtra("video_url", video.path);
        placeHolderView.getContext().startActivity(intent);
    }

    /**
     * Opens RenameDialog on the video's file inside the root video directory. On success the
     * VideoInfo is updated in place and the row's name text is set directly, without a rebind. The
     * new path is rebuilt from the root dir: a new name of clip2.mp4 gives rootDir + "/clip2.mp4".
     */
    private void renameVideo(final VideoHolder holder, final VideoInfo video) {
        RenameDialog dialog = new RenameDialog(placeHolderView.getContext(), video.path, FileUtils.getRootDir());
        dialog.setListener(new RenameDialog.OnRenameListener() {
            @Override
            public void onRenamed(boolean success, String newName) {
                if (success) {
                    video.name = newName;
                    holder.mNameTv.setText(newName);
                    video.path = FileUtils.getRootDir() + "/" + newName;
                }
            }
        });
        dialog.show();
    }

    /**
     * The file is deleted from disk before the list entry is removed. On failure the entry stays
     * and a toast is shown. position is the row's place in the list when delete is tapped.
     */
    private void confirmDelete(final int position) {
        new AlertDialog.Builder(placeHolderView.getContext())
                .setMessage(R.string.delete_confirm)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        VideoInfo videoInfo = videos.get(position);
                        if (FileUtils.deleteFile(videoInfo.path)) {
                            // Removes by object, then notifies by index, so the RecyclerView
                            // animates out only that row and shifts the later rows up.
                            videos.remove(videoInfo);
                            notifyItemRemoved(position);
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

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((VideoHolder) holder, position);
    }

    /**
     * Stores the position, the VideoInfo and the current itemListener on the holder before filling
     * the views, because the click handlers read these fields rather than the list.
     */
    public void bindHolder(VideoHolder holder, int position) {
        VideoInfo videoInfo = videos.get(position);
        holder.position = position;
        holder.video = videoInfo;
        holder.itemListener = itemListener;
        holder.bind(videoInfo);
    }

    public VideoHolder createHolder(ViewGroup parent, int viewType) {

        // Inflated against the list, so the row keeps its layout's width and height.
        View view = LayoutInflater.from(placeHolderView.getContext())
                .inflate(R.layout.layout_video_item, parent, false);
        return new VideoHolder(view);
    }


    /**
     * Inner, non-static class, so its click handlers can call the adapter's helpers and reach
     * placeHolderView.
     */
    class VideoHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.thumb_iv)
        ImageView mVideoThumbIv;
        @BindView(R.id.video_name_tv)
        TextView mNameTv;
        @BindView(R.id.video_length_tv)
        TextView mLengthTv;
        @BindView(R.id.share_iv)
        ImageView mShareIv;
        @BindView(R.id.delete_iv)
        ImageView mDeleteIv;
        @BindView(R.id.rename_iv)
        ImageView mRenameIv;
        @BindView(R.id.choose_iv)
        ImageView mChooseIv;

        VideoInfo video;
        /**
         * -1 until bindHolder sets it.
         */
        int position = -1;
        ViewBinder itemListener;

        public VideoHolder(View view) {
            super(view);
            // Runs VideoAdapter$VideoHolder_ViewBinding, which fills the fields above and attaches
            // the five click listeners.
            ButterKnife.bind(this, view);
        }

        /**
         * Sets the name and the formatted duration, then loads the video file into the thumbnail
         * view as a bitmap with Glide.
         */
        public void bind(VideoInfo videoInfo) {
            mNameTv.setText(videoInfo.name);
            mLengthTv.setText(MediaUtils.formatDuration(videoInfo.duration, true));
            Glide.with(mNameTv.getContext())
                    .asBitmap()
                    .load(Uri.fromFile(new File(videoInfo.path)))
                    .into(mVideoThumbIv);
        }

        @OnClick(R.id.share_iv)
        void clickShare() {
            AppUtils.shareVideo(placeHolderView.getContext(), video.path);
        }

        @OnClick(R.id.delete_iv)
        void clickDelete() {
            // Uses the holder's current adapter position rather than the stored position field, so
            // a removal above this row does not shift the target.
            confirmDelete(getAdapterPosition());
        }

        @OnClick(R.id.thumb_iv)
        void clickVideo() {
            playVideo(video);
        }

        @OnClick(R.id.rename_iv)
        void clickRename() {
            renameVideo(this, video);
        }

        @OnClick(R.id.container)
        void clickItem() {
            if (itemListener != null) {
                itemListener.bind(itemView, video);
            }
        }
    }

}
