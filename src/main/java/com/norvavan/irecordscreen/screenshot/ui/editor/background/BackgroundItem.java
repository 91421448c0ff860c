/*
 * Holds one background choice, either a drawable resource id when isResource is true or an image
 * file path.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.background;

class BackgroundItem {
    public boolean isResource = false;
    public int resourceId;
    public String path;
    public BackgroundItem() {
        isResource = false;
    }

    public BackgroundItem(int resourceId, boolean isResource) {
        this.resourceId = resourceId;
        this.isResource = isResource;
    }

}
