/*
 * Sends analytics hits through the app-wide APP tracker from AnalyticsTrackers: non-fatal
 * exception reports and category/action events, with or without a label. Each call fetches the
 * tracker again through getTracker.
 */
package com.norvavan.irecordscreen.screenshot.util;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.norvavan.irecordscreen.screenshot.AnalyticsTrackers;
import com.norvavan.irecordscreen.screenshot.MyApplication;

public class AnalyticsLogger {
  /**
   * Synchronized on the class, so concurrent callers fetch the tracker one at a time.
   */
  synchronized public static Tracker getTracker() {
    return AnalyticsTrackers.getInstance().getTracker(
            AnalyticsTrackers.TrackerName.APP);
  }

  /**
   * A null exception sends nothing. Otherwise StandardExceptionParser builds the description from
   * the current thread's name and the exception, and the hit is marked non-fatal.
   */
  public static void logException(Exception e) {
    if (e != null) {
      getTracker().send(new HitBuilders.ExceptionBuilder()
              .setDescription(
                      new StandardExceptionParser(MyApplication.getInstance(), null)
                              .getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());
    }
  }

  public static void logEvent(String category, String action) {
    getTracker().send(new HitBuilders.EventBuilder()
            .setCategory(category)
            .setAction(action)
            .build());
  }

  /**
   * Same as logEvent, but the label is also set on the event.
   */
  public static void logEventWithLabel(String category, String action, String label) {
    getTracker().send(new HitBuilders.EventBuilder()
            .setCategory(category)
            .setAction(action)
            .setLabel(label)
            .build());
  }
}
