/*
 * Binds the image_rv view of an inflated layout into ImageFragment.mImageRv and fails through
 * findRequiredViewAsType if that view is missing or of another type. unbind clears the field, and
 * a second unbind throws.
 */
package com.norvavan.irecordscreen.screenshot.ui.settings.image;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mindorks.placeholderview.PlaceHolderView;
import com.norvavan.irecordscreen.screenshot.R;

public class ImageFragment_ViewBinding implements Unbinder {
  private ImageFragment target;

  public ImageFragment_ViewBinding(ImageFragment target, View source) {
    this.target = target;

    target.mImageRv = Utils.findRequiredViewAsType(source, R.id.image_rv, "field 'mImageRv'", PlaceHolderView.class);
  }

  @Override
  public void unbind() {
    ImageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageRv = null;
  }
}
