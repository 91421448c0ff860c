package com.norvavan.irecordscreen.screenshot.ui.settings.config;

/**
 * Implemented by ConfigActionImpl, which only reads from the store and never writes to it.
 */
public interface ConfigAction {
    /**
     * Loads the stored configuration and hands it on.
     */
    void apply();
}
