/*
 * Receives the loaded video list; an empty list means no videos or a failed load.
 */
package com.norvavan.irecordscreen.screenshot.ui.settings.video;

import com.norvavan.irecordscreen.screenshot.model.VideoInfo;

import java.util.List;

public interface VideoListCallback {
    void onVideosLoaded(List<VideoInfo> videos);
}
