/*
 * Connects the editor activity's layout to its fields and click handlers. The constructor looks up
 * each of the eight buttons in the source view, stores three of them in the activity's fields, and
 * attaches a debouncing click listener that calls the matching activity method. Every looked-up
 * view is also kept here, so unbind can detach those listeners and clear the activity's fields.
 * unbind may run only once.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvavan.irecordscreen.screenshot.R;

public class VideoEditorActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, so a null target marks the bindings as already released.
   */
  private VideoEditorActivity target;

  /**
   * Held only so unbind can remove the click listeners; they are not exposed to the activity.
   */
  private View trimVideoButton;
  private View subtitleButton;
  private View rotateVideoButton;
  private View cropVideoButton;
  private View backgroundButton;
  private View audioButton;
  private View speedButton;
  private View effectButton;

  public VideoEditorActivity_ViewBinding(VideoEditorActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the layout, and the description string
    // names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.btn_trim_video, "field 'mBtnTrimVideo' and method 'clickTrimVideo'");
    // castView checks that the view is a LinearLayout before it is assigned to the activity's
    // field.
    target.mBtnTrimVideo = Utils.castView(view, R.id.btn_trim_video, "field 'mBtnTrimVideo'", LinearLayout.class);
    trimVideoButton = view;
    // ButterKnife's debouncing listener ignores further clicks until the current one has been
    // handled, so a rapid double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickTrimVideo();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_add_subtitle, "field 'mBtnAddSubtitle' and method 'clickAddSubtitle'");
    target.mBtnAddSubtitle = Utils.castView(view, R.id.btn_add_subtitle, "field 'mBtnAddSubtitle'", LinearLayout.class);
    subtitleButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAddSubtitle();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_rotate_video, "field 'mBtnRotateVideo' and method 'clickRotateVideo'");
    target.mBtnRotateVideo = Utils.castView(view, R.id.btn_rotate_video, "field 'mBtnRotateVideo'", LinearLayout.class);
    rotateVideoButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickRotateVideo();
      }
    });
    // From here on the buttons have no activity field, so each view is only found, kept for unbind
    // and given a listener.
    view = Utils.findRequiredView(source, R.id.btn_crop_video, "method 'clickCropVideo'");
    cropVideoButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCropVideo();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_add_background, "method 'clickAddBackgroundVideo'");
    backgroundButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAddBackgroundVideo();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_add_audio, "method 'clickAddAudio'");
    audioButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAddAudio();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_change_speed, "method 'clickChangeSpeed'");
    speedButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickChangeSpeed();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_add_effect, "method 'clickEffect'");
    effectButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEffect();
      }
    });
  }

  @Override
  public void unbind() {
    VideoEditorActivity target = this.target;
    // A second unbind fails here, because the first one nulled target.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    // Only the three fields the constructor assigned are cleared on the activity.
    target.mBtnTrimVideo = null;
    target.mBtnAddSubtitle = null;
    target.mBtnRotateVideo = null;

    // Detaching the listeners stops clicks from reaching the activity after unbind, and nulling
    // the views drops this object's references to them.
    trimVideoButton.setOnClickListener(null);
    trimVideoButton = null;
    subtitleButton.setOnClickListener(null);
    subtitleButton = null;
    rotateVideoButton.setOnClickListener(null);
    rotateVideoButton = null;
    cropVideoButton.setOnClickListener(null);
    cropVideoButton = null;
    backgroundButton.setOnClickListener(null);
    backgroundButton = null;
    audioButton.setOnClickListener(null);
    audioButton = null;
    speedButton.setOnClickListener(null);
    speedButton = null;
    effectButton.setOnClickListener(null);
    effectButton = null;
  }

}
