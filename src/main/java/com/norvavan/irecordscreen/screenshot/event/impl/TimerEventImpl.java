/*
 * Counts seconds on the main thread: a self-reposting Runnable increments a shared tick counter,
 * reports it to the registered listener and schedules itself one second later, while start, pause
 * and reset add or remove that pending callback.
 */
package com.norvavan.irecordscreen.screenshot.event.impl;

import android.os.Handler;
import android.os.Looper;

import com.norvavan.irecordscreen.screenshot.base.mvp.BasePresenter;
import com.norvavan.irecordscreen.screenshot.event.TimerEvents;

import java.util.concurrent.TimeUnit;

public class TimerEventImpl implements TimerEvents {

    private TimerListener listener;
    private Handler handler;

    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // The count is incremented before onTick, so the first report is 1, and start posts it
            // at once rather than after a second.
            ticks++;
            if (listener != null) {
                listener.onTick(ticks);
            }
            handler.postDelayed(this, TimeUnit.SECONDS.toMillis(1));
        }
    };
    private int ticks = 0;

    public TimerEventImpl() {
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void start() {
        //产去一个定时!
        handler.post(tickRunnable);
    }

    @Override
    public void post(BasePresenter message) {

    }

    @Override
    public void unregister(Object subscriber) {
        // handler is cleared here, so start, pause and reset need a fresh instance afterwards. The
        // pending tick goes first, so none runs on the cleared handler.
        ticks = 0;
        handler.removeCallbacks(tickRunnable);
        handler = null;
    }

    @Override
    public void register(Object subscriber, TimerListener listener) {
        // Only one listener is kept; a later register replaces it, and the subscriber argument is
        // ignored.
        this.listener = listener;
    }

    @Override
    public void pause() {
        // Pausing keeps ticks, so the next start continues from the current count; reset also
        // stops ticking but zeroes the count.
        handler.removeCallbacks(tickRunnable);
    }

    @Override
    public void reset() {
        ticks = 0;
        handler.removeCallbacks(tickRunnable);
    }
}
