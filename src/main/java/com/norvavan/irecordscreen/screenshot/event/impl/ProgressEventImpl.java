/*
 * Routes ProgressMessage objects over EventBus channel 6 and converts them into ProgressListener
 * calls; for progress messages it parses a time out of the text and turns it into a percentage of
 * the message's duration.
 */
package com.norvavan.irecordscreen.screenshot.event.impl;

import com.norvavan.irecordscreen.screenshot.event.ProgressEvents;
import com.norvavan.irecordscreen.screenshot.util.AppUtils;
import com.norvavan.irecordscreen.screenshot.util.EventBus;

import io.reactivex.functions.Consumer;

public class ProgressEventImpl implements ProgressEvents {

    // event channel 6 carries conversion progress
    @Override
    public void post(final ProgressMessage message) {
        EventBus.post(6, message);
    }

    @Override
    public void unregister(Object subscriber) {
        EventBus.unsubscribe(subscriber);
    }

    @Override
    public void register(Object subscriber, final ProgressListener listener) {
        EventBus.subscribe(6, subscriber, new Consumer<Object>() {
            @Override
            public void accept(Object obj) {
                ProgressMessage progressMessage = (ProgressMessage) obj;
                // 1 start, 2 progress, 3 error, 4 end, 5 output path
                switch (progressMessage.what) {
                    case 1:
                        listener.onStart();
                        break;
                    case 2:
                        // Progress text without "time=" is skipped, so that message produces no
                        // onProgress call.
                        if (progressMessage.text.indexOf("time=") == -1) {
                            return;
                        }
                        long endTime = AppUtils.parseTimeToSeconds(progressMessage.text);
                        // Example: a parsed time of 30 with duration 60 gives 30 / 60 * 100 = 50;
                        // multiplying by 1f forces float division so the ratio is not truncated to
                        // 0. With duration 0 the ratio is Infinity, cast to Integer.MAX_VALUE and
                        // then capped to 99, or NaN when the time is also 0, which casts to 0.
                        int progress = (int) ((endTime * 1f / progressMessage.duration) * 100);
                        // A time of 65 against 60 would give 108; this cap reports 99 instead, so
                        // completion is signalled only by what 4.
                        if (progress >= 100) {
                            progress = 99;
                        }
                        listener.onProgress(progress);
                        break;
                    case 4:
                        listener.onStop();
                        break;
                    case 5:
                        listener.onPath(progressMessage.path);
                        break;
                    case 3:
                        listener.onError(progressMessage.text);
                        break;
                }
            }
        });
    }
}
