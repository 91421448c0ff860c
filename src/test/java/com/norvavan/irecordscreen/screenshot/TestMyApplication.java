package com.norvavan.irecordscreen.screenshot;

import android.os.Build;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.norvavan.irecordscreen.screenshot.util.AppContext;
import com.norvavan.irecordscreen.screenshot.util.EventBus;

import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import io.paperdb.Paper;

/**
 * The app as the host runs it: the device is an x86 one (so FFmpegAndroid takes the x86 ffmpeg
 * asset, which hands on to the host's ffmpeg), analytics run dry, and the static state that one
 * process keeps between two tests of one run is cleared before MyApplication starts again.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
        ReflectionHelpers.setStaticField(AnalyticsTrackers.class, "sInstance", null);
        ReflectionHelpers.setStaticField(AppContext.class, "instance", null);
        ReflectionHelpers.setStaticField(com.github.hiteshsondhi88.libffmpeg.FFmpeg.class, "instance", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(Paper.class, "mBookMap")).clear();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(EventBus.class, "disposables")).clear();
        ReflectionHelpers.setStaticField(EventBus.class, "subjects", new android.util.SparseArray<>());
        // ButterKnife's click debounce is one static flag, turned on again by a post that a test may end before.
        ReflectionHelpers.setStaticField(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
        GoogleAnalytics.getInstance(this).setDryRun(true);
        int flags = getApplicationInfo().flags;
        super.onCreate();
        // FFmpegAndroid's Util.isDebug does `flags &= FLAG_DEBUGGABLE` on the ApplicationInfo; here that object is
        // the package manager's own, which would then call the app not installed and refuse to start activities.
        getApplicationInfo().flags = flags;
    }
}
