/*
 * Android service that owns a DefaultRecordingController and passes every start command to it,
 * acting as its host by supplying itself as the context and showing toasts. On creation it also
 * listens for shake events, which stop the recording when the setting allows, and for a lifecycle
 * event that removes the foreground notification and stops the service. Both listeners are
 * unregistered on destroy.
 */
package com.norvavan.irecordscreen.screenshot.service.recorder;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import timber.log.Timber;
import me.drakeet.support.toast.ToastCompat;

import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.core.config.PaperConfigStore;
import com.norvavan.irecordscreen.screenshot.notification.ForegroundNotifier;
import com.norvavan.irecordscreen.screenshot.notification.ServiceNotifier;
import com.norvavan.irecordscreen.screenshot.event.IntEvents;
import com.norvavan.irecordscreen.screenshot.event.RecordingEvents;
import com.norvavan.irecordscreen.screenshot.event.SensorEvents;
import com.norvavan.irecordscreen.screenshot.event.impl.IntEventImpl;
import com.norvavan.irecordscreen.screenshot.event.impl.SensorEventImpl;
import com.norvavan.irecordscreen.screenshot.event.impl.StateEventImpl;
import com.norvavan.irecordscreen.screenshot.util.AppUtils;

public class RecorderService extends Service implements RecorderHost {

    private RecordingController recordingController;
    private SensorEvents shakeDetector;
    private RecordingEvents lifecycleBus;
    private ForegroundNotifier notifier;


    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showToast(String message) {
        ToastCompat.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only, so clients cannot bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Passing this satisfies the controller's cast of the host context to Service.
        recordingController = new DefaultRecordingController(this);
        notifier = new ServiceNotifier(this);
        shakeDetector = new SensorEventImpl(this);
        shakeDetector.register(this, new SensorEvents.SensorListener() {
            @Override
            public void onSensorChanged(int level) {
                Timber.i("Detect shake event: "+level);
                // The config is read on every shake, so toggling the setting applies without
                // recreating the service.
                if (!new PaperConfigStore().getConfig().isShakeEnabled()) {
                    return;
                }
                // A successful stop resets the notification and posts 4 with the output path,
                // matching the controller's own stop branch.
                if (recordingController.stopRecording()) {
                    notifier.showNormal();
                    recordingController.stopRecording();
                    new IntEventImpl().post(new IntEvents.IntMessage(4, recordingController.getOutputPath()));
                } else {
                    AppUtils.showToastResource(R.string.error_common, -1, Toast.LENGTH_SHORT);
                }
            }
        });
        lifecycleBus = new StateEventImpl();
        lifecycleBus.register(this, new RecordingEvents.StateListener() {
            @Override
            public void onStateChanged() {
                // Passing true also removes the notification before the service stops itself.
                stopForeground(true);
                stopSelf();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.d("RecorderService destroyed");
        // Both registrations were made with this service as the key, so they are released with the
        // same instance.
        shakeDetector.unregister(this);
        lifecycleBus.unregister(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The controller's return value decides whether the system restarts the service after
        // killing it.
        return recordingController.handleCommand(intent, flags, startId);
    }
}
