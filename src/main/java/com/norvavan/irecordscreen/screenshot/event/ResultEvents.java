/*
 * Declares result events carrying a RecordConfig; ResultListener.onResult takes no argument, so
 * the config in the message does not reach the listener through this callback.
 */
package com.norvavan.irecordscreen.screenshot.event;

import com.norvavan.irecordscreen.screenshot.base.mvp.BasePresenter;
import com.norvavan.irecordscreen.screenshot.base.mvp.Lifecycle;
import com.norvavan.irecordscreen.screenshot.base.mvp.Presenter;
import com.norvavan.irecordscreen.screenshot.core.config.RecordConfig;

public interface ResultEvents extends Presenter<ResultEvents.ResultListener, ResultEvents.ResultMessage> {

    interface ResultListener extends Lifecycle {
        void onResult();
    }

    class ResultMessage extends BasePresenter {

        public RecordConfig result;

        public ResultMessage(RecordConfig config) {
            result = config;
        }
    }
}
