/*
 * Receives an activity's intents, activity results and destruction, passed on by its host.
 */
package com.norvavan.irecordscreen.screenshot.ui.main;

import android.content.Intent;

public interface ProxyController {

    void destroy();

    void handleActivityResult(int requestCode, int resultCode, Intent intent);

    void handleIntent(Intent intent);
}
