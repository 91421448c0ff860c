package com.norvavan.irecordscreen.screenshot.event.impl;

import com.norvavan.irecordscreen.screenshot.event.RecordingEvents;
import com.norvavan.irecordscreen.screenshot.util.EventBus;

import io.b.d.d;

public class StateEventImpl implements RecordingEvents {

    // event channel 3 carries recording state changes
    @Override
    public void attachView(final StateEvent event) {
        EventBus.post(3, event);
    }

    @Override
    public void onEvent(Object subscriber) {
        EventBus.unsubscribe(subscriber);
    }

    @Override
    public void onEventWithContext(Object subscriber, final StateListener listener) {
        // Every object on channel 3 is cast to StateEvent, so posting any other type there throws
        // ClassCastException in the subscriber.
        EventBus.subscribe(3, subscriber, new d<Object>() {
            @Override
            public void a(Object obj) {
                StateEvent event = (StateEvent) obj;
                // Only state -1 reaches the listener. All other states are dropped without notice.
                switch (event.state) {
                    case -1:
                        listener.onStateChanged();
                        break;
                }
            }
        });
    }

}
