/*
 * Drives RecorderService under Robolectric through its intents and checks the int states it posts
 * on the IntEvents channel, its foreground notification, its countdown overlay, its toasts and the
 * .mp4 it writes into a temporary folder. setUp points the recordings directory at that folder,
 * collects every posted state in order and creates the service. The helpers then push intents
 * through that same ServiceController, and lastState reads the newest collected state. The four
 * nested shadows named in @Config decide the consent result, the projection's virtual display, the
 * codec's end of stream and MediaRecorder's failures. The basic-mode tests change the stored
 * config first and then rebuild the service.
 */
package com.norvavan.irecordscreen.screenshot.service.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.TestUtil;
import com.norvavan.irecordscreen.screenshot.core.config.PaperConfigStore;
import com.norvavan.irecordscreen.screenshot.core.config.RecordConfig;
import com.norvavan.irecordscreen.screenshot.event.IntEvents;
import com.norvavan.irecordscreen.screenshot.event.ModeEvents;
import com.norvavan.irecordscreen.screenshot.event.impl.ModeEventImpl;
import com.norvavan.irecordscreen.screenshot.event.impl.IntEventImpl;
import com.norvavan.irecordscreen.screenshot.notification.ServiceNotifier;
import com.norvavan.irecordscreen.screenshot.recorder.RecordMode;
import com.norvavan.irecordscreen.screenshot.recorder.Resolution;
import com.norvavan.irecordscreen.screenshot.ui.main.ProxyActivity;
import com.norvavan.irecordscreen.screenshot.util.FileUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * RecorderService as ProxyActivity starts it after the consent (the normal notification's record
 * button, ProxyActivity and its consent request come first in every recording of the default mode
 * here; the basic mode's are started by command). The device's part: the consent
 * gives a projection whose virtual display the host's DisplayManager makes, the codec's input
 * surface ends its stream when asked (the host's pass-through codec gets no frames from it), and
 * MediaRecorder fails as the device's does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecorderServiceTest.DeviceProjectionManager.class, RecorderServiceTest.DeviceProjection.class,
        RecorderServiceTest.DeviceCodec.class, RecorderServiceTest.DeviceRecorder.class})
public class RecorderServiceTest {
    // A fresh directory for each test, so the single-.mp4 check in startAndCountDown starts from
    // an empty folder and sees only this recording's file.
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    // Every message posted on IntEvents since setUp, oldest first; lastState and the checks that
    // compare one message with the last read its end.
    private final List<IntEvents.IntMessage> states = new ArrayList<>();
    // Replaced by basicMode; command and the tests send each intent through whichever controller
    // is current.
    private ServiceController<RecorderService> service;

    @Before
    public void setUp() {
        // The recordings go into the temporary folder, which is what the stop assertions match the
        // returned path against.
        FileUtils.initDirectories(folder.getRoot().getPath());
        // Registered with this test as the owner; each posted message is appended to states in
        // order of posting.
        new IntEventImpl().register(this, states::add);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // shake() looks up the default accelerometer on the shadow SensorManager, so one has to be
        // added before anything asks for it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // create() runs onCreate only; no state is posted until a command arrives.
        service = Robolectric.buildService(RecorderService.class).create();
    }

    private void command(String action, int resultCode) throws Exception {
        // The service turns result_code into a projection; only RESULT_OK gets one from
        // DeviceProjectionManager, and 0 equals RESULT_CANCELED, so the commands that pass 0 carry
        // no consent.
        Intent intent = new Intent(app, RecorderService.class).setAction(action).putExtra("result_code", resultCode);
        // Each call reaches the same created instance, whose state carries over from the previous
        // command.
        service.withIntent(intent).startCommand(0, 1);
        TestUtil.idle();
    }

    private int lastState() {
        // Throws IndexOutOfBoundsException if nothing has been posted yet, so it is only called
        // after a command.
        return states.get(states.size() - 1).value;
    }

    private View notificationView(boolean expanded) {
        // The notification most recently passed to startForeground, so it reflects the last
        // command the service handled.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // Inflates the big or the small RemoteViews into a throwaway parent so their buttons can
        // be found and clicked.
        return (expanded ? notification.bigContentView : notification.contentView).apply(app, new FrameLayout(app));
    }

    private TextView countdownText() {
        WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The countdown overlay is taken to be the last view added through the WindowManager;
        // time_lapse_tv inside it holds the digit.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
        return (TextView) views.get(views.size() - 1).findViewById(R.id.time_lapse_tv);
    }

    /** The text of the last toast: Toasty's is its view, ToastCompat's a plain toast's. */
    private String latestToast() {
        View view = ShadowToast.getLatestToast().getView();
        return view instanceof TextView ? ((TextView) view).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    private void shake() throws Exception {
        // ShakeDetector counts one shake per half second of the wall clock
        Thread.sleep(600);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The event carries 30 on the x axis and 0 on the other two.
        SensorEvent event = SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{30f, 0f, 0f}).build();
        // Delivers the event to every listener registered with the shadow SensorManager.
        shadowOf(sensors).sendSensorEventToListeners(event);
        TestUtil.idle();
    }

    /** The notification's record button, ProxyActivity's consent (request 8), then the countdown. */
    private void startAndCountDown() throws Exception {
        // the normal notification, as the floating controller's service shows it
        Notification normal = new ServiceNotifier(service.get()).buildNormalNotification();
        // The record button's pending intent starts ProxyActivity, which the shadow application
        // records as the next started activity.
        normal.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.record_bt).performClick();
        Intent record = shadowOf(app).getNextStartedActivity();
        assertEquals(ProxyActivity.class.getName(), record.getComponent().getClassName());
        // setup() takes ProxyActivity through create, start and resume, after which its consent
        // request is pending.
        ActivityController<ProxyActivity> proxy = Robolectric.buildActivity(ProxyActivity.class, record).setup();
        ShadowActivity.IntentForResult consent = shadowOf(proxy.get()).getNextStartedActivityForResult();
        assertEquals(8, consent.requestCode);
        // Grants consent: RESULT_OK makes DeviceProjectionManager return a projection, and the
        // token extra shows whether ProxyActivity forwards the consent data to the service.
        shadowOf(proxy.get()).receiveResult(consent.intent, Activity.RESULT_OK, new Intent().putExtra("token", 7));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("start_recording", start.getAction());
        assertEquals(Activity.RESULT_OK, start.getIntExtra("result_code", 0));
        assertEquals(7, start.getIntExtra("token", 0));
        // Robolectric only records the started service, so the intent is delivered to the
        // controller by hand.
        service.withIntent(start).startCommand(0, 1);
        TestUtil.idle();
        // 64 is posted as soon as start_recording is handled, before any countdown tick.
        assertEquals(64, lastState());
        TextView countdown = countdownText();
        // Each one-second pass of the main looper moves the overlay one digit down, 3 to 2 to 1,
        // and the overlay must stay attached throughout.
        for (String shown : new String[]{"3", "2", "1"}) {
            assertTrue(countdown.isAttachedToWindow());
            assertEquals(shown, countdown.getText().toString());
            ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        }
        TestUtil.idle();
        // After the third second the overlay is detached and recording begins.
        assertFalse(countdown.isAttachedToWindow());
        // the microphone's first samples reach the new file (so both encoders' threads run)
        TestUtil.waitFor(() -> {
            File[] files = folder.getRoot().listFiles((dir, name) -> name.endsWith(".mp4"));
            // Exactly one .mp4, with data in it.
            return files.length == 1 && files[0].length() > 0;
        });
    }

    @Test
    public void recordsPausesResumesAndStopsIntoANewFile() throws Exception {
        startAndCountDown();
        // 8 follows the countdown; the expanded notification then shows pause and has no record
        // button.
        assertEquals(8, lastState());
        View recording = notificationView(true);
        assertEquals(View.VISIBLE, recording.findViewById(R.id.pause_bt).getVisibility());
        assertNull(recording.findViewById(R.id.record_bt));

        // the notification's pause button starts this service with pause_recording
        recording.findViewById(R.id.pause_bt).performClick();
        Intent pause = shadowOf(app).getNextStartedService();
        assertEquals("pause_recording", pause.getAction());
        // A second command, startId 2, to the already running service.
        service.withIntent(pause).startCommand(0, 2);
        TestUtil.idle();
        // The pause posts 16, and the small notification swaps its pause button for resume.
        assertEquals(16, lastState());
        assertTrue(notificationView(false).findViewById(R.id.resume_bt) != null);

        // Resume posts 8 again and brings back the pause button.
        command("resume_recording", 0);
        assertEquals(8, lastState());
        assertTrue(notificationView(false).findViewById(R.id.pause_bt) != null);

        command("stop_recording", 0);
        IntEvents.IntMessage stopped = states.get(states.size() - 1);
        // A stop posts 4 with the written file's absolute path as the text, a name of digit groups
        // under the folder set in setUp.
        assertEquals(4, stopped.value);
        assertTrue(stopped.text, stopped.text.matches(
                folder.getRoot().getPath() + "/\\d{4}_\\d\\d_\\d\\d_\\d\\d_\\d\\d_\\d\\d\\.mp4"));
        // The file is not empty, since the microphone samples reached it before the countdown
        // check returned.
        assertTrue(new File(stopped.text).length() > 0);

        // back to the normal notification
        View normal = notificationView(true);
        // The normal notification is back: no stop button, and record is visible again.
        assertNull(normal.findViewById(R.id.stop_bt));
        assertEquals(View.VISIBLE, normal.findViewById(R.id.record_bt).getVisibility());
    }

    @Test
    public void withoutAProjectionTheStartFailsAndPauseAndStopReportErrors() throws Exception {
        // RESULT_CANCELED gets no projection from DeviceProjectionManager, so the start cannot
        // begin.
        command("start_recording", Activity.RESULT_CANCELED);
        // Four seconds of main looper time cover the three one-second ticks a countdown would
        // take, so the outcome is settled before it is read.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        TestUtil.idle();
        // The failed start ends in 4 and shows the common error toast.
        assertEquals(4, lastState());
        assertEquals(app.getString(R.string.error_common), latestToast());

        // Kept to show that the pause posts nothing at all.
        int count = states.size();
        // Clearing the toasts means latestToast can only find one shown by the next command; with
        // none it would fail on a null toast.
        ShadowToast.reset();
        command("pause_recording", 0);
        assertEquals(count, states.size());
        assertEquals(app.getString(R.string.error_common), latestToast());

        // a stop with nothing recording reports an idle state without a file
        ShadowToast.reset();
        command("stop_recording", 0);
        assertEquals(4, lastState());
        // This stop message carries no path, because no file was written.
        assertNull(states.get(states.size() - 1).text);
        assertEquals(app.getString(R.string.error_common), latestToast());
    }

    @Test
    public void shakeStopsTheRecordingOnlyWithTheSettingOn() throws Exception {
        startAndCountDown();
        // Shake is off in the default config, so the recording goes on in state 8 and its stop
        // button remains.
        shake();
        assertEquals(8, lastState());
        assertTrue(notificationView(false).findViewById(R.id.stop_bt) != null);

        // Turns shake on in the stored config while the service keeps running; the next shake
        // shows that the running service reads the new value.
        PaperConfigStore store = new PaperConfigStore();
        RecordConfig config = store.getConfig();
        config.setShakeEnabled(true);
        store.setConfig(config);
        // This shake comes at least 600 ms after the first and now stops the recording, posting 4
        // with a file that has data.
        shake();
        IntEvents.IntMessage stopped = states.get(states.size() - 1);
        assertEquals(4, stopped.value);
        assertTrue(new File(stopped.text).length() > 0);
        assertTrue(notificationView(false).findViewById(R.id.record_bt) != null);

        // once stopped, a shake has nothing to stop
        shake();
        // The last message is still the stop's, so the extra shake posted nothing.
        assertEquals(stopped, states.get(states.size() - 1));
        assertEquals(app.getString(R.string.error_common), latestToast());
    }

    @Test
    public void aScreenshotWhileRecordingIsAnsweredOnTheModeChannel() throws Exception {
        List<ModeEvents.ModeMessage> answers = new ArrayList<>();
        // A separate ModeEventImpl carries the request and the answer; only onScreenshotFinished
        // records anything.
        ModeEvents modes = new ModeEventImpl();
        modes.register(this, new ModeEvents.ModeListener() {
            @Override
            public void onCaptureStarted() {
            }

            @Override
            public void onScreenshotFinished(ModeEvents.ModeMessage message) {
                answers.add(message);
            }

            @Override
            public void onScreenshotRequested() {
            }
        });
        startAndCountDown();
        // ScreenshotController, in state 8, asks with ModeMessage(3); the host's display draws no
        // frame, so after the wait the answer is "no picture"
        modes.post(new ModeEvents.ModeMessage(3));
        TestUtil.idle();
        // No answer right after the request; it arrives only after a wait on the main looper.
        assertTrue(answers.isEmpty());
        // Two seconds of main looper time let that wait run out.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        TestUtil.idle();
        assertEquals(1, answers.size());
        assertNull(answers.get(0).text);
        // The recording still stops normally after the screenshot request.
        command("stop_recording", 0);
        assertEquals(4, lastState());
    }

    /** The basic mode (MediaRecorder) at the given resolution, in a service made after it is chosen. */
    private void basicMode(Resolution resolution) {
        // Reads the stored config, changes the mode and resolution, and writes it back.
        PaperConfigStore store = new PaperConfigStore();
        RecordConfig config = store.getConfig();
        config.setMode(RecordMode.BASIC);
        config.setResolution(resolution);
        store.setConfig(config);
        // The old service is destroyed before a new one is created, so the new one starts from the
        // basic-mode config.
        service.destroy();
        service = Robolectric.buildService(RecorderService.class).create();
    }

    private void startBasic() throws Exception {
        // RESULT_OK yields a projection; in basic mode the command is sent directly, without
        // ProxyActivity.
        command("start_recording", Activity.RESULT_OK);
        // Four seconds of main looper time cover the three-second countdown.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        TestUtil.idle();
    }

    @Test
    public void aBasicRecordingStoppedBeforeAnyDataEndsWithoutAFileAndTheNextOneStarts() throws Exception {
        basicMode(Resolution._720P);
        startBasic();
        // DeviceRecorder lets a 720P start through, so the recording reaches 8.
        assertEquals(8, lastState());
        ShadowToast.reset();
        // DeviceRecorder.stop always throws, so this stop ends in 4 with no path and the error
        // toast.
        command("stop_recording", 0);
        assertEquals(4, lastState());
        assertNull(states.get(states.size() - 1).text);
        assertEquals(app.getString(R.string.error_common), latestToast());
        // That stop left DeviceRecorder failed, and setVideoSource throws until reset; reaching 8
        // again shows the service reset its recorder after the failed stop.
        startBasic();
        assertEquals(8, lastState());
    }

    @Test
    public void aBasicStartTheEncoderRefusesLeavesTheRecorderReadyForTheNext() throws Exception {
        basicMode(Resolution._1080P);
        // DeviceRecorder's start throws for this resolution, since the test relies on its height
        // exceeding 1280.
        startBasic();
        // The refused start ends in 4 with the error toast.
        assertEquals(4, lastState());
        assertEquals(app.getString(R.string.error_common), latestToast());
        PaperConfigStore store = new PaperConfigStore();
        RecordConfig config = store.getConfig();
        config.setResolution(Resolution._720P);
        store.setConfig(config);
        // Reaching 8 at 720P means the recorder was reset after the refused start, because that
        // start had set failed.
        startBasic();
        assertEquals(8, lastState());
    }

    /**
     * The device's MediaRecorder: its encoder takes sizes up to 720p (start fails above), a stop
     * before any data came fails (the host's surface carries no frames, so every stop here), and
     * after a failure a new source is refused until reset.
     */
    @Implements(MediaRecorder.class)
    public static class DeviceRecorder extends ShadowMediaRecorder {
        /**
         * Set by a refused start or by any stop and cleared only by reset; while it is set,
         * setVideoSource throws.
         */
        private boolean failed;

        @Implementation
        @Override
        protected void setVideoSource(int source) {
            if (failed) {
                throw new IllegalStateException();
            }
            super.setVideoSource(source);
        }

        @Implementation
        @Override
        protected void start() {
            // Heights up to 1280 start: the 720P tests reach 8 and the 1080P one is refused.
            failed = getVideoHeight() > 1280;
            if (failed) {
                throw new RuntimeException("start failed.");
            }
            super.start();
        }

        @Implementation
        @Override
        protected void stop() {
            // Every stop fails, because the host's surface delivers no frames; failed is set
            // before the throw so the next setVideoSource is refused until reset.
            failed = true;
            throw new RuntimeException("stop failed.");
        }

        @Implementation
        @Override
        protected void reset() {
            // Clears failed, so the recorder accepts a new source again.
            failed = false;
            super.reset();
        }
    }

    /** The consent's result: RESULT_OK gives a projection, anything else none. */
    @Implements(MediaProjectionManager.class)
    public static class DeviceProjectionManager {
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent data) {
            // Any result other than RESULT_OK gives null, which is what the cancelled-consent test
            // drives.
            if (resultCode != Activity.RESULT_OK) {
                return null;
            }
            // IMediaProjection is implemented by a dynamic proxy whose boolean methods return
            // true, whose int methods return 0 and whose others return null.
            IMediaProjection impl = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                    new Class<?>[]{IMediaProjection.class},
                    (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.TRUE
                            : method.getReturnType() == int.class ? 0 : null);
            return new MediaProjection(RuntimeEnvironment.getApplication(), impl);
        }
    }

    /** A projection's display is a virtual display of the device's DisplayManager. */
    @Implements(MediaProjection.class)
    public static class DeviceProjection {
        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                                                      Surface surface, VirtualDisplay.Callback callback,
                                                      Handler handler) {
            DisplayManager displays = RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class);
            // Passes flags after the surface, as DisplayManager's signature orders them, so the
            // display is bound to the surface the service gives.
            return displays.createVirtualDisplay(name, width, height, dpi, surface, flags, callback, handler);
        }
    }

    /** The input surface ends its stream as the device's codec does. */
    @Implements(MediaCodec.class)
    public static class DeviceCodec extends ShadowMediaCodec {
        /**
         * The MediaCodec being shadowed, so its real buffer methods can be called.
         */
        @RealObject
        private MediaCodec codec;

        @Implementation
        protected void signalEndOfInputStream() {
            // Waits with no time limit (-1) for a free input buffer and queues it empty with the
            // end-of-stream flag, so the encoder's output reaches the end of the stream.
            codec.queueInputBuffer(codec.dequeueInputBuffer(-1), 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
    }
}
