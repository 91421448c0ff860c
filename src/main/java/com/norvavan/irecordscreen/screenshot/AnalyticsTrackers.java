/*
 * Holds one process-wide helper that lazily builds and caches a Google Analytics Tracker per
 * TrackerName. initialize must run exactly once before any getInstance call, otherwise either
 * method throws IllegalStateException. All three entry points are synchronized, so the singleton
 * and its cache are shared safely across threads.
 */
package com.norvavan.irecordscreen.screenshot;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsTrackers {

    public enum TrackerName {
        APP,
    }

    private final Context context;

    private AnalyticsTrackers(Context context) {
        // Keeps the application context, so the singleton does not hold on to whatever context the
        // caller passed.
        this.context = context.getApplicationContext();
    }

    private final Map<TrackerName, Tracker> trackers = new HashMap<>();

    private static AnalyticsTrackers sInstance;

    public static synchronized AnalyticsTrackers getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }

        return sInstance;
    }

    public static synchronized void initialize(Context context) {
        if (sInstance != null) {
            throw new IllegalStateException("Extra call to initialize analytics trackers");
        }

        sInstance = new AnalyticsTrackers(context);
    }

    public synchronized Tracker getTracker(TrackerName trackerName) {
        // The first request for a name builds the tracker from the XML config, and later requests
        // return the cached instance.
        if (!trackers.containsKey(trackerName)) {
            Tracker t;
            switch (trackerName) {
                case APP:
                    t = GoogleAnalytics.getInstance(context).newTracker(R.xml.irecordscreeen_tracker);
                    break;

                default:
                    throw new IllegalArgumentException("Unhandled analytics trackerName " + trackerName);
            }

            trackers.put(trackerName, t);

        }
        return trackers.get(trackerName);
    }
}
