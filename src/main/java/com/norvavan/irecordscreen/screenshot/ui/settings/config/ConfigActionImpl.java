/*
 * Reads the current recording configuration from a new PaperConfigStore on each apply call and
 * passes it straight to the ConfigCallback given at construction, on the calling thread.
 */
package com.norvavan.irecordscreen.screenshot.ui.settings.config;

import com.norvavan.irecordscreen.screenshot.core.config.ConfigStore;
import com.norvavan.irecordscreen.screenshot.core.config.PaperConfigStore;
import com.norvavan.irecordscreen.screenshot.core.config.RecordConfig;

public class ConfigActionImpl implements ConfigAction {
    private ConfigCallback callback;

    public ConfigActionImpl(ConfigCallback callback) {
        this.callback = callback;
    }

    @Override
    public void apply() {
        ConfigStore store = new PaperConfigStore();
        RecordConfig config = store.getConfig();
        callback.onConfigChanged(config);
    }
}
