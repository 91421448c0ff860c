/*
 * Connects the activity's bound view fields and its click and text-change handlers to views found
 * under a source view, and undoes this in unbind. The constructor looks up each view by id and
 * casts it when the field has a specific widget type. Views that get listeners are also kept in
 * this class's own fields. Clicks go through DebouncingOnClickListener, and the EditText gets a
 * TextWatcher that forwards only onTextChanged to subTextChanged. unbind may run once: it clears
 * the activity's fields and then detaches every listener it added.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.subtitle;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mindorks.placeholderview.PlaceHolderView;
import com.rtugeek.android.colorseekbar.ColorSeekBar;
import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.ui.editor.RangeSeekBar;
import com.norvavan.irecordscreen.screenshot.ui.player.SurfaceVideoView;

public class AddSubActivity_ViewBinding implements Unbinder {
  /**
   * Stays non-null until unbind, and also serves as the marker for whether bindings are still
   * active.
   */
  private AddSubActivity mTarget;

  /**
   * Views that received a listener are kept here because unbind clears the activity's fields
   * before it detaches the listeners.
   */
  private View mFullscreenView;

  private View mEditSubView;

  private View mAddTextEtView;

  /**
   * Kept so that removeTextChangedListener can be given the same instance that was added.
   */
  private TextWatcher mAddTextWatcher;

  private View mPlayBtView;

  private View mSubtitleView;

  private View mEditTimeView;

  private View mFontColorView;

  private View mFontView;

  private View mCloseView;

  /**
   * findRequiredView throws if the id is missing under source. The description string names the
   * field and handler for that error message.
   */
  public AddSubActivity_ViewBinding(AddSubActivity target, View source) {
    mTarget = target;

    View view;
    view = Utils.findRequiredView(source, R.id.fullscreen_bt, "field 'mBtnFullScreen' and method 'onClickFullScreen'");
    target.mBtnFullScreen = Utils.castView(view, R.id.fullscreen_bt, "field 'mBtnFullScreen'", ImageView.class);
    mFullscreenView = view;
    // Each click handler is wrapped in DebouncingOnClickListener, which drops clicks that come too
    // close together.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickFullScreen();
      }
    });
    // findRequiredViewAsType does the lookup and the cast in one call, for fields that have no
    // handler.
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mVideoView'", SurfaceVideoView.class);
    view = Utils.findRequiredView(source, R.id.edit_sub_view, "field 'mEditSubView' and method 'clickEditSub'");
    target.mEditSubView = view;
    mEditSubView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickEditSub();
      }
    });
    target.mOverlayView = Utils.findRequiredView(source, R.id.overlay_view, "field 'mOverlayView'");
    target.mAddTextTv = Utils.findRequiredViewAsType(source, R.id.add_text_tv, "field 'mAddTextTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.add_text_et, "field 'mAddTextEt' and method 'subTextChanged'");
    target.mAddTextEt = Utils.castView(view, R.id.add_text_et, "field 'mAddTextEt'", EditText.class);
    mAddTextEtView = view;
    // Only onTextChanged forwards to the activity. The before and after callbacks are left empty.
    mAddTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.subTextChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(mAddTextWatcher);
    target.mResizeIv = Utils.findRequiredViewAsType(source, R.id.resize_iv, "field 'mResizeIv'", ImageView.class);
    target.mStartTimeTv = Utils.findRequiredViewAsType(source, R.id.start_time_tv, "field 'mStartTimeTv'", TextView.class);
    target.mEndTimeTv = Utils.findRequiredViewAsType(source, R.id.end_time_tv, "field 'mEndTimeTv'", TextView.class);
    target.mDurationTv = Utils.findRequiredViewAsType(source, R.id.duration_tv, "field 'mDurationTv'", TextView.class);
    target.mVideoSb = Utils.findRequiredViewAsType(source, R.id.video_sb, "field 'mVideoSb'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.play_bt, "field 'mPlayPauseBt' and method 'toggleVideo'");
    target.mPlayPauseBt = Utils.castView(view, R.id.play_bt, "field 'mPlayPauseBt'", ImageView.class);
    mPlayBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggleVideo();
      }
    });
    // Views with no handler are assigned straight to the activity and are not kept in this class.
    target.mSelectTimeSb = Utils.findRequiredViewAsType(source, R.id.select_time_sb, "field 'mSelectTimeSb'", RangeSeekBar.class);
    view = Utils.findRequiredView(source, R.id.subtitle_tv, "field 'mSubtitleTv' and method 'clickAddSubtitle'");
    target.mSubtitleTv = Utils.castView(view, R.id.subtitle_tv, "field 'mSubtitleTv'", TextView.class);
    mSubtitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickAddSubtitle();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_time_iv, "field 'mEditTimeIv' and method 'clickSelectTime'");
    target.mEditTimeIv = Utils.castView(view, R.id.edit_time_iv, "field 'mEditTimeIv'", ImageView.class);
    mEditTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickSelectTime();
      }
    });
    view = Utils.findRequiredView(source, R.id.font_color_bt, "field 'mFontColorBt' and method 'clickChangeFontColor'");
    target.mFontColorBt = view;
    mFontColorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickChangeFontColor();
      }
    });
    view = Utils.findRequiredView(source, R.id.font_bt, "field 'mFontBt' and method 'clickFontBt'");
    target.mFontBt = view;
    mFontView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickFontBt();
      }
    });
    target.mColorSlider = Utils.findRequiredViewAsType(source, R.id.color_slider, "field 'mColorSlider'", ColorSeekBar.class);
    target.mSelectTimeView = Utils.findRequiredView(source, R.id.edit_time_view, "field 'mSelectTimeView'");
    target.mFontsRv = Utils.findRequiredViewAsType(source, R.id.fonts_rv, "field 'mFontsRv'", PlaceHolderView.class);
    target.mFontIndicatorView = Utils.findRequiredView(source, R.id.font_color_indicator, "field 'mFontIndicatorView'");
    view = Utils.findRequiredView(source, R.id.close_iv, "field 'mCloseIv' and method 'clickClose'");
    target.mCloseIv = Utils.castView(view, R.id.close_iv, "field 'mCloseIv'", ImageView.class);
    mCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickClose();
      }
    });
    target.mFrame = Utils.findRequiredViewAsType(source, R.id.video_preview, "field 'mFrame'", FrameLayout.class);
    target.mRlParent = Utils.findRequiredViewAsType(source, R.id.rlt_parent, "field 'mRlParent'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    AddSubActivity target = mTarget;
    // A second call throws, because mTarget was already set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    mTarget = null;

    // Clears the activity's view references first. The listener views remain reachable through
    // this class's own fields.
    target.mBtnFullScreen = null;
    target.mVideoView = null;
    target.mEditSubView = null;
    target.mOverlayView = null;
    target.mAddTextTv = null;
    target.mAddTextEt = null;
    target.mResizeIv = null;
    target.mStartTimeTv = null;
    target.mEndTimeTv = null;
    target.mDurationTv = null;
    target.mVideoSb = null;
    target.mPlayPauseBt = null;
    target.mSelectTimeSb = null;
    target.mSubtitleTv = null;
    target.mEditTimeIv = null;
    target.mFontColorBt = null;
    target.mFontBt = null;
    target.mColorSlider = null;
    target.mSelectTimeView = null;
    target.mFontsRv = null;
    target.mFontIndicatorView = null;
    target.mCloseIv = null;
    target.mFrame = null;
    target.mRlParent = null;

    // Each listener is detached through the kept view, and that reference is then dropped.
    mFullscreenView.setOnClickListener(null);
    mFullscreenView = null;
    mEditSubView.setOnClickListener(null);
    mEditSubView = null;
    ((TextView) mAddTextEtView).removeTextChangedListener(mAddTextWatcher);
    // The watcher was removed just above using the same instance, so both references can now be
    // cleared.
    mAddTextWatcher = null;
    mAddTextEtView = null;
    mPlayBtView.setOnClickListener(null);
    mPlayBtView = null;
    mSubtitleView.setOnClickListener(null);
    mSubtitleView = null;
    mEditTimeView.setOnClickListener(null);
    mEditTimeView = null;
    mFontColorView.setOnClickListener(null);
    mFontColorView = null;
    mFontView.setOnClickListener(null);
    mFontView = null;
    mCloseView.setOnClickListener(null);
    mCloseView = null;
  }
}
