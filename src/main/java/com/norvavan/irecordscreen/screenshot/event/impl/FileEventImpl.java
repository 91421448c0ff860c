/*
 * Routes FileMessage objects over EventBus channel 5: post publishes them, register subscribes a
 * consumer that casts each item and calls the enabled or disabled callback, and unregister
 * releases the subscriber.
 */
package com.norvavan.irecordscreen.screenshot.event.impl;

import com.norvavan.irecordscreen.screenshot.event.FileEvents;
import com.norvavan.irecordscreen.screenshot.util.EventBus;

import io.reactivex.functions.Consumer;

public class FileEventImpl implements FileEvents {

    @Override
    public void post(final FileMessage message) {
        EventBus.post(5, message);
    }

    @Override
    public void unregister(Object subscriber) {
        EventBus.unsubscribe(subscriber);
    }

    @Override
    public void register(Object subscriber, final FileListener listener) {
        EventBus.subscribe(5, subscriber, new Consumer<Object>() {
            @Override
            public void accept(Object obj) {
                // The cast assumes only FileMessage is posted on channel 5; any other object there
                // throws ClassCastException.
                FileMessage event = (FileMessage) obj;
                if (event.enabled) {
                    listener.onFileEnabled(event.file);
                } else {
                    listener.onFileDisabled(event.file);
                }
            }
        });
    }
}
