/*
 * Process-wide holder of the Application as a Context. init must run before any getInstance call,
 * and only the first init takes effect.
 */
package com.norvavan.irecordscreen.screenshot.util;

import android.app.Application;
import android.content.Context;

public class AppContext {
  private static AppContext instance;

  private Context context;

  private AppContext(Context context) {
    this.context = context;
  }

  public Context getContext() {
    return context;
  }

  /**
   * Throws instead of returning null, so any caller reached before init fails at once.
   */
  public static AppContext getInstance() {
    if (instance == null) {
      throw new RuntimeException("Please init AppContext first");
    }
    return instance;
  }

  public static synchronized void init(Application application) {
    if (instance == null)
      instance = new AppContext(application);
  }
}
