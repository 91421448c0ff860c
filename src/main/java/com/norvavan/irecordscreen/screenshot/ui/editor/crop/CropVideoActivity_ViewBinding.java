/*
 * Connects CropVideoActivity's view fields to the views with matching ids in the given layout and
 * sends each button's clicks to the activity's handler methods. The constructor fills the fields
 * and keeps the clickable views, and unbind later sets all of those fields to null and removes the
 * listeners. Each click listener is a ButterKnife DebouncingOnClickListener, which drops repeat
 * clicks that arrive too quickly. unbind may run only once; a second call throws.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.crop;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.ui.player.SurfaceVideoView;

public class CropVideoActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; that null is how a second unbind call is detected.
   */
  private CropVideoActivity target;

  /**
   * These six views are kept only so that unbind can take their click listeners off again.
   */
  private View viewBtnCrop11;

  private View viewBtnCrop43;

  private View viewBtnCrop169;

  private View viewBtnCropAuto;

  private View viewPlayPause;

  private View viewFullScreen;

  public CropVideoActivity_ViewBinding(final CropVideoActivity target, View source) {
    this.target = target;

    View view;
    // The findRequired helpers throw if a view with the id is missing or has the wrong type, and
    // the description text names the field in that error.
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mVideoView'", SurfaceVideoView.class);
    // Each clickable view is looked up once, stored in the field, kept for unbind, and given a
    // listener that calls the matching handler on the target.
    view = Utils.findRequiredView(source, R.id.btn_crop1, "field 'mBtnCrop11' and method 'onClickCrop11'");
    target.mBtnCrop11 = Utils.castView(view, R.id.btn_crop1, "field 'mBtnCrop11'", ImageButton.class);
    viewBtnCrop11 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCrop11();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_crop2, "field 'mBtnCrop43' and method 'onClickCrop43'");
    target.mBtnCrop43 = Utils.castView(view, R.id.btn_crop2, "field 'mBtnCrop43'", ImageButton.class);
    viewBtnCrop43 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCrop43();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_crop3, "field 'mBtnCrop169' and method 'onClickCrop169'");
    target.mBtnCrop169 = Utils.castView(view, R.id.btn_crop3, "field 'mBtnCrop169'", ImageButton.class);
    viewBtnCrop169 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCrop169();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_crop_auto, "field 'mBtnCropAuto' and method 'onClickCropAuto'");
    target.mBtnCropAuto = Utils.castView(view, R.id.btn_crop_auto, "field 'mBtnCropAuto'", ImageButton.class);
    viewBtnCropAuto = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCropAuto();
      }
    });
    view = Utils.findRequiredView(source, R.id.play_bt, "field 'mBtnPlayPause' and method 'onClickPlayPause'");
    target.mBtnPlayPause = Utils.castView(view, R.id.play_bt, "field 'mBtnPlayPause'", ImageView.class);
    viewPlayPause = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPlayPause();
      }
    });
    view = Utils.findRequiredView(source, R.id.fullscreen_bt, "field 'mBtnFullScreen' and method 'onClickFullScreen'");
    target.mBtnFullScreen = Utils.castView(view, R.id.fullscreen_bt, "field 'mBtnFullScreen'", ImageView.class);
    viewFullScreen = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFullScreen();
      }
    });
    // The seek bar, container and crop view have no click handlers, so only the fields are set.
    target.mSbTrim = Utils.findRequiredViewAsType(source, R.id.video_sb, "field 'mSbTrim'", SeekBar.class);
    target.mFrl = Utils.findRequiredViewAsType(source, R.id.frl, "field 'mFrl'", FrameLayout.class);
    target.mCropView = Utils.findRequiredViewAsType(source, R.id.crv, "field 'mCropView'", CropView.class);
  }

  @Override
  public void unbind() {
    CropVideoActivity target = this.target;
    // Fails fast on a second unbind instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so even a half-finished unbind counts as done.
    this.target = null;

    // Setting the fields to null releases the activity's references to its views.
    target.mVideoView = null;
    target.mBtnCrop11 = null;
    target.mBtnCrop43 = null;
    target.mBtnCrop169 = null;
    target.mBtnCropAuto = null;
    target.mBtnPlayPause = null;
    target.mBtnFullScreen = null;
    target.mSbTrim = null;
    target.mFrl = null;
    target.mCropView = null;

    // Removing each listener breaks the link from the view back to the activity through the
    // listener's captured target.
    viewBtnCrop11.setOnClickListener(null);
    viewBtnCrop11 = null;
    viewBtnCrop43.setOnClickListener(null);
    viewBtnCrop43 = null;
    viewBtnCrop169.setOnClickListener(null);
    viewBtnCrop169 = null;
    viewBtnCropAuto.setOnClickListener(null);
    viewBtnCropAuto = null;
    viewPlayPause.setOnClickListener(null);
    viewPlayPause = null;
    viewFullScreen.setOnClickListener(null);
    viewFullScreen = null;
  }
}
