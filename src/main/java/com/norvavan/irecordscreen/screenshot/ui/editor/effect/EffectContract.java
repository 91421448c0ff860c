/*
 * Pairs the effect screen with its presenter: View receives the effect list to show and the path
 * to open in the player, and Presenter adds nothing to Callback.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.effect;

import com.norvavan.irecordscreen.screenshot.base.callback.Callback;
import com.norvavan.irecordscreen.screenshot.base.callback.ContextProvider;
import com.norvavan.irecordscreen.screenshot.model.OverlayItem;

import java.util.List;

interface EffectContract {

    interface View extends ContextProvider {

        void openVideoPlayer(String url);

        void showEffects(List<OverlayItem> items);
    }

    interface Presenter extends Callback {
    }
}
