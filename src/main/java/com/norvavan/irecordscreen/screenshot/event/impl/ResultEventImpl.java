/*
 * Routes ResultMessage objects over EventBus channel 1; subscribers are told only that a result
 * arrived, because the posted RecordConfig is not passed on.
 */
package com.norvavan.irecordscreen.screenshot.event.impl;

import com.norvavan.irecordscreen.screenshot.event.ResultEvents;
import com.norvavan.irecordscreen.screenshot.util.EventBus;

import io.reactivex.functions.Consumer;

public class ResultEventImpl implements ResultEvents {

    @Override
    public void post(final ResultMessage message) {
        EventBus.post(1, message);
    }

    @Override
    public void unregister(Object subscriber) {
        EventBus.unsubscribe(subscriber);
    }

    @Override
    public void register(Object subscriber, final ResultListener listener) {
        EventBus.subscribe(1, subscriber, new Consumer<Object>() {
            @Override
            public void accept(Object obj) {
                // With a null listener the subscription still receives each event but discards it
                // instead of throwing.
                if (listener == null) {
                    return;
                }
                listener.onResult();
            }
        });
    }
}
