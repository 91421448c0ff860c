/*
 * Declares shake-sensor events: a SensorListener receives an int level in onSensorChanged, and the
 * plain BasePresenter serves as the message type.
 */
package com.norvavan.irecordscreen.screenshot.event;

import com.norvavan.irecordscreen.screenshot.base.mvp.BasePresenter;
import com.norvavan.irecordscreen.screenshot.base.mvp.Lifecycle;
import com.norvavan.irecordscreen.screenshot.base.mvp.Presenter;

public interface SensorEvents extends Presenter<SensorEvents.SensorListener, BasePresenter> {

    interface SensorListener extends Lifecycle {

        void onSensorChanged(int level);
    }
}
