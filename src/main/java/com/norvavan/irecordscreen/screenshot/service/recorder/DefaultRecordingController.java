/*
 * Drives a screen recording from service start commands: each intent's action is mapped to start,
 * stop, pause or resume on one Recorder strategy chosen from the stored config when the controller
 * is built. Start waits for an on-screen countdown before recording, while the other actions run
 * at once. Each outcome updates the foreground notification or shows an error toast, and most
 * outcomes also post an integer state on an event sink, the stop paths with the output path or
 * null. The four recorder calls share one static lock, so they never overlap, even across
 * controller instances.
 */
package com.norvavan.irecordscreen.screenshot.service.recorder;

import android.app.Service;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.core.CountdownOverlay;
import com.norvavan.irecordscreen.screenshot.core.config.ConfigStore;
import com.norvavan.irecordscreen.screenshot.core.config.PaperConfigStore;
import com.norvavan.irecordscreen.screenshot.recorder.NativeRecorder;
import com.norvavan.irecordscreen.screenshot.recorder.ProjectionRecorder;
import com.norvavan.irecordscreen.screenshot.recorder.RecordMode;
import com.norvavan.irecordscreen.screenshot.recorder.Recorder;
import com.norvavan.irecordscreen.screenshot.notification.ForegroundNotifier;
import com.norvavan.irecordscreen.screenshot.notification.ServiceNotifier;
import com.norvavan.irecordscreen.screenshot.event.IntEvents;
import com.norvavan.irecordscreen.screenshot.event.impl.IntEventImpl;
import com.norvavan.irecordscreen.screenshot.util.AppUtils;
import com.norvavan.irecordscreen.screenshot.util.ResourceUtils;

public class DefaultRecordingController implements RecordingController {
    /**
     * Static, so start, stop, pause and resume are serialised across every controller instance,
     * not just this one; getOutputPath does not take it.
     */
    private static final Object LOCK = new Object();

    private RecorderHost host;
    private Recorder recordingStrategy;
    private ConfigStore settings;
    private ForegroundNotifier notifier;
    private CountdownOverlay countdown;
    private IntEvents stateSink;

    public DefaultRecordingController(RecorderHost host) {
        this.host = host;
        settings = new PaperConfigStore();
        // The host's context must be a Service, or this cast throws ClassCastException during
        // construction.
        notifier = new ServiceNotifier((Service) this.host.getContext());
        // The mode is read once here, so a config change only takes effect in a controller built
        // afterwards.
        recordingStrategy = createStrategy(settings.getConfig().getMode());
        stateSink = new IntEventImpl();
        countdown = new CountdownOverlay(this.host.getContext());
    }

    private Recorder createStrategy(RecordMode mode) {
        // A null mode fails with NullPointerException at the switch, and an enum value without a
        // case throws IllegalArgumentException.
        switch (mode) {
            case BASIC:
                return new NativeRecorder(host.getContext());
            case ADVANCE:
                return new ProjectionRecorder(host.getContext());
            default:
                throw new IllegalArgumentException("Unknown recording mode");
        }
    }

    @Override
    public int handleCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, which the empty-action check below treats as a stop.
        final String action = intent != null ? intent.getAction() : null;
        int result = Service.START_STICKY;
        int state = 0;
        if ("start_recording".equals(action)) {
            // The countdown callback runs later, so its outcome is posted from inside the callback
            // rather than through this call's state variable.
            countdown.startCountdown(new CountdownOverlay.OnFinishListener() {
                @Override
                public void onFinish() {
                    int state;
                    if (startRecording(intent)) {
                        state = 8;
                        notifier.showRecording();
                    } else {
                        state = 4;
                        AppUtils.showToastResource(R.string.error_common, -1, Toast.LENGTH_SHORT);
                    }
                    stateSink.post(new IntEvents.IntMessage(state, null));
                }
            });
            // Posted at the end of this call, before the countdown has finished; onFinish then
            // posts 8 or 4 once it runs.
            state = 64;
        } else if ("stop_recording".equals(action)
                || TextUtils.isEmpty(action)) {
            notifier.showNormal();
            if (stopRecording()) {
                // Both strategies have finalised the file when stop returns: its path is reported.
                stateSink.post(new IntEvents.IntMessage(4, recordingStrategy.getOutputPath()));
            } else {
                stateSink.post(new IntEvents.IntMessage(4, null));
                host.showToast(ResourceUtils.getString(R.string.error_common));
            }
            // Stop paths return START_NOT_STICKY, while start, pause, resume and unrecognised
            // actions keep START_STICKY. State stays 0 here, so nothing more is posted below.
            result = Service.START_NOT_STICKY;
        } else if ("pause_recording".equals(action)) {
            if (pauseRecording()) {
                notifier.showPaused();
                state = 16;
            } else {
                host.showToast(ResourceUtils.getString(R.string.error_common));
            }
        } else if ("resume_recording".equals(action)) {
            if (resumeRecording()) {
                notifier.showRecording();
                state = 8;
            } else {
                host.showToast(ResourceUtils.getString(R.string.error_common));
            }
        }
        // A state of 0 means no further message: for example, a failed pause leaves state at 0, so
        // only the toast is shown.
        if (state != 0) {
            stateSink.post(new IntEvents.IntMessage(state));
        }
        return result;
    }

    @Override
    public boolean stopRecording() {
        synchronized (LOCK) {
            return recordingStrategy.stop();
        }
    }

    public boolean startRecording(Intent intent) {
        synchronized (LOCK) {
            return recordingStrategy.start(intent);
        }
    }

    @Override
    public String getOutputPath() {
        return recordingStrategy.getOutputPath();
    }

    public boolean pauseRecording() {
        synchronized (LOCK) {
            return recordingStrategy.pause();
        }
    }

    public boolean resumeRecording() {
        synchronized (LOCK) {
            return recordingStrategy.resume();
        }
    }
}
