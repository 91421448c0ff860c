package com.norvavan.irecordscreen.screenshot.model;

import com.sherazkhilji.videffects.interfaces.ShaderInterface;

/**
 * Plain holder of a label, an icon (a drawable resource id) and an effect; all fields are public
 * and mutable.
 */
public class OverlayItem {
  public String label;
  public int iconResId;
  public ShaderInterface effect;

  public OverlayItem(String label, int iconResId, ShaderInterface effect) {
    this.label = label;
    this.iconResId = iconResId;
    this.effect = effect;
  }
}
