/*
 * Callback through which the presenter hands the finished video list to the screen.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.selection;

import com.norvavan.irecordscreen.screenshot.model.VideoInfo;

import java.util.List;

public interface SelectVideoView {
    void showVideos(List<VideoInfo> videos);
}
