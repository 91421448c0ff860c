/*
 * Entry point the screen calls to start loading recorded videos.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.selection;

import android.content.Context;

public interface VideoLoader {
    void loadVideos(Context context);
}
