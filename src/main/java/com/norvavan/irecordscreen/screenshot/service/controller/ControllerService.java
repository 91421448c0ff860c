/*
 * Runs the overlay controls as an Android Service and hands the work to a FloatingController,
 * passing itself as the ContextProvider. onCreate builds the controller, sets up storage
 * directories and listens for a state event, on which it stops itself. Each start command goes to
 * the controller, whose return value sets the restart policy. onDestroy tears the controller down
 * first and then drops the lifecycle listener.
 */
package com.norvavan.irecordscreen.screenshot.service.controller;

import timber.log.Timber;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.norvavan.irecordscreen.screenshot.event.RecordingEvents;
import com.norvavan.irecordscreen.screenshot.event.impl.StateEventImpl;
import com.norvavan.irecordscreen.screenshot.util.FileUtils;

public class ControllerService extends Service implements ContextProvider {
    private ControllerDelegate controller;
    private RecordingEvents lifecycleBus;

    @Override
    public Context getContext() {
        return this;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients only talk to this service through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The controller casts this provider to Service for its notifier, so it must be built from
        // a Service.
        controller = new FloatingController(this);

        // The default location is for the first start; a stored one is kept.
        String storedRoot = FileUtils.getRootDir();
        FileUtils.initDirectories(storedRoot != null ? storedRoot : FileUtils.appDir);

        lifecycleBus = new StateEventImpl();
        lifecycleBus.register(this, new RecordingEvents.StateListener() {
            @Override
            public void onStateChanged() {
                // Any state change received here ends the service, which in turn runs onDestroy
                // and the controller teardown.
                stopSelf();
            }
        });

        Timber.e("onCreated service");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.w("ControllerService destroyed");

        controller.destroy();
        lifecycleBus.unregister(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The controller picks START_STICKY, START_NOT_STICKY or START_REDELIVER_INTENT depending
        // on the intent action.
        return controller.handleStartCommand(intent, flags, startId);
    }
}
