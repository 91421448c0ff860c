/*
 * Screen side of the audio editor. The presenter gets its Context through ContextProvider, pushes
 * marker positions and formatted times to it, and passes it the output paths after a save.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.audio;

import com.norvavan.irecordscreen.screenshot.base.callback.ContextProvider;

public interface AudioEditView extends ContextProvider{
    void updateLeftMarker(int position,String startTimeText, String selectionText);
    void updateRightMarker(int position,String endTimeText, String selectionText);
    void setTimeRange(String startText, String selectionText, String endText, long totalSeconds);

    void onSaveComplete(String videoOutputPath, String audioOutputPath);
}
