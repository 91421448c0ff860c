package com.norvavan.irecordscreen.screenshot.model;

/**
 * Plain holder of a label, an index and an action; all fields are public and mutable.
 */
public class OverlayItem {
  public String label;
  public int index;
  public com.sherazkhilji.videffects.interfaces.ShaderInterface action;

  public OverlayItem(String label, int index, com.sherazkhilji.videffects.interfaces.ShaderInterface action) {
    this.label = label;
    this.index = index;
    this.action = action;
  }
}
