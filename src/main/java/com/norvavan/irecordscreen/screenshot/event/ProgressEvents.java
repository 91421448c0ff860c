/*
 * Declares conversion-progress events: a single ProgressMessage type whose what code selects which
 * of the five ProgressListener callbacks runs.
 */
package com.norvavan.irecordscreen.screenshot.event;

import com.norvavan.irecordscreen.screenshot.base.mvp.BasePresenter;
import com.norvavan.irecordscreen.screenshot.base.mvp.Lifecycle;
import com.norvavan.irecordscreen.screenshot.base.mvp.Presenter;

public interface ProgressEvents extends Presenter<ProgressEvents.ProgressListener, ProgressEvents.ProgressMessage> {

    interface ProgressListener extends Lifecycle {

        void onStart();

        void onProgress(int progress);

        void onPath(String path);

        void onStop();

        void onError(String error);
    }

    class ProgressMessage extends BasePresenter {

        public String text;
        public String path;
        public int what;
        /**
         * duration is the divisor for the progress percentage and must be in the same unit as the
         * time parsed from text.
         */
        public long duration;
    }
}
