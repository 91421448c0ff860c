/*
 * Wires the trim activity to its layout: the constructor looks up a range slider and two text
 * views in the given root view and stores them in the activity's fields, and unbind clears those
 * fields again so the activity no longer holds its views.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.trim;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvavan.irecordscreen.screenshot.R;

/**
 * Looks up the trim screen's range slider and time labels by id; unbind clears them once.
 */
public class TrimVideoActivity_ViewBinding implements Unbinder {
  private TrimVideoActivity target;

  public TrimVideoActivity_ViewBinding(TrimVideoActivity target, View source) {
    this.target = target;

    target.mRangeSlider = Utils.findRequiredViewAsType(source, R.id.range_slider, "field 'mRangeSlider'", RangeSlider.class);
    target.mTxtStartTime = Utils.findRequiredViewAsType(source, R.id.txt_start_time, "field 'mTxtStartTime'", TextView.class);
    target.mTxtEndTime = Utils.findRequiredViewAsType(source, R.id.txt_end_time, "field 'mTxtEndTime'", TextView.class);
  }

  @Override
  public void unbind() {
    TrimVideoActivity target = this.target;
    // A second unbind finds the target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRangeSlider = null;
    target.mTxtStartTime = null;
    target.mTxtEndTime = null;
  }
}
