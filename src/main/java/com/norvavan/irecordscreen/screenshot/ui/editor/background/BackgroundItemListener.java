/*
 * Callback for a clicked background row, giving its adapter position and item.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.background;

public interface BackgroundItemListener {
    void onItemSelected(int position, BackgroundItem item);
}
