/*
 * Binds the thumbnail and play button of a PreviewDialog layout into its fields and attaches
 * debouncing click listeners to five views. The thumbnail and play button both call openVideo,
 * while close, share and delete call the methods of the same names. Each view is kept in a field
 * so unbind can detach its listener. unbind then clears everything, and throws if called twice.
 */
package com.norvavan.irecordscreen.screenshot.ui.preview;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvavan.irecordscreen.screenshot.R;

public class PreviewDialog_ViewBinding implements Unbinder {
    private PreviewDialog target;
    private View videoThumbIvView;
    private View playBtView;
    private View closeView;
    private View shareView;
    private View deleteView;

    public PreviewDialog_ViewBinding(final PreviewDialog target, View source) {
        this.target = target;

        View view;
        // The thumbnail is both a field and a click target, so its single lookup feeds both the
        // cast and the listener.
        view = Utils.findRequiredView(source, R.id.video_thumb_iv, "field 'mVideoThumbIv' and method 'openVideo'");
        target.mVideoThumbIv = Utils.castView(view, R.id.video_thumb_iv, "field 'mVideoThumbIv'", ImageView.class);
        videoThumbIvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openVideo();
            }
        });
        // Uses the same handler as the thumbnail, so a tap on either opens the file.
        view = Utils.findRequiredView(source, R.id.play_bt, "field 'mPlayBt' and method 'openVideo'");
        target.mPlayBt = Utils.castView(view, R.id.play_bt, "field 'mPlayBt'", ImageView.class);
        playBtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openVideo();
            }
        });
        // Close, share and delete have no fields, only listeners, and the lookup throws if an id
        // is absent from the layout.
        view = Utils.findRequiredView(source, R.id.close, "method 'close'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.close();
            }
        });
        view = Utils.findRequiredView(source, R.id.share, "method 'share'");
        shareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.share();
            }
        });
        view = Utils.findRequiredView(source, R.id.delete, "method 'delete'");
        deleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.delete();
            }
        });
    }

    @Override
    public void unbind() {
        PreviewDialog target = this.target;
        // A null target means unbind already ran.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mVideoThumbIv = null;
        target.mPlayBt = null;

        // Each stored view loses its listener, so none still points at the dialog.
        videoThumbIvView.setOnClickListener(null);
        videoThumbIvView = null;
        playBtView.setOnClickListener(null);
        playBtView = null;
        closeView.setOnClickListener(null);
        closeView = null;
        shareView.setOnClickListener(null);
        shareView = null;
        deleteView.setOnClickListener(null);
        deleteView = null;
    }
}
