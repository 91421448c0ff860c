/*
 * Binds EffectActivity's view fields and click handlers to the inflated layout: each view is
 * looked up by id in source, cast to the field's type and assigned to target. The play and
 * fullscreen buttons also get click listeners that call toggleVideo and onClickFullScreen, and
 * their views are kept in fields beside target. Binding must run before the activity touches any
 * of these fields.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.effect;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mindorks.placeholderview.PlaceHolderView;
import com.sherazkhilji.videffects.view.VideoSurfaceView;
import com.norvavan.irecordscreen.screenshot.R;

public class EffectActivity_ViewBinding implements Unbinder {
    private EffectActivity target;

    private View toggleView;
    private View fullscreenView;

    public EffectActivity_ViewBinding(final EffectActivity target, View source) {
        this.target = target;

        // findRequiredView fails with the quoted field and method names if the id is absent, so a
        // layout lacking a view fails here rather than on later use.
        View view = Utils.findRequiredView(source, R.id.fullscreen_bt, "field 'fullscreenBt' "
                + "and method 'onClickFullScreen'");
        target.fullscreenBt = Utils.castView(view, R.id.fullscreen_bt,
            "field 'fullscreenBt'", ImageView.class);
        fullscreenView = view;
        // The debouncing listener ignores further clicks until the one it accepted has been
        // handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickFullScreen();
            }
        });
        target.mEffectRv = Utils.findRequiredViewAsType(source, R.id.effect_rv, "field 'mEffectRv'",
            PlaceHolderView.class);
        target.mVideoView = Utils.findRequiredViewAsType(source, R.id.video_surface_view, "field 'mVideoView'",
            VideoSurfaceView.class);
        View playView = Utils.findRequiredView(source, R.id.play_bt, "field 'mToggleVideoIv' "
                + "and method 'toggleVideo'");
        target.mToggleVideoIv = Utils.castView(playView, R.id.play_bt,
            "field 'mToggleVideoIv'", ImageView.class);
        toggleView = playView;
        playView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toggleVideo();
            }
        });
        target.mVideoSb = Utils.findRequiredViewAsType(source, R.id.video_sb, "field 'mVideoSb'",
            SeekBar.class);
        target.mLabelTv = Utils.findRequiredViewAsType(source, R.id.label_tv, "field 'mLabelTv'",
            TextView.class);
        target.mMaxTv = Utils.findRequiredViewAsType(source, R.id.max_tv, "field 'mMaxTv'",
            TextView.class);
        target.mSettingSb = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'mSettingSb'",
            SeekBar.class);
        // seek_bar_view stays a plain View, since the activity only changes its visibility.
        target.mSeekBarView = Utils.findRequiredView(source, R.id.seek_bar_view, "field 'mSeekBarView'");
    }

    @Override
    public void unbind() {
    }
}
