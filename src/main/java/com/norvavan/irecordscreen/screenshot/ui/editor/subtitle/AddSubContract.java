package com.norvavan.irecordscreen.screenshot.ui.editor.subtitle;

import java.util.List;

import com.norvavan.irecordscreen.screenshot.base.callback.Callback;
import com.norvavan.irecordscreen.screenshot.base.callback.ContextProvider;
import com.norvavan.irecordscreen.screenshot.model.TextStyle;

/**
 * Pairs the subtitle screen with its presenters. View is what presenters call on the activity.
 */
public interface AddSubContract {
    interface View extends ContextProvider {
        void loadFonts(List<TextStyle> styles);

        void closeScreen();

        void resumeIfPlaying();
    }

    /**
     * Adds nothing beyond Callback.
     */
    interface Presenter extends Callback {
    }
}
