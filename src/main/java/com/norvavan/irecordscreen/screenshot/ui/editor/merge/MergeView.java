/*
 * Screen side of merging: context, list reload, menu redraw and opening the merged video.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.merge;

import com.norvavan.irecordscreen.screenshot.base.callback.ContextProvider;

public interface MergeView extends ContextProvider {

    void reloadVideos();

    void refreshMenu();

    /**
     * Receives the merged file's path after a successful run.
     */
    void openPlayer(String filePath);
}
