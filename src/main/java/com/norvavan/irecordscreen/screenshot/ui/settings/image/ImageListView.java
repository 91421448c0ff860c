package com.norvavan.irecordscreen.screenshot.ui.settings.image;

import com.norvavan.irecordscreen.screenshot.model.ParcelableText;

import java.util.List;

/**
 * showImages may get an empty list. The presenter sends one when loading fails.
 */
public interface ImageListView {
    /**
     * Shows the list of all images.
     */
    void showImages(List<ParcelableText> images);
}
