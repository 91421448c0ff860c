/*
 * Exercises ProxyActivity's three routes: the launcher start with its overlay-permission request,
 * a screenshot taken from the floating bubble of ControllerService, and the preview dialog's open,
 * share, delete and close. @Config installs RecorderServiceTest's DeviceProjectionManager together
 * with the DeviceProjection and DeviceFrame shadows below, for every test. Together they make the
 * projection's virtual display produce two frames and make each frame's one plane a uniform grey
 * buffer, which the app saves as a JPEG. DeviceProjection.size is static and is reset in setUp, so
 * a null value means no capture has started in the current test.
 */
package com.norvavan.irecordscreen.screenshot.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.view.Surface;
import android.view.View;

import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.TestUtil;
import com.norvavan.irecordscreen.screenshot.service.controller.ControllerService;
import com.norvavan.irecordscreen.screenshot.service.controller.FloatingControllerTest;
import com.norvavan.irecordscreen.screenshot.service.recorder.RecorderServiceTest;
import com.norvavan.irecordscreen.screenshot.ui.player.ImageActivity;
import com.norvavan.irecordscreen.screenshot.ui.player.VideoPlayerActivity;
import com.norvavan.irecordscreen.screenshot.ui.settings.SettingsActivity;
import com.norvavan.irecordscreen.screenshot.ui.editor.EditorFixtures;
import com.norvavan.irecordscreen.screenshot.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;

/** ProxyActivity: the launcher's start, a screenshot through the bubble, the preview. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecorderServiceTest.DeviceProjectionManager.class, LauncherTest.DeviceProjection.class,
        LauncherTest.DeviceFrame.class})
public class LauncherTest {

    private Application app;

    @Before
    public void setUp() {
        // Clears the static size left over from an earlier test.
        DeviceProjection.size = null;
        app = RuntimeEnvironment.getApplication();
        // Creates the app folders, so the screenshot and root folders used by the fixtures and
        // asserted on below exist.
        FileUtils.initDirectories(FileUtils.appDir);
    }

    private static String component(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void launcherAsksForTheOverlayThenStartsTheBubbleAndOpensTheMainScreen() throws Exception {
        // With the overlay denied, the launcher must ask for it before starting any service.
        ShadowSettings.setCanDrawOverlays(false);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The package's launch entry resolves to ProxyActivity.
        assertEquals(ProxyActivity.class.getName(), component(launcher));
        ProxyActivity proxy = Robolectric.buildActivity(ProxyActivity.class, launcher).setup().get();
        ShadowActivity shadow = shadowOf(proxy);

        // the main screen opens, and the overlay permission is asked for (request 4); no service yet
        assertEquals(SettingsActivity.class.getName(), component(shadow.getNextStartedActivityForResult().intent));
        ShadowActivity.IntentForResult ask = shadow.getNextStartedActivityForResult();
        assertEquals(4, ask.requestCode);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
        assertEquals("package:" + app.getPackageName(), ask.intent.getDataString());
        assertNull(shadowOf(app).getNextStartedService());

        // the person grants it and comes back
        ShadowSettings.setCanDrawOverlays(true);
        // The result comes back as RESULT_CANCELED and the service still starts, so the start
        // follows the permission now granted rather than the result code.
        shadow.receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ControllerService.class.getName(), component(service));
        assertEquals("start", service.getAction());
        assertTrue(shadow.isTaskMovedToBack());
    }

    /**
     * The bubble's screenshot button: consent (request 16), ModeMessage(3) hides the bubble, 200 ms
     * later the projection's virtual display at the screen's size gives frames, the second one is
     * saved as a JPEG in the Screenshot folder, ModeMessage(2, path) brings the bubble back and
     * opens the picture's preview.
     */
    @Test
    public void screenshotThroughTheBubbleEndsInAPreview() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // Starting ControllerService with the "start" action puts up the bubble that
        // FloatingControllerTest.bubble() finds.
        Robolectric.buildService(ControllerService.class,
                new Intent(app, ControllerService.class).setAction("start")).create().startCommand(0, 1);
        View bubble = FloatingControllerTest.bubble();
        // The "Shot" button starts ProxyActivity with the "screenshot" action and hides the bubble
        // at once.
        FloatingControllerTest.menuButton(0, "Shot").performClick();
        Intent screenshot = shadowOf(app).getNextStartedActivity();
        assertEquals("screenshot", screenshot.getAction());
        assertEquals(View.GONE, bubble.getVisibility());
        ProxyActivity proxy = Robolectric.buildActivity(ProxyActivity.class, screenshot).setup().get();

        // refused: a warning, the bubble comes back, nothing is captured
        ShadowActivity.IntentForResult consent = shadowOf(proxy).getNextStartedActivityForResult();
        // Screen-capture consent is asked for with request code 16.
        assertEquals(16, consent.requestCode);
        shadowOf(proxy).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        TestUtil.idle();
        assertEquals(1, org.robolectric.shadows.ShadowToast.shownToastCount());
        assertEquals(View.VISIBLE, bubble.getVisibility());
        // Size still null: createVirtualDisplay was never reached, so nothing was captured.
        assertNull(DeviceProjection.size);

        // allowed: the bubble hides, and 200 ms later the screen's capture starts
        proxy.onNewIntent(screenshot);
        consent = shadowOf(proxy).getNextStartedActivityForResult();
        shadowOf(proxy).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
        TestUtil.idle();
        assertEquals(View.GONE, bubble.getVisibility());
        // Right after consent there is still no virtual display; the capture waits for the 200 ms
        // advanced on the main looper next.
        assertNull(DeviceProjection.size);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        android.graphics.Point screen = new android.graphics.Point();
        proxy.getWindowManager().getDefaultDisplay().getRealSize(screen);
        // The virtual display is requested at the display's real size.
        assertEquals(screen, DeviceProjection.size);
        assertTrue(shadowOf(proxy).isTaskMovedToBack());

        Intent preview = null;
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the two consent screens
        }
        // Polls up to 300 rounds, each advancing the main looper by 20 ms and sleeping 10 ms of
        // real time, until the preview intent appears. If none comes, preview stays null and the
        // next assertion fails.
        for (int i = 0; i < 300 && (preview = shadowOf(app).getNextStartedActivity()) == null; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertEquals("show_video_preview", preview.getAction());
        // The picture's preview carries type 1024, and its dialog hides the play button; the video
        // preview further down uses 4096 and shows it.
        assertEquals(1024, preview.getIntExtra("preview_type", 0));
        File shot = new File(preview.getStringExtra("data"));
        assertEquals(new File(FileUtils.getScreenshotDir()), shot.getParentFile());
        assertTrue(shot.getName().endsWith(".jpg") && shot.length() > 0);
        assertEquals(View.VISIBLE, bubble.getVisibility());
        // Handing the preview intent back to the proxy shows the dialog.
        proxy.onNewIntent(preview);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.play_bt).getVisibility());
    }

    // Sends a show_video_preview intent to the already created proxy and returns the dialog that
    // shows.
    private Dialog preview(ActivityController<ProxyActivity> proxy, File file, int type) {
        proxy.newIntent(new Intent(app, ProxyActivity.class).setAction("show_video_preview")
                .putExtra("data", file.getPath()).putExtra("preview_type", type));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void previewOpensSharesDeletesAndCloses() throws Exception {
        // The picture goes into the screenshot folder and the one-second video into the root
        // folder.
        File picture = EditorFixtures.picture(new File(FileUtils.getScreenshotDir()), "shot.jpg");
        File video = new File(EditorFixtures.video(new File(FileUtils.getRootDir()), "clip.mp4", 320, 240, 1).path);
        // The play_video action hands video_url on to VideoPlayerActivity unchanged.
        ActivityController<ProxyActivity> proxy = Robolectric.buildActivity(ProxyActivity.class,
                new Intent(app, ProxyActivity.class).setAction("play_video").putExtra("video_url", video.getPath())).setup();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), component(play));
        assertEquals(video.getPath(), play.getStringExtra("video_url"));

        Dialog dialog = preview(proxy, picture, 1024);
        dialog.findViewById(R.id.video_thumb_iv).performClick();
        TestUtil.idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), component(open));
        assertEquals(picture.getPath(), open.getStringExtra("data"));
        dialog.findViewById(R.id.share).performClick();
        TestUtil.idle();
        // Share starts a chooser; the intent inside EXTRA_INTENT carries the file's Uri as
        // EXTRA_STREAM.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertEquals(Uri.fromFile(picture), share.getParcelableExtra(Intent.EXTRA_STREAM));
        dialog.findViewById(R.id.delete).performClick();
        TestUtil.idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestUtil.idle();
        assertFalse(picture.exists());
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(proxy.get()).isTaskMovedToBack());

        dialog = preview(proxy, video, 4096);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.play_bt).getVisibility());
        dialog.findViewById(R.id.play_bt).performClick();
        TestUtil.idle();
        assertEquals(video.getPath(), shadowOf(app).getNextStartedActivity().getStringExtra("video_url"));
        dialog.findViewById(R.id.share).performClick();
        TestUtil.idle();
        assertEquals("video/*", ((Intent) shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // Close dismisses the dialog and leaves the file in place.
        dialog.findViewById(R.id.close).performClick();
        TestUtil.idle();
        assertFalse(dialog.isShowing());
        assertTrue(video.exists());
    }

    /**
     * A projection's display is a virtual display of the device's DisplayManager; the device
     * composes the screen into its surface: two frames 16 ms apart (Robolectric's reader, unlike
     * the device's, would still call the listener for frames queued when the app closes it).
     */
    @Implements(MediaProjection.class)
    public static class DeviceProjection {
        /**
         * Holds the width and height of the last virtual display requested, or null after setUp.
         */
        static android.graphics.Point size;

        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                                                      final Surface surface, VirtualDisplay.Callback callback,
                                                      Handler handler) {
            size = new android.graphics.Point(width, height);
            DisplayManager displays = RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class);
            final Handler main = new Handler(android.os.Looper.getMainLooper());
            // Pushes two frames into the surface on the main looper, 16 ms apart. Each round locks
            // and posts the canvas, and the counter stops the repost after the second frame.
            main.post(new Runnable() {
                int frames;

                @Override
                public void run() {
                    surface.unlockCanvasAndPost(surface.lockCanvas(null));
                    if (++frames < 2) {
                        main.postDelayed(this, 16);
                    }
                }
            });
            // The display itself still comes from the application's DisplayManager, with the same
            // name, size, dpi, surface, flags, callback and handler.
            return displays.createVirtualDisplay(name, width, height, dpi, surface, flags, callback, handler);
        }
    }

    /** A composed frame as the reader hands it out: one RGBA plane, the screen an even grey. */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class DeviceFrame extends org.robolectric.shadows.ShadowImageReader.ShadowSurfaceImage {
        @org.robolectric.annotation.RealObject
        private android.media.Image image;

        @Implementation
        protected Object nativeCreatePlanes(int numPlanes, int readerFormat, long readerUsage) throws Exception {
            int width = image.getWidth();
            // Four bytes per pixel, all 0x80, for an even grey. rewind() puts the position back at
            // 0 so the reader sees the whole buffer.
            java.nio.ByteBuffer pixels = java.nio.ByteBuffer.allocateDirect(width * image.getHeight() * 4);
            while (pixels.hasRemaining()) {
                pixels.put((byte) 0x80);
            }
            pixels.rewind();
            // SurfacePlane is a private inner class, so it is built by reflection with the image
            // as outer instance, a row stride of width * 4, a pixel stride of 4 and the buffer,
            // and returned as a one-element array.
            Class<?> planeType = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane", true,
                    image.getClass().getClassLoader());
            java.lang.reflect.Constructor<?> plane = planeType.getDeclaredConstructor(image.getClass(), int.class,
                    int.class, java.nio.ByteBuffer.class);
            plane.setAccessible(true);
            Object planes = java.lang.reflect.Array.newInstance(planeType, 1);
            java.lang.reflect.Array.set(planes, 0, plane.newInstance(image, width * 4, 4, pixels));
            return planes;
        }
    }
}
