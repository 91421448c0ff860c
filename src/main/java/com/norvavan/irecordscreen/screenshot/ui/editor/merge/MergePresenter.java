/*
 * Actions the merge screen asks of its presenter.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.merge;

import com.norvavan.irecordscreen.screenshot.base.callback.Callback;

public interface MergePresenter extends Callback {

    /**
     * Joins the selected videos into one file.
     */
    void merge();

    int getSelectedCount();

    void clearSelection();
}
