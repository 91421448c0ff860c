/*
 * Declares recording-state events: a StateEvent carries an int state, but onStateChanged takes no
 * argument, so a listener learns only that a matching event arrived, not its value.
 */
package com.norvavan.irecordscreen.screenshot.event;

import com.norvavan.irecordscreen.screenshot.base.mvp.BasePresenter;
import com.norvavan.irecordscreen.screenshot.base.mvp.Lifecycle;
import com.norvavan.irecordscreen.screenshot.base.mvp.Presenter;

public interface RecordingEvents extends Presenter<RecordingEvents.StateListener, RecordingEvents.StateEvent> {

    interface StateListener extends Lifecycle {
        void onStateChanged();
    }

    class StateEvent extends BasePresenter {

        public int state;

        public StateEvent(int state) {
            this.state = state;
        }
    }
}
