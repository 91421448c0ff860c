/*
 * Declares screenshot-mode events: a ModeMessage holds a mode number and optional text, and the
 * implementation maps that number to one of the three ModeListener callbacks.
 */
package com.norvavan.irecordscreen.screenshot.event;

import com.norvavan.irecordscreen.screenshot.base.mvp.BasePresenter;
import com.norvavan.irecordscreen.screenshot.base.mvp.Lifecycle;
import com.norvavan.irecordscreen.screenshot.base.mvp.Presenter;

/**
 * mode 1, 2 and 3 select onCaptureStarted, onScreenshotFinished and onScreenshotRequested. Only
 * onScreenshotFinished receives the message, so only mode 2 delivers its text.
 */
public interface ModeEvents extends Presenter<ModeEvents.ModeListener, ModeEvents.ModeMessage> {

    interface ModeListener extends Lifecycle {

        void onCaptureStarted();

        void onScreenshotFinished(ModeMessage message);

        void onScreenshotRequested();
    }

    class ModeMessage extends BasePresenter {

        public int mode;
        public String text;

        /**
         * text is left null here, which is enough for modes 1 and 3 because their callbacks never
         * receive the message.
         */
        public ModeMessage(int mode) {
            this.mode = mode;
        }

        public ModeMessage(int mode, String text) {
            this.mode = mode;
            this.text = text;
        }
    }
}
