/*
 * Exposes the Android Context that the floating controller builds its views and intents from.
 */
package com.norvavan.irecordscreen.screenshot.service.controller;

import android.content.Context;

public  interface ContextProvider {
    Context getContext();
}
