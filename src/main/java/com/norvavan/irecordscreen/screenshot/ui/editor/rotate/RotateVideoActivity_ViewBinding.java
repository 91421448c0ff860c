/*
 * Looks up the rotate screen's views by id in a source view and stores them in the activity's
 * fields. It also wires the play, fullscreen and rotate buttons to their click methods. The
 * clickable views are kept here so unbind can remove their listeners. unbind then clears every
 * field and may be called only once.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.rotate;

import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvavan.irecordscreen.screenshot.R;

public class RotateVideoActivity_ViewBinding implements Unbinder {
  private RotateVideoActivity target;
  private View viewPlayPause;
  private View viewFullscreen;
  private View viewRotate;

  public RotateVideoActivity_ViewBinding(final RotateVideoActivity target, View source) {
    this.target = target;

    View view;
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mVideoView'", TextureView.class);
    // The description names the field and method in the error raised if the view is not found.
    view = Utils.findRequiredView(source, R.id.play_bt, "field 'mBtnPlayPause' and method 'clickPlayPause'");
    target.mBtnPlayPause = Utils.castView(view, R.id.play_bt, "field 'mBtnPlayPause'", ImageView.class);
    viewPlayPause = view;
    // DebouncingOnClickListener collapses taps that arrive before the main thread runs again into
    // one call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickPlayPause();
      }
    });
    // The seek bar gets only a field. Its listener is set in the activity's onCreate.
    target.mSbTrim = Utils.findRequiredViewAsType(source, R.id.video_sb, "field 'mSbTrim'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.fullscreen_bt, "field 'mBtnFullscreen' and method 'onClickFullScreen'");
    target.mBtnFullscreen = Utils.castView(view, R.id.fullscreen_bt, "field 'mBtnFullscreen'", ImageView.class);
    viewFullscreen = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickFullScreen();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_rotate, "field 'mBtnRotate' and method 'onClickRotate'");
    target.mBtnRotate = Utils.castView(view, R.id.btn_rotate, "field 'mBtnRotate'", Button.class);
    viewRotate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickRotate();
      }
    });
  }

  @Override
  public void unbind() {
    RotateVideoActivity target = this.target;
    // A second unbind fails here, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mVideoView = null;
    target.mBtnPlayPause = null;
    target.mSbTrim = null;
    target.mBtnFullscreen = null;
    target.mBtnRotate = null;

    viewPlayPause.setOnClickListener(null);
    viewPlayPause = null;
    viewFullscreen.setOnClickListener(null);
    viewFullscreen = null;
    viewRotate.setOnClickListener(null);
    viewRotate = null;

    this.target = null;
  }
}
