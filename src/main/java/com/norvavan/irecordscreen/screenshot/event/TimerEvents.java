/*
 * Declares a ticking timer: besides listener registration it adds start, pause and reset, and a
 * TimerListener receives the current tick count in onTick.
 */
package com.norvavan.irecordscreen.screenshot.event;

import com.norvavan.irecordscreen.screenshot.base.mvp.BasePresenter;
import com.norvavan.irecordscreen.screenshot.base.mvp.Lifecycle;
import com.norvavan.irecordscreen.screenshot.base.mvp.Presenter;

public interface TimerEvents extends Presenter<TimerEvents.TimerListener, BasePresenter> {

    interface TimerListener extends Lifecycle {

        void onTick(int time);
    }

    void start();

    void pause();

    void reset();
}
