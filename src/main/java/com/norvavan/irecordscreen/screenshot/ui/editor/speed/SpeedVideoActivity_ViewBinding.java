/*
 * Wires SpeedVideoActivity's slider and speed label to the views with ids speed_seekbar and
 * txt_speed in a given root. unbind clears both once, and a second call throws because target is
 * already null.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.speed;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvavan.irecordscreen.screenshot.R;

public class SpeedVideoActivity_ViewBinding implements Unbinder {
  private SpeedVideoActivity target;

  public SpeedVideoActivity_ViewBinding(SpeedVideoActivity target, View source) {
    this.target = target;

    // Each lookup fails at once if the id is missing or the view has another type.
    target.mSbSpeed = Utils.findRequiredViewAsType(source, R.id.speed_seekbar, "field 'mSbSpeed'", SeekBar.class);
    target.mTxtSpeed = Utils.findRequiredViewAsType(source, R.id.txt_speed, "field 'mTxtSpeed'", TextView.class);
  }

  @Override
  public void unbind() {
    SpeedVideoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSbSpeed = null;
    target.mTxtSpeed = null;
  }
}
