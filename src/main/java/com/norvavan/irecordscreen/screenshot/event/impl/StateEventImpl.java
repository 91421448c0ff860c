/*
 * Routes StateEvent objects over EventBus channel 3 and notifies the listener for only one state
 * value.
 */
package com.norvavan.irecordscreen.screenshot.event.impl;

import com.norvavan.irecordscreen.screenshot.event.RecordingEvents;
import com.norvavan.irecordscreen.screenshot.util.EventBus;

import io.reactivex.functions.Consumer;

public class StateEventImpl implements RecordingEvents {

    // event channel 3 carries recording state changes
    @Override
    public void post(final StateEvent event) {
        EventBus.post(3, event);
    }

    @Override
    public void unregister(Object subscriber) {
        EventBus.unsubscribe(subscriber);
    }

    @Override
    public void register(Object subscriber, final StateListener listener) {
        EventBus.subscribe(3, subscriber, new Consumer<Object>() {
            @Override
            public void accept(Object obj) {
                // The cast throws ClassCastException if anything other than a StateEvent is posted
                // on channel 3.
                StateEvent event = (StateEvent) obj;
                // Only state -1 calls onStateChanged; any other state, for example StateEvent(0),
                // is received and ignored.
                switch (event.state) {
                    case -1:
                        listener.onStateChanged();
                        break;
                }
            }
        });
    }

}
