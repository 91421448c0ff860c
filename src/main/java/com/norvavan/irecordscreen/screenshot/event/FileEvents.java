/*
 * Declares the file-toggle event contract: a FileMessage carries a VideoInfo and an enabled flag,
 * and a FileListener registered through the Presenter methods receives onFileEnabled or
 * onFileDisabled according to that flag.
 */
package com.norvavan.irecordscreen.screenshot.event;

import com.norvavan.irecordscreen.screenshot.base.mvp.BasePresenter;
import com.norvavan.irecordscreen.screenshot.base.mvp.Lifecycle;
import com.norvavan.irecordscreen.screenshot.base.mvp.Presenter;
import com.norvavan.irecordscreen.screenshot.model.VideoInfo;

public interface FileEvents extends Presenter<FileEvents.FileListener, FileEvents.FileMessage> {

    interface FileListener extends Lifecycle {

        void onFileEnabled(VideoInfo videoInfo);

        void onFileDisabled(VideoInfo videoInfo);
    }

    class FileMessage extends BasePresenter {

        public VideoInfo file;
        public boolean enabled;
    }
}
