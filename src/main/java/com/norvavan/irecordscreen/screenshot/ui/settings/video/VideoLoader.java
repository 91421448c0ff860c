package com.norvavan.irecordscreen.screenshot.ui.settings.video;

import android.content.Context;

/**
 * Starts loading the video list using the given context.
 */
public interface VideoLoader {
    void loadVideos(Context context);
}
