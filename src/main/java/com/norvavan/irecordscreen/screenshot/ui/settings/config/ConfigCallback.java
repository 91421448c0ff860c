/*
 * Receives a RecordConfig; ConfigActionImpl calls it once per apply with the stored settings.
 */
package com.norvavan.irecordscreen.screenshot.ui.settings.config;

import com.norvavan.irecordscreen.screenshot.core.config.RecordConfig;

public interface ConfigCallback {

    /**
     * Receives the stored recording configuration.
     */
    void onConfigChanged(RecordConfig config);
}
