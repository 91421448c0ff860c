package com.norvavan.irecordscreen.screenshot.ui.settings.image;

import android.view.View;

import butterknife.Unbinder;

import com.mindorks.placeholderview.PlaceHolderView;
import com.norvavan.irecordscreen.screenshot.R;

public class ImageFragment_ViewBinding implements Unbinder {
  private ImageFragment target;

  /**
   * Assigns the view with id image_rv inside source to the target's mImageRv field.
   */
  public ImageFragment_ViewBinding(ImageFragment target, View source) {
    this.target = target;

    target.mImageRv = butterknife.a.b_2.a(source, R.id.image_rv, "field 'mImageRv'", PlaceHolderView.class);
  }
}
