package com.norvavan.irecordscreen.screenshot.model;

/**
 * Plain holder of a label, an icon (a drawable resource id) and an effect; all fields are public
 * and mutable.
 */
public class OverlayItem {
  public String label;
  public int iconResId;
  public com.sherazkhilji.videffects.interfaces.ShaderInterface effect;

  public OverlayItem(String label, int iconResId, com.sherazkhilji.videffects.interfaces.ShaderInterface effect) {
    this.label = label;
    this.iconResId = iconResId;
    this.effect = effect;
  }
}
