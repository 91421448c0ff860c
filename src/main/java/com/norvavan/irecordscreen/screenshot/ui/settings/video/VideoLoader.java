package com.norvavan.irecordscreen.screenshot.ui.settings.video;

import android.content.Context;

import com.norvavan.irecordscreen.screenshot.base.callback.Callback;

/**
 * Starts loading the video list using the given context; onComplete drops the loads still running.
 */
public interface VideoLoader extends Callback {
    void loadVideos(Context context);
}
