/*
 * Turns action intents into screen-capture permission requests, service starts, a preview or video
 * playback, and turns the returning permission results into a recording service start or a
 * one-shot screenshot. handleIntent asks for MediaProjection permission with request code 8 or 16,
 * and handleActivityResult matches those codes; code 4 belongs to the overlay permission screen
 * that startControllerService may open. A screenshot creates a VirtualDisplay of the real screen
 * size backed by an ImageReader, encodes one frame to JPEG on an io thread, posts the path on
 * eventBus and then releases the display, projection and reader. lastState is fed by statusTracker
 * and lets a screenshot request skip the permission prompt.
 */
package com.norvavan.irecordscreen.screenshot.ui.main;

import timber.log.Timber;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.event.IntEvents;
import com.norvavan.irecordscreen.screenshot.event.ModeEvents;
import com.norvavan.irecordscreen.screenshot.event.impl.IntEventImpl;
import com.norvavan.irecordscreen.screenshot.event.impl.ModeEventImpl;
import com.norvavan.irecordscreen.screenshot.service.controller.ControllerService;
import com.norvavan.irecordscreen.screenshot.service.recorder.RecorderService;
import com.norvavan.irecordscreen.screenshot.ui.player.VideoPlayerActivity;
import com.norvavan.irecordscreen.screenshot.ui.settings.SettingsActivity;
import com.norvavan.irecordscreen.screenshot.util.AppUtils;
import com.norvavan.irecordscreen.screenshot.util.FileUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

public class ScreenshotController implements ProxyController {

    private Activity activity;

    private ProxyHost host;

    private MediaProjectionManager projectionManager;

    private List<Disposable> disposables;

    private ModeEvents eventBus;

    private IntEvents statusTracker;

    /**
     * Last value received from statusTracker, or -1 until the first message arrives; handleIntent
     * compares it with 8 to decide whether a screenshot needs a new permission prompt.
     */
    private int lastState = -1;

    /**
     * Set to true by the early image callbacks and reset to false when a capture ends, whether it
     * succeeded or failed.
     */
    private boolean capturing = false;

    public ScreenshotController(final ProxyHost proxyHost) {
        host = proxyHost;
        activity = host.getActivity();
        projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        disposables = new ArrayList<>();
        eventBus = new ModeEventImpl();
        statusTracker = new IntEventImpl();
        // The listener is registered with this controller as its key, and destroy passes the same
        // object to unregister.
        statusTracker.register(this, new IntEvents.IntListener() {
            @Override
            public void onMessage(IntEvents.IntMessage intMessage) {
                lastState = intMessage.value;
            }
        });
    }

    /**
     * Reads the newest frame from the reader, writes it as a JPEG in the screenshot directory and
     * emits the file path; the callable runs on whichever scheduler subscribes to it. An empty
     * string is emitted when no frame is available, when the plane buffer is null, or when any
     * step throws, so these cases still reach the subscriber as a value.
     */
    private Single<String> captureImageAsync(final ImageReader imageReader,
                                               final DisplayMetrics displayMetrics) {
        return Single.fromCallable(
                new Callable<String>() {
                    @Override
                    public String call() {
                        String imagePath = "";
                        FileOutputStream fos = null;

                        Bitmap bitmap = null;
                        Image image = null;
                        try {
                            image = imageReader.acquireLatestImage();
                            Timber.i("Image = null: " + (image == null));
                            if (image != null) {
                                Image.Plane[] planes = image.getPlanes();
                                // Only the first plane is read, because RGBA_8888 images hold all
                                // four channels interleaved in a single plane.
                                if (planes[0].getBuffer() == null) {
                                    return "";
                                }
                                int width = image.getWidth();
                                int height = image.getHeight();
                                int pixelStride = planes[0].getPixelStride();
                                int rowStride = planes[0].getRowStride();
                                // The row stride can exceed pixelStride * width when the buffer
                                // pads each row; for example, width 1080, pixelStride 4 and
                                // rowStride 4352 give rowPadding 4352 - 4320 = 32 bytes.
                                int rowPadding = rowStride - pixelStride * width;

                                // create bitmap
                                bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
                                // The bitmap was widened by rowPadding / pixelStride pixels (32 /
                                // 4 = 8, so 1088 wide), which makes its row size equal the
                                // buffer's row stride so the rows copy without skew.
                                bitmap.copyPixelsFromBuffer(planes[0].getBuffer());

                                // write bitmap to a file
                                Bitmap cropped = Bitmap.createBitmap(bitmap, 0, 0, width, height);
                                imagePath = FileUtils.getScreenshotDir() + "/"
                                        + FileUtils.createFileName(".jpg");
                                // Creating the stream throws if the file cannot be created, and
                                // the catch below then returns an empty path.
                                fos = new FileOutputStream(imagePath);
                                // The cropped copy keeps only columns 0 to width, which drops the
                                // padding before compression at quality 100.
                                cropped.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                Timber.i("Capture finished");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Timber.e(e, "Capture failed");
                            // Returning an empty string instead of rethrowing means the
                            // subscriber's success consumer runs, not its error consumer.
                            return "";
                        } finally {
                            // finally also runs on the early returns, so the stream, the padded
                            // bitmap and the image are released on every path.
                            if (image != null) {
                                image.close();
                            }
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException ioe) {
                                    ioe.printStackTrace();
                                }
                            }
                            if (bitmap != null) {
                                bitmap.recycle();
                            }
                        }
                        return imagePath;
                    }
                });
    }

    /**
     * Passes the permission result to RecorderService as the result code extra, plus all extras
     * copied from the returned intent.
     */
    private void startRecordingService(int resultCode, Intent intent) {
        Intent recorder = new Intent(activity, RecorderService.class);
        recorder.setAction("start_recording");
        recorder.putExtra("result_code", resultCode);
        recorder.putExtras(intent);
        activity.startService(recorder);
    }

    /**
     * Starts ControllerService and sends the task to the background once drawing overlays is
     * allowed. The lint suppression covers Settings.canDrawOverlays, an API 23 call reached only
     * behind the version check.
     */
    @SuppressLint("NewApi")
    private void startControllerService() {
        // Start controller button
        Intent serviceIntent = new Intent(activity, ControllerService.class);
        serviceIntent.setAction("start");
        // Up to API 22 the overlay permission is granted at install, so no runtime check is made.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            activity.startService(serviceIntent);
            activity.moveTaskToBack(false);
        } else {
            // System draw permission
            if (Settings.canDrawOverlays(activity)) {
                activity.startService(serviceIntent);
                activity.moveTaskToBack(false);
            } else {
                // No permission
                Timber.e("No draw overlay permission");
                Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + activity.getPackageName()));
                // Request code 4 brings the result back to handleActivityResult, which calls this
                // method again and so re-checks the permission.
                activity.startActivityForResult(permissionIntent, 4);
            }
        }
    }

    /**
     * Builds a single-shot capture pipeline from the permission result: a MediaProjection feeds a
     * VirtualDisplay sized to the real screen, and the display's frames land in an ImageReader.
     * Everything is torn down inside the listener once a frame has been processed.
     */
    private void startScreenshotCapture(final int resultCode, final Intent data) {
        final Context context = host.getActivity();
        final MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        final MediaProjection projection = mediaProjectionManager.getMediaProjection(resultCode, data);

        // With no projection, nothing is created and nothing is posted on eventBus.
        if (projection == null) {
            return;
        }
        // default density
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics and getRealSize include system decoration areas, so the capture covers
        // the full physical screen rather than the app window.
        windowManager.getDefaultDisplay().getRealMetrics(metrics);

        // default device size
        Point point = new Point();
        windowManager.getDefaultDisplay().getRealSize(point);

        final int width = point.x;
        final int height = point.y;
        // acquireLatestImage needs maxImages of at least 2 to be able to skip stale frames.
        final ImageReader imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        // The display renders into the reader's surface at the real size and density, so each
        // frame it produces raises onImageAvailable.
        final VirtualDisplay virtualDisplay = projection.createVirtualDisplay("virtual_display_screenshot",
                width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY,
                imageReader.getSurface(), null, null);

        // Posted before the listener is attached, so subscribers hear of the capture before any
        // frame is handled.
        eventBus.post(new ModeEvents.ModeMessage(1));

        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            // The counter belongs to this listener instance, so it restarts at 1 for every
            // capture.
            private AtomicInteger counter = new AtomicInteger(1);

            @Override
            public void onImageAvailable(final ImageReader imageReader) {
                Timber.i("onImageAvailable");
                // Why need to wait 2 onImageAvailable() callback events to get image?
                int capture = counter.getAndIncrement();
                // Only callback 2 encodes a frame; callback 1 and callbacks from 3 on take the
                // latest image and close it. For example, callbacks 1, 2 and 3 discard, capture
                // and discard.
                if (capture == 2) {
                    Disposable disposable = captureImageAsync(imageReader, metrics)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<String>() {
                                @Override
                                public void accept(String imagePath) {
                                    // The path may be empty when captureImageAsync found no usable
                                    // frame or failed, and it is posted as it is.
                                    eventBus.post(new ModeEvents.ModeMessage(2, imagePath));

                                    // end capture
                                    capturing = false;
                                    // Both paths release resources in the same order: display,
                                    // then projection, then reader.
                                    virtualDisplay.release();
                                    projection.stop();
                                    imageReader.close();
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                    // The error path posts the same mode without a path.
                                    eventBus.post(new ModeEvents.ModeMessage(2));

                                    // end capture
                                    capturing = false;
                                    virtualDisplay.release();
                                    projection.stop();
                                    imageReader.close();
                                }
                            });
                    // Kept so that destroy can dispose of a capture that is still in flight.
                    disposables.add(disposable);
                } else {
                    // Unused frames must be closed, otherwise the reader's two slots fill up and
                    // no more frames are delivered.
                    Image image = imageReader.acquireLatestImage();
                    if (image != null) {
                        image.close();
                        Timber.i("Start screenshot: " + capture);
                        if (!capturing) {
                            capturing = true;
                        }
                    }
                }
            }
        }, null);
    }

    @Override
    public void destroy() {
        // Disposes pending captures and stops lastState updates; ProxyActivity calls this from
        // onDestroy.
        AppUtils.disposeAll(disposables);
        statusTracker.unregister(this);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        // The request codes are the ones used in handleIntent (8 and 16) and in
        // startControllerService (4); any other code does nothing.
        switch (requestCode) {
            case 4:
                // Runs whatever the result code is, because startControllerService re-checks the
                // overlay permission itself instead of reading resultCode.
                startControllerService();
                break;
            case 8:
                // start recording
                if (resultCode != Activity.RESULT_OK) {
                    activity.moveTaskToBack(false);
                    AppUtils.showToastResource(R.string.capture_permission_warning, -1, Toast.LENGTH_SHORT);
                } else {
                    startRecordingService(resultCode, intent);
                    activity.moveTaskToBack(false);
                }
                break;
            case 16:
                // start screenshot capture
                if (resultCode != Activity.RESULT_OK) {
                    activity.moveTaskToBack(false);
                    AppUtils.showToastResource(R.string.capture_permission_warning, -1, Toast.LENGTH_SHORT);
                    // A denied screenshot posts the same message as an ended capture, without a
                    // path.
                    eventBus.post(new ModeEvents.ModeMessage(2));
                } else {
                    eventBus.post(new ModeEvents.ModeMessage(3));
                    // The capture starts 200 ms later on a Handler bound to the calling thread,
                    // which is the main thread because results arrive through onActivityResult.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startScreenshotCapture(resultCode, intent);
                            activity.moveTaskToBack(false);
                        }
                    }, 200);
                }
                break;
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        String action = "";
        // A null or empty action becomes "", so the string switch cannot throw and falls to the
        // default case.
        if (!TextUtils.isEmpty(intent.getAction())) {
            action = intent.getAction();
        }
        switch (action) {
            case "screenshot":
                // When lastState is 8, the message is posted without asking for projection
                // permission again.
                if (lastState == 8) {
                    eventBus.post(new ModeEvents.ModeMessage(3));
                } else {
                    Intent permissionIntent = projectionManager.createScreenCaptureIntent();
                    activity.startActivityForResult(permissionIntent, 16);
                }
                break;

            case "start_recording":
                Intent permissionIntent = projectionManager.createScreenCaptureIntent();
                activity.startActivityForResult(permissionIntent, 8);
                break;
            case "show_video_preview":
                String screenshotPath = intent.getStringExtra("data");
                Timber.v("Screenshot path: " + screenshotPath);
                // When the extra is missing, -1 is passed through to the preview.
                int previewType = intent.getIntExtra("preview_type", -1);
                host.showPreview(screenshotPath, previewType);
                break;
            case "play_video":
                String videoUrl = intent.getStringExtra("video_url");
                Intent videoIntent = new Intent(activity, VideoPlayerActivity.class);
                videoIntent.putExtra("video_url", videoUrl);
                activity.startActivity(videoIntent);
                break;
            default:
                // Any other action, or no action, both starts the controller service (or the
                // overlay permission prompt) and opens SettingsActivity.
                startControllerService();
                // Start settings activity
                Intent settings = new Intent(activity, SettingsActivity.class);
                settings.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                AppUtils.startActivityFromIntent(activity, settings);
        }
    }
}
