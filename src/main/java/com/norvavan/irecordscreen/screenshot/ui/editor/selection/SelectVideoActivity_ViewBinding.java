/*
 * Wires SelectVideoActivity's list field to the view with id video_rv in a given root and clears
 * it on unbind. A second unbind throws, because the first one nulls target.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.selection;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mindorks.placeholderview.PlaceHolderView;
import com.norvavan.irecordscreen.screenshot.R;

public class SelectVideoActivity_ViewBinding implements Unbinder {
  private SelectVideoActivity target;

  public SelectVideoActivity_ViewBinding(SelectVideoActivity target, View source) {
    this.target = target;

    // Fails at once if the layout lacks video_rv or if that view is not a PlaceHolderView.
    target.mVideoRv = Utils.findRequiredViewAsType(source, R.id.video_rv, "field 'mVideoRv'", PlaceHolderView.class);
  }

  @Override
  public void unbind() {
    SelectVideoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoRv = null;
  }
}
