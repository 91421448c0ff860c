/*
 * Routes ModeMessage objects over EventBus channel 4 and turns each mode number into the matching
 * ModeListener callback.
 */
package com.norvavan.irecordscreen.screenshot.event.impl;

import com.norvavan.irecordscreen.screenshot.event.ModeEvents;
import com.norvavan.irecordscreen.screenshot.util.EventBus;

import io.reactivex.functions.Consumer;

public class ModeEventImpl implements ModeEvents {

    @Override
    public void post(final ModeMessage message) {
        EventBus.post(4, message);
    }

    @Override
    public void unregister(Object subscriber) {
        EventBus.unsubscribe(subscriber);
    }

    @Override
    public void register(Object subscriber, final ModeListener listener) {
        EventBus.subscribe(4, subscriber, new Consumer<Object>() {
            @Override
            public void accept(Object obj) {
                ModeMessage event = (ModeMessage) obj;
                // Modes other than 1, 2 and 3 match no branch and are dropped; for example a
                // ModeMessage(0) triggers no callback.
                if (event.mode == 1) {
                    listener.onCaptureStarted();
                } else if (event.mode == 3) {
                    listener.onScreenshotRequested();
                } else if (event.mode == 2) {
                    listener.onScreenshotFinished(event);
                }
            }
        });
    }
}
