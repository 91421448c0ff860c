/*
 * Drives one launch of the app under Robolectric. The launcher activity is set up, then a host
 * loop pops started services and activities and runs them, idling the main looper between rounds.
 * The activities map holds every activity controller in start order and is shared by the loop, the
 * permission step and the window listing. Afterwards the front windows are printed as view trees
 * and rendered together into one PNG.
 */
package com.norvavan.irecordscreen.screenshot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.norvavan.irecordscreen.screenshot.service.controller.ControllerService;
import com.norvavan.irecordscreen.screenshot.ui.main.ProxyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the app the way the launcher does and plays the device's and the person's part and no
 * more: the person grants the overlay permission on the system screen the app opens, the device
 * runs each activity and service the app starts. Then it prints what is on screen (each window's
 * views: class, id, text, bounds) and draws the screen into target/start-screen.png. Not a test
 * (no *Test name): the start command runs it through {@link Start}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartInHost {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keyed by class name in start order, so the first entry is the ProxyActivity launched in
     * start().
     */
    private final Map<String, ActivityController<? extends Activity>> activities = new LinkedHashMap<>();
    /**
     * Only ControllerService ever gets a controller; any other service name is logged and maps to
     * null.
     */
    private final Map<String, ServiceController<? extends android.app.Service>> services = new HashMap<>();

    @Test
    public void start() throws Exception {
        // The same intent the home screen would fire, taken from the package's launcher entry.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launch: " + launcher);
        // setup takes the activity through create, start, post-create, resume and visible, so it
        // is on screen before the loop runs.
        ActivityController<ProxyActivity> proxy = Robolectric.buildActivity(ProxyActivity.class, launcher).setup();
        activities.put(ProxyActivity.class.getName(), proxy);
        runWhatWasStarted();
        settle();

        System.out.println();
        System.out.println("On screen:");
        List<View> windows = windows();
        for (View window : windows) {
            printTree(window, "  ");
        }
        File png = new File("target/start-screen.png").getAbsoluteFile();
        screenshot(windows, png);
        System.out.println();
        System.out.println("Screenshot: " + png);
    }

    /** The device's part: run what the app started, in order, until nothing new is started. */
    private void runWhatWasStarted() throws Exception {
        // Capped at 20 rounds so an app that keeps starting things cannot loop forever; each round
        // handles at most one service and one activity.
        for (int round = 0; round < 20; round++) {
            // Settling first lets work queued in the previous round post its starts before they
            // are read.
            settle();
            Intent service = shadowOf(app).getNextStartedService();
            Intent activity = shadowOf(app).getNextStartedActivity();
            if (service == null && activity == null) {
                return;
            }
            if (service != null) {
                runService(service);
            }
            if (activity != null) {
                runActivity(activity);
            }
        }
    }

    private void runActivity(Intent intent) throws Exception {
        // The overlay settings screen is not an activity of the app, so its request is answered
        // here instead of being started.
        if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(intent.getAction())) {
            // the system's screen covers the app; the person allows drawing over other apps and
            // goes back: the requester gets its result, the screen below comes back
            System.out.println("host: the person grants the overlay permission (" + intent.getData() + ")");
            // Covering the app stops each activity still in front, as a full-screen system screen
            // would.
            for (ActivityController<? extends Activity> c : activities.values()) {
                if (!shadowOf(c.get()).isTaskMovedToBack()) {
                    c.pause().stop();
                }
            }
            ShadowSettings.setCanDrawOverlays(true);
            // The result goes to the first entry, the ProxyActivity; RESULT_CANCELED is what back
            // from a screen returns, so the grant shows only through canDrawOverlays, set just
            // above.
            shadowOf(activities.values().iterator().next().get()).receiveResult(intent, Activity.RESULT_CANCELED, null);
            for (ActivityController<? extends Activity> c : activities.values()) {
                if (!shadowOf(c.get()).isTaskMovedToBack()) {
                    // restart runs onRestart and onStart, then resume brings the screen back, the
                    // order of returning from another screen.
                    c.restart().resume();
                }
            }
            return;
        }
        String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        ActivityController<? extends Activity> running = activities.get(name);
        // An activity already running gets onNewIntent instead of a second instance.
        if (running != null) {
            System.out.println("host: new intent for " + name + " " + intent.getAction());
            running.newIntent(intent);
            return;
        }
        System.out.println("host: start activity " + name + " " + intent.getAction());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        // The map records the new activity for later new intents and for the window listing.
        activities.put(name, Robolectric.buildActivity(cls, intent).setup());
    }

    private void runService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends android.app.Service> running = services.get(name);
        System.out.println("host: start service " + name + " " + intent.getAction());
        if (running == null) {
            // A first start creates the service and delivers start id 1; later starts reuse the
            // controller with start id 2.
            services.put(name, name.equals(ControllerService.class.getName())
                    ? Robolectric.buildService(ControllerService.class, intent).create().startCommand(0, 1)
                    : null);
        } else {
            running.withIntent(intent).startCommand(0, 2);
        }
    }

    /** Lets background loads finish and animations end. */
    private static void settle() throws Exception {
        // 30 rounds give 3 s of simulated looper time for delayed posts and animations, and 0.6 s
        // of real sleep for background threads to post their results.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The windows on screen: overlays, dialogs, and the activities in front (not moved to the back). */
    private List<View> windows() {
        List<View> behind = new ArrayList<>();
        for (ActivityController<? extends Activity> c : activities.values()) {
            // Activities whose task moved to back would otherwise be listed, so their decor views
            // are collected to leave them out.
            if (shadowOf(c.get()).isTaskMovedToBack()) {
                behind.add(c.get().getWindow().getDecorView());
            }
        }
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> shown = new ArrayList<>();
        // The window manager shadow lists each added root view, overlays and dialogs included.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && !behind.contains(v)) {
                shown.add(v);
            }
        }
        return shown;
    }

    private static void printTree(View view, String indent) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        android.util.DisplayMetrics screen = view.getResources().getDisplayMetrics();
        // Skips hidden views and any whose horizontal span lies wholly off screen, with their
        // subtrees: on the 540 px wide screen, a view starting at x = 540 or ending at x = 0 is
        // dropped.
        if (view.getVisibility() != View.VISIBLE || at[0] >= screen.widthPixels || at[0] + view.getWidth() <= 0) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // Ids are printed by resource entry name; an id with no resource entry falls back
                // to its number.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException e) {
                line.append(" #").append(view.getId());
            }
        }
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        // Text wins over content description, so only a TextView with empty text shows its
        // description.
        if (text != null && text.length() > 0) {
            line.append(" \"").append(text).append('"');
        } else if (view.getContentDescription() != null) {
            line.append(" [").append(view.getContentDescription()).append(']');
        }
        if (view instanceof android.widget.Checkable) {
            line.append(((android.widget.Checkable) view).isChecked() ? " (on)" : " (off)");
        }
        // Bounds print as [x,y widthxheight] in pixels, e.g. [0,0 540x960] for a window that fills
        // the screen.
        line.append(" [").append(at[0]).append(',').append(at[1]).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTree(group.getChildAt(i), indent + "  ");
            }
        }
    }

    /** The screen as the device composes it: each window drawn at its place, in the order added. */
    private static void screenshot(List<View> windows, File png) throws Exception {
        android.util.DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        // The configured 360 x 640 dp at hdpi's 1.5 scale gives a 540 x 960 pixel bitmap.
        Bitmap screen = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        canvas.drawColor(Color.BLACK);
        for (View window : windows) {
            int[] at = new int[2];
            window.getLocationOnScreen(at);
            canvas.save();
            // Each window draws in its own coordinates, so the canvas is moved to its screen
            // position and restored before the next; later windows paint over earlier ones.
            canvas.translate(at[0], at[1]);
            window.draw(canvas);
            canvas.restore();
        }
        // Creates target/ if it is absent so the stream can open.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
