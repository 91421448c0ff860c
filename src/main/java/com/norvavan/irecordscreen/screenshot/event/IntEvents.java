/*
 * Declares an event that carries an int value and optional text; an IntListener receives the whole
 * IntMessage in onMessage and reads value and text from it itself.
 */
package com.norvavan.irecordscreen.screenshot.event;

import com.norvavan.irecordscreen.screenshot.base.mvp.BasePresenter;
import com.norvavan.irecordscreen.screenshot.base.mvp.Lifecycle;
import com.norvavan.irecordscreen.screenshot.base.mvp.Presenter;

public interface IntEvents extends Presenter<IntEvents.IntListener, IntEvents.IntMessage> {

    interface IntListener extends Lifecycle {

        void onMessage(IntMessage messageEvent);
    }

    class IntMessage extends BasePresenter {

        public int value;
        public String text;

        /**
         * text stays null when this constructor is used, so listeners must allow for a missing
         * text.
         */
        public IntMessage(int value) {
            this.value = value;
        }

        public IntMessage(int value, String text) {
            this.value = value;
            this.text = text;
        }
    }
}
