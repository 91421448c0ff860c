/*
 * Wires one video row to its VideoAdapter.VideoHolder. The constructor fills the holder's view
 * fields from the row and attaches listeners that forward to the holder's click methods. A view
 * that is both a field and a click target is found once, cast to ImageView and reused for its
 * listener. mNameTv, mLengthTv and mChooseIv are fields only, and the container is a click target
 * only.
 */
package com.norvavan.irecordscreen.screenshot.ui.settings.video;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvavan.irecordscreen.screenshot.R;

/**
 * Binds VideoHolder's view fields and five click targets from layout_video_item. The clickable
 * views are kept so unbind() can detach their listeners.
 */
public class VideoAdapter$VideoHolder_ViewBinding implements Unbinder {
    private VideoAdapter.VideoHolder target;

    private View thumbView;

    private View shareView;

    private View deleteView;

    private View renameView;

    private View containerView;

    public VideoAdapter$VideoHolder_ViewBinding(final VideoAdapter.VideoHolder target, View source) {
        this.target = target;

        View view;
        // The description string covers both uses of the view, so a missing id reports the field
        // and the method.
        view = Utils.findRequiredView(source, R.id.thumb_iv, "field 'mVideoThumbIv' and method 'clickVideo'");
        // castView checks that the found view is an ImageView before it is stored in the holder.
        target.mVideoThumbIv = Utils.castView(view, R.id.thumb_iv, "field 'mVideoThumbIv'", ImageView.class);
        thumbView = view;
        // Every click target here uses DebouncingOnClickListener, so a burst of taps on a row does
        // not start the same action several times.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickVideo();
            }
        });
        target.mNameTv = Utils.findRequiredViewAsType(source, R.id.video_name_tv, "field 'mNameTv'", TextView.class);
        target.mLengthTv = Utils.findRequiredViewAsType(source, R.id.video_length_tv, "field 'mLengthTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.share_iv, "field 'mShareIv' and method 'clickShare'");
        target.mShareIv = Utils.castView(view, R.id.share_iv, "field 'mShareIv'", ImageView.class);
        shareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickShare();
            }
        });
        view = Utils.findRequiredView(source, R.id.delete_iv, "field 'mDeleteIv' and method 'clickDelete'");
        target.mDeleteIv = Utils.castView(view, R.id.delete_iv, "field 'mDeleteIv'", ImageView.class);
        deleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickDelete();
            }
        });
        view = Utils.findRequiredView(source, R.id.rename_iv, "field 'mRenameIv' and method 'clickRename'");
        target.mRenameIv = Utils.castView(view, R.id.rename_iv, "field 'mRenameIv'", ImageView.class);
        renameView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickRename();
            }
        });
        // mChooseIv is bound but gets no listener here.
        target.mChooseIv = Utils.findRequiredViewAsType(source, R.id.choose_iv, "field 'mChooseIv'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.container, "method 'clickItem'");
        containerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickItem();
            }
        });
    }

    @Override
    public void unbind() {
        // Copy to a local and clear the field first, so a repeated unbind() throws before any
        // listener is touched.
        VideoAdapter.VideoHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Each of the five stored views loses its listener, so a late click cannot reach the
        // holder after unbinding.
        thumbView.setOnClickListener(null);
        thumbView = null;
        shareView.setOnClickListener(null);
        shareView = null;
        deleteView.setOnClickListener(null);
        deleteView = null;
        renameView.setOnClickListener(null);
        renameView = null;
        containerView.setOnClickListener(null);
        containerView = null;
    }
}
