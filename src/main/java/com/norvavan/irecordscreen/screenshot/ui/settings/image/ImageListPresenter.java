package com.norvavan.irecordscreen.screenshot.ui.settings.image;

import android.content.Context;

import com.norvavan.irecordscreen.screenshot.base.callback.Callback;

/**
 * Results reach the view through showImages, not through a return value. onComplete drops the
 * loads still running.
 */
public interface ImageListPresenter extends Callback {
    /**
     * Fetch image data from local storage.
     */
    void load(Context context);
}
