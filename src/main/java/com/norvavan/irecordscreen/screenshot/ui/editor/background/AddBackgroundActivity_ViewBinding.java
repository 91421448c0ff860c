/*
 * Connects AddBackgroundActivity's view fields and click handlers to its inflated layout. The
 * constructor looks up each required view by id and casts it to the field's type. For the five
 * clickable views it also attaches a debouncing listener that calls the matching activity method,
 * and it keeps its own references to those five views. unbind clears the activity's fields and
 * then detaches those listeners. unbind may run only once; a second call throws.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.background;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.ui.player.SurfaceVideoView;

public class AddBackgroundActivity_ViewBinding implements Unbinder {
  private AddBackgroundActivity target;

  private View playPauseView;

  private View fullscreenView;

  private View recommendedView;

  private View onDeviceView;

  private View deleteBgView;

  public AddBackgroundActivity_ViewBinding(final AddBackgroundActivity target, View source) {
    this.target = target;

    View view;
    // The required lookups throw when the id is missing from the layout, so a layout change that
    // drops an id fails here at bind time, with the field named in the message.
    target.mImageBg = Utils.findRequiredViewAsType(source, R.id.img_bg, "field 'mImageBg'", ImageView.class);
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mVideoView'", SurfaceVideoView.class);
    // For a view that has both a field and a click method, the raw view is found once, cast for
    // the field and kept in playPauseView for unbind.
    view = Utils.findRequiredView(source, R.id.play_bt, "field 'mBtnPlayPause' and method 'onClickPlayPause'");
    target.mBtnPlayPause = Utils.castView(view, R.id.play_bt, "field 'mBtnPlayPause'", ImageView.class);
    playPauseView = view;
    // DebouncingOnClickListener drops clicks that arrive before an earlier accepted click has
    // re-enabled it, so a rapid double tap reaches onClickPlayPause once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPlayPause();
      }
    });
    target.mSbTime = Utils.findRequiredViewAsType(source, R.id.video_sb, "field 'mSbTime'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.fullscreen_bt, "field 'mBtnFullscreen' and method 'onBtnFullscreenClicked'");
    target.mBtnFullscreen = Utils.castView(view, R.id.fullscreen_bt, "field 'mBtnFullscreen'", ImageView.class);
    fullscreenView = view;
    // Same pattern for the fullscreen button, kept in fullscreenView.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnFullscreenClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_recommended, "field 'mBtnRecommended' and method 'onBtnRecommendedClicked'");
    target.mBtnRecommended = Utils.castView(view, R.id.btn_recommended, "field 'mBtnRecommended'", Button.class);
    recommendedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnRecommendedClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_on_device, "field 'mBtnOnDevice' and method 'onBtnOnDeviceClicked'");
    target.mBtnOnDevice = Utils.castView(view, R.id.btn_on_device, "field 'mBtnOnDevice'", Button.class);
    onDeviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnOnDeviceClicked();
      }
    });
    target.mRcvImage = Utils.findRequiredViewAsType(source, R.id.rcv_image, "field 'mRcvImage'", RecyclerView.class);
    // The delete button is a field and a click target, kept in deleteBgView so its listener can be
    // removed in unbind.
    view = Utils.findRequiredView(source, R.id.btn_delete_bg, "field 'mBtnDeleteBg' and method 'clickBtnDeleteBg'");
    target.mBtnDeleteBg = Utils.castView(view, R.id.btn_delete_bg, "field 'mBtnDeleteBg'", ImageButton.class);
    deleteBgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnDeleteBg();
      }
    });
  }

  @Override
  public void unbind() {
    AddBackgroundActivity target = this.target;
    // A null target means unbind already ran, so a second call fails loudly instead of silently
    // clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so the binding stops holding the activity even though the local
    // copy is still used below.
    this.target = null;

    target.mImageBg = null;
    target.mVideoView = null;
    target.mBtnPlayPause = null;
    target.mSbTime = null;
    target.mBtnFullscreen = null;
    target.mBtnRecommended = null;
    target.mBtnOnDevice = null;
    target.mRcvImage = null;
    target.mBtnDeleteBg = null;

    // Listeners are removed from the views themselves so a later click no longer calls into the
    // activity.
    playPauseView.setOnClickListener(null);
    playPauseView = null;
    fullscreenView.setOnClickListener(null);
    fullscreenView = null;
    recommendedView.setOnClickListener(null);
    recommendedView = null;
    onDeviceView.setOnClickListener(null);
    onDeviceView = null;
    deleteBgView.setOnClickListener(null);
    deleteBgView = null;
  }
}
