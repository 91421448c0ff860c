package com.norvavan.irecordscreen.screenshot.ui.editor.background;

import android.net.Uri;

import java.util.ArrayList;

/**
 * Screen callbacks driven by BackgroundPresenterImpl. onTick fires about every 100 ms during
 * playback.
 */
public interface BackgroundView {

    void onVideoSourceSet(long duration, Uri uri);

    void onVideoExported(String outputPath);

    void showItems(ArrayList<BackgroundItem> items);

    void onTick();
}
