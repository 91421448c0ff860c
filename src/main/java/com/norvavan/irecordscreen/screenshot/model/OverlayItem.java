package com.norvavan.irecordscreen.screenshot.model;

/**
 * Plain holder of a label, an index and an action; all fields are public and mutable.
 */
public class OverlayItem {
  public String label;
  public int index;
  public com.sherazkhilji.videffects.a.a_2 action;

  public OverlayItem(String label, int index, com.sherazkhilji.videffects.a.a_2 action) {
    this.label = label;
    this.index = index;
    this.action = action;
  }
}
