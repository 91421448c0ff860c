/*
 * Shows a saved capture in a full-window dialog with close, delete, share and open buttons. The
 * mediaType code picks the behaviour: 1024 treats the file as an image, and 4096 as a video with a
 * play button over its thumbnail. The constructor builds and binds the view, and each button
 * handler then reads the filePath and mediaType stored at that point. Closing and confirmed
 * deletion both end in dismiss.
 */
package com.norvavan.irecordscreen.screenshot.ui.preview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.ui.player.ImageActivity;
import com.norvavan.irecordscreen.screenshot.ui.player.VideoPlayerActivity;
import com.norvavan.irecordscreen.screenshot.util.AppUtils;
import com.norvavan.irecordscreen.screenshot.util.FileUtils;

import io.reactivex.disposables.Disposable;

import java.io.File;

public class PreviewDialog extends Dialog {
    @BindView(R.id.video_thumb_iv)
    ImageView mVideoThumbIv;
    @BindView(R.id.play_bt)
    ImageView mPlayBt;
    private Disposable disposable;
    private String filePath;

    private int mediaType;
    public PreviewDialog(Context context,String filePath, int mediaType) {
        super(context);
        initView(context,filePath,mediaType);
    }
    private void initView(Context context,String filePath,int mediaType) {
        this.filePath=filePath;
        this.mediaType=mediaType;
        // The window feature must be requested before setContentView, which Android enforces.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The transparent background and match-parent size let the inflated layout cover the whole
        // window area.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_preview_video_recorded, null);
        ButterKnife.bind(this, view);
        setContentView(view);

        // Any code other than 1024 or 4096 loads nothing and leaves the play button as the layout
        // sets it.
        switch (mediaType) {
            case 1024:
                //show image
                mPlayBt.setVisibility(View.GONE);
                Glide.with(getContext()).load(Uri.fromFile(new File(this.filePath))).into(mVideoThumbIv);
                break;
            case 4096:
                //show video thumb
                mPlayBt.setVisibility(View.VISIBLE);
                // asBitmap makes Glide decode a still frame from the video file for the thumbnail.
                Glide.with(getContext())
                        .asBitmap()
                        .load(Uri.fromFile(new File(this.filePath)))
                        .into(mVideoThumbIv);
                break;
        }

    }


    @OnClick(R.id.close)
    void close() {
        dismiss();
    }

    @OnClick(R.id.delete)
    void delete() {
        // Asks for confirmation in a separate AlertDialog, and the preview stays open until OK is
        // pressed.
        new AlertDialog
                .Builder(getContext(), R.style.AppTheme_Dialog)
                .setMessage(R.string.delete_confirm)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both the confirmation and this preview close before the file is removed,
                        // so a failure shows up only as a toast.
                        dialog.dismiss();
                        dismiss();

                        //delete file
                        if(!FileUtils.deleteFile(filePath)){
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

    /**
     * Calls dispose() on disposable, if set, on every close path, including close and delete.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (disposable != null)
            disposable.dispose();
    }

    @OnClick({R.id.video_thumb_iv, R.id.play_bt})
    void openVideo() {
        // Both the thumbnail and the play button land here; other codes do nothing.
        switch (mediaType) {
            case 1024:
                //open activity image
                Intent intent = new Intent(getContext(), ImageActivity.class);
                intent.putExtra("data", this.filePath);
                AppUtils.startActivityFromIntent(getContext(), intent);

                break;
            case 4096:
                //open activity video
                Intent startVideoPlayer = new Intent(getContext(), VideoPlayerActivity.class);
                // Uses the same extra key that VideoPlayerFragment sends to VideoPlayerActivity
                // for fullscreen.
                startVideoPlayer.putExtra("video_url", this.filePath);
                getContext().startActivity(startVideoPlayer);

                break;
        }



    }

    @OnClick(R.id.share)
    void share() {
        // Only 1024 is shared as an image; every other code, even an unknown one, goes out as a
        // video.
        if (mediaType == 1024) {
            AppUtils.shareImage(getContext(), this.filePath);
        } else {
            AppUtils.shareVideo(getContext(), this.filePath);
        }


    }

}
