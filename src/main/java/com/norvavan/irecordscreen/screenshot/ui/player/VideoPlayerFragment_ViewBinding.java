/*
 * Binds the texture view, play button and seek bar of a VideoPlayerFragment layout into its
 * fields. Taps on the play and fullscreen buttons go to toggleVideo and clickFullScreen. unbind
 * undoes this once, and a second call throws.
 */
package com.norvavan.irecordscreen.screenshot.ui.player;

import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvavan.irecordscreen.screenshot.R;

public class VideoPlayerFragment_ViewBinding implements Unbinder {
    private VideoPlayerFragment target;
    private View playBtView;
    private View fullscreenBtView;

    public VideoPlayerFragment_ViewBinding(final VideoPlayerFragment target, View source) {
        this.target = target;

        View view;
        target.mVideoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mVideoView'", TextureView.class);
        // The play button is both a field and a click target, so one lookup feeds both, and the
        // view is kept for unbind.
        view = Utils.findRequiredView(source, R.id.play_bt, "field 'mPlayBt' and method 'toggleVideo'");
        target.mPlayBt = Utils.castView(view, R.id.play_bt, "field 'mPlayBt'", ImageView.class);
        playBtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toggleVideo();
            }
        });
        target.mVideoSb = Utils.findRequiredViewAsType(source, R.id.video_sb, "field 'mVideoSb'", SeekBar.class);
        // The fullscreen button is kept only so unbind can remove its listener.
        view = Utils.findRequiredView(source, R.id.fullscreen_bt, "method 'clickFullScreen'");
        fullscreenBtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickFullScreen();
            }
        });
    }

    @Override
    public void unbind() {
        VideoPlayerFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mVideoView = null;
        target.mPlayBt = null;
        target.mVideoSb = null;

        // Clearing the listeners drops their references to the fragment.
        playBtView.setOnClickListener(null);
        playBtView = null;
        fullscreenBtView.setOnClickListener(null);
        fullscreenBtView = null;
    }
}
