/*
 * Routes IntMessage objects over EventBus channel 0 and hands each received message, as posted, to
 * the listener's onMessage.
 */
package com.norvavan.irecordscreen.screenshot.event.impl;

import com.norvavan.irecordscreen.screenshot.event.IntEvents;
import com.norvavan.irecordscreen.screenshot.util.EventBus;

import io.reactivex.functions.Consumer;

public class IntEventImpl implements IntEvents {

    @Override
    public void post(final IntMessage message) {
        EventBus.post(0, message);
    }

    @Override
    public void unregister(Object subscriber) {
        EventBus.unsubscribe(subscriber);
    }

    @Override
    public void register(Object subscriber, final IntListener listener) {
        EventBus.subscribe(0, subscriber, new Consumer<Object>() {
            @Override
            public void accept(Object messageEvent) {
                // Channel 0 must carry only IntMessage objects, or this cast throws
                // ClassCastException inside the consumer.
                IntMessage event = (IntMessage) messageEvent;
                listener.onMessage(event);
            }
        });
    }
}
