package com.norvavan.irecordscreen.screenshot.event.impl;

import com.norvavan.irecordscreen.screenshot.event.ResultEvents;
import com.norvavan.irecordscreen.screenshot.util.EventBus;

import io.b.d.d;

public class ResultEventImpl implements ResultEvents {

    @Override
    public void attachView(final ResultMessage message) {
        EventBus.post(1, message);
    }

    @Override
    public void onEvent(Object view) {
        EventBus.unsubscribe(view);
    }

    @Override
    public void onEventWithContext(Object view, final ResultListener listener) {
        // Channel 1. The RecordConfig in the message is not handed to the listener, and a null
        // listener simply ignores each post.
        EventBus.subscribe(1, view, new d<Object>() {
            @Override
            public void a(Object obj) {
                if (listener == null) {
                    return;
                }
                listener.onResult();
            }
        });
    }
}
