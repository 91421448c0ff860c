/*
 * Starts ControllerService with the start action, then drives its floating bubble through the
 * windows that the shadowed WindowManager holds. Menu taps are checked by the intents they start.
 * Event-bus messages are checked by bubble visibility, record-icon level, the time text and
 * preview intents. Further tests cover a timer unregistering while it runs, the exit action, and a
 * drag onto the trash area. windows, bubble and menuButton are public static helpers that look
 * views up again on each call.
 */
package com.norvavan.irecordscreen.screenshot.service.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.TestUtil;
import com.norvavan.irecordscreen.screenshot.core.config.PaperConfigStore;
import com.norvavan.irecordscreen.screenshot.core.config.RecordConfig;
import com.norvavan.irecordscreen.screenshot.event.IntEvents;
import com.norvavan.irecordscreen.screenshot.event.ModeEvents;
import com.norvavan.irecordscreen.screenshot.event.impl.IntEventImpl;
import com.norvavan.irecordscreen.screenshot.event.impl.ModeEventImpl;
import com.norvavan.irecordscreen.screenshot.event.impl.TimerEventImpl;
import com.norvavan.irecordscreen.screenshot.service.recorder.RecorderService;
import com.norvavan.irecordscreen.screenshot.ui.main.ProxyActivity;
import com.norvavan.irecordscreen.screenshot.ui.settings.SettingsActivity;

import jp.co.recruit_lifestyle.android.floatingview.FloatingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The bubble of ControllerService: its menu, the record states and screenshot modes, exit. */
@RunWith(RobolectricTestRunner.class)
public class FloatingControllerTest {

    private Application app;
    private ServiceController<ControllerService> service;

    @Before
    public void startService() {
        app = RuntimeEnvironment.getApplication();
        // Created and started with start id 1; the exit test later sends start id 2 to the same
        // controller.
        service = Robolectric.buildService(ControllerService.class,
                new Intent(app, ControllerService.class).setAction("start")).create().startCommand(0, 1);
    }

    public static List<View> windows() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Copied into a new list, so iteration is unaffected when a click later adds or removes
        // windows.
        return new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews());
    }

    /**
     * The first FloatingView among the windows, or null once the service has removed it.
     */
    public static FloatingView bubble() {
        for (View v : windows()) {
            if (v instanceof FloatingView) {
                return (FloatingView) v;
            }
        }
        return null;
    }

    /** Opens the menu with a tap on the bubble and returns the window of the button showing view id or text. */
    public static View menuButton(int id, String text) {
        // A tap on the bubble's first child opens the menu; its buttons are then found as separate
        // windows.
        bubble().getChildAt(0).performClick();
        for (View v : windows()) {
            // A nonzero id matches a window containing that view; otherwise only the text of the
            // window's first child TextView is compared.
            if (id != 0 && v.findViewById(id) != null) {
                return v;
            }
            TextView label = v instanceof android.view.ViewGroup && ((android.view.ViewGroup) v).getChildAt(0) instanceof TextView
                    ? (TextView) ((android.view.ViewGroup) v).getChildAt(0) : null;
            if (label != null && text != null && text.contentEquals(label.getText())) {
                return v;
            }
        }
        // A missing button fails the calling test at once.
        throw new AssertionError("no menu button " + text);
    }

    private Intent nextActivity() {
        // Each call removes the intent it returns, so it sees only activities started since the
        // previous call.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void menuButtonsSendTheirCommands() throws Exception {
        FloatingView bubble = bubble();
        assertNotNull(bubble);
        assertEquals(View.VISIBLE, bubble.getVisibility());

        // Every menuButton call taps the bubble again to reopen the menu before it searches.
        menuButton(0, "Settings").performClick();
        Intent settings = nextActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("open_settings", settings.getAction());

        menuButton(0, "Gallery").performClick();
        assertEquals("open_gallery", nextActivity().getAction());

        menuButton(R.id.record_iv, null).performClick();
        Intent record = nextActivity();
        assertEquals(ProxyActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("start_recording", record.getAction());

        menuButton(0, "Shot").performClick();
        assertEquals("screenshot", nextActivity().getAction());
        // Taking a screenshot also hides the bubble.
        assertEquals(View.GONE, bubble.getVisibility());

        // while recording, the same button stops the recorder
        new IntEventImpl().post(new IntEvents.IntMessage(8));
        // Draining the looper delivers the posted message to the controller before the button is
        // tapped.
        TestUtil.idle();
        menuButton(R.id.record_iv, null).performClick();
        // While recording, the record button starts a service rather than an activity, so the
        // service queue is read.
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(RecorderService.class.getName(), stop.getComponent().getClassName());
        assertEquals("stop_recording", stop.getAction());
    }

    @Test
    public void followsRecordStatesAndScreenshotModes() throws Exception {
        FloatingView bubble = bubble();
        // Looked up once through the menu; the same ImageView is checked after each later event.
        ImageView recordIcon = (ImageView) menuButton(R.id.record_iv, null).findViewById(R.id.record_iv);
        TextView time = bubble.findViewById(R.id.recording_time_ctrl_tv);

        // recording with the show-control setting off (the default): the bubble hides
        new IntEventImpl().post(new IntEvents.IntMessage(8));
        TestUtil.idle();
        assertEquals(2, recordIcon.getDrawable().getLevel());
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals(View.GONE, bubble.getVisibility());
        assertEquals("00:01", time.getText().toString());

        // with the setting on it stays, and it hides during the countdown (64)
        PaperConfigStore store = new PaperConfigStore();
        RecordConfig config = store.getConfig();
        config.setShowTimer(true);
        store.setConfig(config);
        new IntEventImpl().post(new IntEvents.IntMessage(16));
        TestUtil.idle();
        assertEquals(View.VISIBLE, bubble.getVisibility());
        new IntEventImpl().post(new IntEvents.IntMessage(64));
        TestUtil.idle();
        assertEquals(View.GONE, bubble.getVisibility());

        // stopped with a file: bubble back, record icon back, preview of the video
        new IntEventImpl().post(new IntEvents.IntMessage(4, "/sdcard/iRecorder/a.mp4"));
        TestUtil.idle();
        assertEquals(View.VISIBLE, bubble.getVisibility());
        assertEquals(1, recordIcon.getDrawable().getLevel());
        assertEquals(View.GONE, time.getVisibility());
        // A stopped recording with a path opens a preview whose extras carry the path and
        // preview_type 4096; the screenshot preview below uses 1024.
        Intent preview = nextActivity();
        assertEquals("show_video_preview", preview.getAction());
        assertEquals(4096, preview.getIntExtra("preview_type", 0));
        assertEquals("/sdcard/iRecorder/a.mp4", preview.getStringExtra("data"));

        // screenshot: hidden while the frame is taken, then back with a picture preview
        new ModeEventImpl().post(new ModeEvents.ModeMessage(3));
        TestUtil.idle();
        assertEquals(View.GONE, bubble.getVisibility());
        new ModeEventImpl().post(new ModeEvents.ModeMessage(2, "/sdcard/iRecorder/Screenshot/b.jpg"));
        TestUtil.idle();
        assertEquals(View.VISIBLE, bubble.getVisibility());
        preview = nextActivity();
        assertEquals(1024, preview.getIntExtra("preview_type", 0));
        assertEquals("/sdcard/iRecorder/Screenshot/b.jpg", preview.getStringExtra("data"));
        // a failed capture (no path) opens nothing
        new ModeEventImpl().post(new ModeEvents.ModeMessage(2));
        TestUtil.idle();
        // nextActivity removes what it returns, so null here means the message without a path
        // started nothing.
        assertNull(nextActivity());
    }

    @Test
    public void aTimerUnregisteredWhileRunningTicksNoMore() throws Exception {
        List<Integer> ticks = new ArrayList<>();
        TimerEventImpl timer = new TimerEventImpl();
        // This test object is the registrant key that unregister uses below.
        timer.register(this, ticks::add);
        timer.start();
        TestUtil.idle();
        timer.unregister(this);
        // Two seconds of main-looper time pass after unregister; only the tick from before it may
        // be recorded.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(Arrays.asList(1), ticks);
    }

    @Test
    public void exitFromTheNotificationStopsTheServiceAndSendsTheMainScreenBack() throws Exception {
        // A running SettingsActivity gives the exit action a task to move to the back.
        SettingsActivity main = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The same controller receives a second command, with start id 2.
        service.withIntent(new Intent(app, ControllerService.class).setAction("exit")).startCommand(0, 2);
        TestUtil.idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(bubble());
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    @Test
    public void droppingTheBubbleOnTheTrashStopsTheService() throws Exception {
        FloatingView bubble = bubble();
        WindowManager.LayoutParams p = bubble.getWindowLayoutParams();
        float density = app.getResources().getDisplayMetrics().density;
        android.graphics.Point screen = new android.graphics.Point();
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(screen);
        // The drag begins at the bubble's centre, in screen coordinates taken from its window
        // params.
        float x = p.x + bubble.getWidth() / 2f;
        float y = p.y + bubble.getHeight() / 2f;
        float tx = screen.x / 2f;
        // The target is the horizontal screen centre, (24 + 32) dp above the bottom edge. At
        // density 2 on a screen 1920 pixels high, ty = 1920 - 112 = 1808.
        float ty = screen.y - (24 + 32) * density;
        long t = SystemClock.uptimeMillis();
        bubble.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Two moves, 50 ms apart, carry the finger through the midpoint to the target before it
        // lifts there.
        bubble.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x + tx) / 2, (y + ty) / 2, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, tx, ty, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, tx, ty, 0));
        // Drains the main looper so that work the drop posted runs before the checks.
        TestUtil.idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Once the service has stopped itself, no bubble window is left.
        assertNull(bubble());
    }
}
