package com.norvavan.irecordscreen.screenshot.ui.settings.image;

import android.content.Context;

/**
 * Results reach the view through showImages, not through a return value.
 */
public interface ImageListPresenter {
    /**
     * Fetch image data from local storage.
     */
    void load(Context context);
}
