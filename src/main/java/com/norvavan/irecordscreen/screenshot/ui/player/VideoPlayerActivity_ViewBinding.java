/*
 * Binds the views of a VideoPlayerActivity layout into the activity's fields by id. It routes taps
 * on the play button and the back button to onClickPlayPause and clickBack. The constructor does
 * every lookup at once. unbind later nulls each bound field and detaches both click listeners, and
 * may run only once.
 */
package com.norvavan.irecordscreen.screenshot.ui.player;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvavan.irecordscreen.screenshot.R;

public class VideoPlayerActivity_ViewBinding implements Unbinder {
    private VideoPlayerActivity target;
    private View btnPlayView;
    private View backBtView;

    public VideoPlayerActivity_ViewBinding(final VideoPlayerActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is missing or the view has another type; the quoted text
        // names the field in that error.
        target.mVideoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mVideoView'", SurfaceVideoView.class);
        target.mTxtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'mTxtTitle'", TextView.class);
        target.mCustomToolbar = Utils.findRequiredViewAsType(source, R.id.custom_toolbar, "field 'mCustomToolbar'", LinearLayout.class);
        target.mTxtCountTime = Utils.findRequiredViewAsType(source, R.id.txt_count_time, "field 'mTxtCountTime'", TextView.class);
        target.mTxtDuration = Utils.findRequiredViewAsType(source, R.id.txt_duration, "field 'mTxtDuration'", TextView.class);
        target.mSbTime = Utils.findRequiredViewAsType(source, R.id.sb, "field 'mSbTime'", SeekBar.class);
        // One lookup serves both the field and the click handler, and the view is kept so unbind
        // can detach the listener.
        view = Utils.findRequiredView(source, R.id.btn_play, "field 'mBtnPlayPause' and method 'onClickPlayPause'");
        target.mBtnPlayPause = Utils.castView(view, R.id.btn_play, "field 'mBtnPlayPause'", ImageButton.class);
        btnPlayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickPlayPause();
            }
        });
        // The back button gets only a listener, not a field.
        view = Utils.findRequiredView(source, R.id.back_bt, "method 'clickBack'");
        backBtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBack();
            }
        });
    }

    @Override
    public void unbind() {
        VideoPlayerActivity target = this.target;
        // Clearing target marks the binding as spent, so a second unbind throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mVideoView = null;
        target.mTxtTitle = null;
        target.mCustomToolbar = null;
        target.mTxtCountTime = null;
        target.mTxtDuration = null;
        target.mSbTime = null;
        target.mBtnPlayPause = null;

        // Detaching the listeners drops their references to the activity.
        btnPlayView.setOnClickListener(null);
        btnPlayView = null;
        backBtView.setOnClickListener(null);
        backBtView = null;
    }
}
