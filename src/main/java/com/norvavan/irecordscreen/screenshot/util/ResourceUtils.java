/*
 * Looks up string resource ids through AppContext's context, which must exist when this class
 * loads.
 */
package com.norvavan.irecordscreen.screenshot.util;

public class ResourceUtils {
  private static final AppContext appContext = AppContext.getInstance();

  public static String getString(int id) {
    return appContext.getContext().getString(id);
  }
}
