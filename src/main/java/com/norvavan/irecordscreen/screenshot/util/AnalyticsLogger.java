package com.norvavan.irecordscreen.screenshot.util;

import com.google.android.gms.a.h;
import com.google.android.gms.a.i;
import com.norvavan.irecordscreen.screenshot.AnalyticsTrackers;
import com.norvavan.irecordscreen.screenshot.MyApplication;

/**
 * Sends events and exceptions through the APP tracker of AnalyticsTrackers.
 */
public class AnalyticsLogger {
  synchronized public static i getTracker() {
    return AnalyticsTrackers.getInstance().getTracker(
            AnalyticsTrackers.TrackerName.APP);
  }

  /**
   * A null exception is dropped without sending anything.
   */
  public static void logException(Exception e) {
    if (e != null) {
      i t = getTracker();

      t.a(new com.google.android.gms.a.f.b_2()
              .a(
                      new h(MyApplication.getInstance(), null)
                              .a(Thread.currentThread().getName(), e)).a(false).a());
    }
  }

  /**
   * Sends category and action only; logEventWithLabel adds a label.
   */
  public static void logEvent(String category, String action) {
    i t = getTracker();
    t.a(new com.google.android.gms.a.f.a_2()
            .a(category)
            .b(action)
            .a());
  }

  public static void logEventWithLabel(String category, String action, String label) {
    i t = getTracker();
    t.a(new com.google.android.gms.a.f.a_2()
            .a(category)
            .b(action)
            .c(label)
            .a());
  }
}
