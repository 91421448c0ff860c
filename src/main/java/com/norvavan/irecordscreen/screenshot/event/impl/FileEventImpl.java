package com.norvavan.irecordscreen.screenshot.event.impl;

import com.norvavan.irecordscreen.screenshot.event.FileEvents;
import com.norvavan.irecordscreen.screenshot.util.EventBus;

import io.b.d.d;

public class FileEventImpl implements FileEvents {

    @Override
    public void attachView(final FileMessage message) {
        EventBus.post(5, message);
    }

    @Override
    public void onEvent(Object context) {
        EventBus.unsubscribe(context);
    }

    @Override
    public void onEventWithContext(Object context, final FileListener listener) {
        EventBus.subscribe(5, context, new d<Object>() {
            @Override
            public void a(Object obj) {
                FileMessage event = (FileMessage) obj;
                // enabled defaults to false, so a FileMessage posted without setting it goes to
                // onFileDisabled.
                if (event.enabled) {
                    listener.onFileEnabled(event.file);
                } else {
                    listener.onFileDisabled(event.file);
                }
            }
        });
    }
}
