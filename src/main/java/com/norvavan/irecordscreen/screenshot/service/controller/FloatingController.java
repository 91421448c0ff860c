/*
 * Builds and drives a draggable overlay control with a circular menu of settings, record,
 * screenshot and gallery buttons. A "start" command creates the control and the foreground
 * notification; the menu buttons then launch activities or the recorder service through intents.
 * Integer state messages update recordState, the icons, the timer text and whether the control is
 * shown, and screenshot events hide or restore it around a capture. recordState is shared between
 * onMessage, the record button and the screenshot-finished handler. An "exit" command or the
 * library finishing the floating view posts state -1, and destroy removes the views and drops
 * every listener.
 */
package com.norvavan.irecordscreen.screenshot.service.controller;

import timber.log.Timber;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.core.config.ConfigStore;
import com.norvavan.irecordscreen.screenshot.core.config.PaperConfigStore;
import com.norvavan.irecordscreen.screenshot.notification.ForegroundNotifier;
import com.norvavan.irecordscreen.screenshot.notification.ServiceNotifier;
import com.norvavan.irecordscreen.screenshot.event.IntEvents;
import com.norvavan.irecordscreen.screenshot.event.ModeEvents;
import com.norvavan.irecordscreen.screenshot.event.RecordingEvents;
import com.norvavan.irecordscreen.screenshot.event.TimerEvents;
import com.norvavan.irecordscreen.screenshot.event.impl.IntEventImpl;
import com.norvavan.irecordscreen.screenshot.event.impl.ModeEventImpl;
import com.norvavan.irecordscreen.screenshot.event.impl.StateEventImpl;
import com.norvavan.irecordscreen.screenshot.event.impl.TimerEventImpl;
import com.norvavan.irecordscreen.screenshot.service.recorder.RecorderService;
import com.norvavan.irecordscreen.screenshot.ui.main.ProxyActivity;
import com.norvavan.irecordscreen.screenshot.ui.settings.SettingsActivity;
import com.norvavan.irecordscreen.screenshot.util.AppUtils;
import com.norvavan.irecordscreen.screenshot.util.MediaUtils;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;
import com.screen.display.util.DisplayUtils;

import jp.co.recruit_lifestyle.android.floatingview.FloatingView;
import jp.co.recruit_lifestyle.android.floatingview.FloatingViewListener;
import jp.co.recruit_lifestyle.android.floatingview.FloatingViewManager;

public class FloatingController implements FloatingViewListener, IntEvents.IntListener, ControllerDelegate {

    /**
     * Supplies the Context for every view, intent and system service used here; the constructor
     * casts it to Service.
     */
    private ContextProvider contextProvider;

    /**
     * Null until createRecordingControl runs and again after destroy; "exit", onMessage and the
     * screenshot handlers use it without a null check.
     */
    private FloatingViewManager floatingWindow;

    private IntEvents stateSource;

    /**
     * Used to move the overlay window when the menu would open off screen.
     */
    private WindowManager windowManager;

    private int screenHeight;
    private int screenWidth;
    private int bottomInset;
    /**
     * Pixel radius of the menu arc; also the minimum space kept between the control and the top or
     * bottom edge.
     */
    private int menuRadius;

    /**
     * Icon inside the record menu button; onMessage sets its image level to 1 or 2.
     */
    private ImageView recordIcon;

    private RecordingEvents lifecycleBus;

    private ForegroundNotifier notifier;

    /**
     * Last value received in onMessage; starts at 4, the value in which the record button starts a
     * recording.
     */
    private int recordState;

    private ModeEvents screenshotEvents;

    private ConfigStore configStore;

    /**
     * recordingIcon and timeText swap visibility: one is shown in state 4, the other in state 8.
     */
    private ImageView recordingIcon;

    private TextView timeText;

    private TimerEvents timerController;

    public FloatingController(ContextProvider contextProvider) {
        this.contextProvider = contextProvider;

        windowManager = (WindowManager) contextProvider.getContext().getSystemService(Context.WINDOW_SERVICE);

        menuRadius = contextProvider.getContext().getResources().getDimensionPixelSize(R.dimen.menu_control_radius);

        Pair<Integer, Integer> screenSize = DisplayUtils.getScreenSize(contextProvider.getContext());
        screenHeight = screenSize.second;
        screenWidth = screenSize.first;

        bottomInset = DisplayUtils.getNavigationBarHeight(contextProvider.getContext());

        stateSource = new IntEventImpl();
        // This object is both the registration key and the listener, so destroy unregisters it by
        // passing this.
        stateSource.register(this, this);

        lifecycleBus = new StateEventImpl();
        notifier = new ServiceNotifier((Service) contextProvider.getContext());

        configStore = new PaperConfigStore();

        screenshotEvents = new ModeEventImpl();
        screenshotEvents.register(this, createScreenshotEventsListener());

        recordState = 4;

        timerController = new TimerEventImpl();
        timerController.register(this, new TimerEvents.TimerListener() {
            @Override
            public void onTick(int seconds) {
                // timeText is only assigned in createRecordingControl, so ticks must not arrive
                // before the control exists.
                timeText.setText(MediaUtils.formatDuration(seconds, false));
            }
        });
    }

    /**
     * Builds the tap handler of the control, which shifts the window so the whole menu arc fits on
     * screen before opening it.
     */
    private View.OnClickListener createOpenMenuListener(final FloatingView floatingView, final FloatingActionMenu menu) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final WindowManager.LayoutParams params = floatingView.getWindowLayoutParams();

                final int x = params.x;
                final int y = params.y;

                // Translate to visible area
                int offsetY = 0;
                // Example with menuRadius 200: at y 50 the offset is 150, so the window moves down
                // to y 200.
                if (y < menuRadius) {
                    offsetY = menuRadius - y;
                } else if (screenHeight - y - floatingView.getHeight() - bottomInset < menuRadius) {
                    offsetY = -menuRadius + screenHeight - y - floatingView.getHeight() - bottomInset;
                }

                if (offsetY != 0) {
                    params.y += offsetY;
                    windowManager.updateViewLayout(floatingView, params);
                    // The menu is moved by the same amount so it stays centred on the moved
                    // window.
                    menu.moveBy(offsetY);
                }


                // Menu arc angles depend on which screen edge the control is on
                if (x <= 0) {
                    // A control at or left of x 0 gets one arc and every other position the other,
                    // so the buttons fan away from the edge.
                    menu.setStartAngle(430);
                    menu.setEndAngle(290);
                } else {
                    menu.setStartAngle(110);
                    menu.setEndAngle(250);
                }


                menu.open(true);
            }
        };
    }

    /**
     * Builds the record button handler, which closes the menu with animation and acts on the
     * current recordState.
     */
    private View.OnClickListener createRecordListener(final FloatingActionMenu menu) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                menu.close(true);

                switch (recordState) {
                    // State 4 starts a recording; states 8 and 16 both stop it; any other state,
                    // such as 64, leaves the click with no effect.
                    case 4:
                        startRecording();
                        break;
                    case 8:
                        stopRecording();
                        break;
                    case 16:
                        stopRecording();
                        break;
                }
            }
        };
    }

    /**
     * Builds the four sub-buttons and attaches the menu to the floating view; it needs that view
     * to exist and it sets recordIcon for onMessage.
     */
    private FloatingActionMenu createButtonMenu(FloatingView floatingView) {

        Context context = contextProvider.getContext();

        int width = context.getResources().getDimensionPixelSize(R.dimen.control_button_width);
        int height = context.getResources().getDimensionPixelSize(R.dimen.control_button_height);

        // One builder is reused, so each button takes its content view from the setContentView
        // call just before its build.
        SubActionButton.Builder builder = new SubActionButton.Builder(contextProvider.getContext());

        View recordIconView = LayoutInflater.from(contextProvider.getContext()).inflate(R.layout.layout_record_button, null);
        View preferencesIconView = LayoutInflater.from(contextProvider.getContext()).inflate(R.layout.layout_setting_button, null);
        View screenshotIconView = LayoutInflater.from(contextProvider.getContext()).inflate(R.layout.layout_capture_button, null);
        View galleryIconView = LayoutInflater.from(contextProvider.getContext()).inflate(R.layout.layout_gallery_button, null);

        recordIcon = recordIconView.findViewById(R.id.record_iv);

        SubActionButton screenshotButton = builder.setContentView(screenshotIconView).build();
        SubActionButton preferencesButton = builder.setContentView(preferencesIconView).build();
        SubActionButton recordButton = builder.setContentView(recordIconView).build();
        SubActionButton galleryButton = builder.setContentView(galleryIconView).build();

        // The order of addSubActionView, not the build order above, sets the order of the buttons
        // along the arc.
        FloatingActionMenu menu = new FloatingActionMenu.Builder(contextProvider.getContext())
                .addSubActionView(preferencesButton, width, height)
                .addSubActionView(recordButton, width, height)
                .addSubActionView(screenshotButton, width, height)
                .addSubActionView(galleryButton, width, height)
                .attachTo(floatingView)
                .setRadius(menuRadius)
                .enableSystemOverlay(true)
                .build();

        recordButton.setOnClickListener(createRecordListener(menu));
        preferencesButton.setOnClickListener(createSettingsListener(menu));
        screenshotButton.setOnClickListener(createScreenshotListener(menu));
        galleryButton.setOnClickListener(createGalleryListener(menu));

        return menu;
    }

    /**
     * Asks ProxyActivity to show a finished recording; preview_type 4096 differs from the 1024
     * used for screenshots.
     */
    private void openVideoPreview(String outputFile) {
        Intent startIntent = new Intent(contextProvider.getContext(), ProxyActivity.class);
        startIntent.setAction("show_video_preview");
        startIntent.putExtra("data", outputFile);
        startIntent.putExtra("preview_type", 4096);
        AppUtils.startActivityFromIntent(contextProvider.getContext(), startIntent);
    }

    /**
     * Opens SettingsActivity with action "open_settings"; the gallery button opens the same
     * activity with "open_gallery".
     */
    private View.OnClickListener createSettingsListener(final FloatingActionMenu menu) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                menu.close(false);

                Intent intent = new Intent(contextProvider.getContext(), SettingsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("open_settings");

                AppUtils.startActivityFromIntent(contextProvider.getContext(), intent);
                }
         };
    }

    private View.OnClickListener createScreenshotListener(final FloatingActionMenu menu) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The menu closes without animation because the control is hidden at once below.
                menu.close(false);

                // The control stays hidden until onScreenshotFinished shows it again or keeps it
                // hidden per the config.
                floatingWindow.hide();

                Intent intent = new Intent(contextProvider.getContext(), ProxyActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("screenshot");

                AppUtils.startActivityFromIntent(contextProvider.getContext(), intent);
            }
        };
    }

    private View.OnClickListener createGalleryListener(final FloatingActionMenu menu) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                menu.close(false);

                Intent intent = new Intent(contextProvider.getContext(), SettingsActivity.class);
                intent.setAction("open_gallery");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                AppUtils.startActivityFromIntent(contextProvider.getContext(), intent);
            }
        };
    }

    private ModeEvents.ModeListener createScreenshotEventsListener() {
        return new ModeEvents.ModeListener() {

            @Override
            public void onCaptureStarted() {

            }

            @Override
            public void onScreenshotFinished(ModeEvents.ModeMessage modeMessage) {
                // In state 8 the show-control setting picks which window call runs. In every other state
                // show() is called.
                if (recordState == 8) {
                    updateControlVisibility();
                } else {
                    floatingWindow.show();
                }

                // Only mode 2 with a non-empty file path opens a preview; other modes just restore
                // visibility.
                switch (modeMessage.mode) {
                    case 2: {
                        String outputFile = modeMessage.text;
                        if (!TextUtils.isEmpty(outputFile)) {
                            Timber.v("Screenshot finished: " + outputFile);

                            Intent intent = new Intent(contextProvider.getContext(), ProxyActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction("show_video_preview");
                            intent.putExtra("data", outputFile);
                            // preview_type 1024 marks a screenshot preview, as opposed to the 4096
                            // used after a recording.
                            intent.putExtra("preview_type", 1024);

                            AppUtils.startActivityFromIntent(contextProvider.getContext(), intent);
                        }

                    }
                }
            }

            @Override
            public void onScreenshotRequested() {
                // Hides the control whenever a capture is requested, including captures not
                // started from the menu.
                floatingWindow.hide();
            }
        };
    }

    /**
     * Shows the control only when the stored config's isShowTimer flag is set; used in states 8
     * and 16.
     */
    private void updateControlVisibility() {
        if (!configStore.getConfig().isShowTimer()) {
            floatingWindow.hide();
        } else {
            floatingWindow.show();
        }
    }

    @Override
    public int handleStartCommand(Intent intent, int flags, int startId) {
        // The outcomes are: "exit" and the first "start" keep START_REDELIVER_INTENT, a repeated
        // "start" gives START_STICKY, and any other action gives START_NOT_STICKY.
        int result = Service.START_REDELIVER_INTENT;

        String action = intent.getAction();
        if ("exit".equals(action)) {
            // floatingWindow must already exist for "exit". State -1 is posted after finish() is called
            // on the window.
            floatingWindow.finish();
            lifecycleBus.post(new RecordingEvents.StateEvent(-1));
        } else if ("start".equals(action)) {
            // A second "start" reuses the existing control instead of building another overlay.
            if (floatingWindow != null) {
                result = Service.START_STICKY;
            } else {
                createRecordingControl();
                // The notification is shown only when the control is first created.
                notifier.showNormal();
            }
        } else {
            result = Service.START_NOT_STICKY;
        }

        return result;
    }

    @Override
    public void destroy() {
        // The overlay views exist only after a "start" command, so their removal is guarded; the
        // event listeners below are always dropped.
        if (floatingWindow != null) {
            floatingWindow.removeAllViewToWindow();
            floatingWindow = null;
            // The timer only runs while the control exists, so it ends with it.
            timerController.unregister(this);
        }

        stateSource.unregister(this);

        screenshotEvents.unregister(this);
    }

    @Override
    public void onMessage(IntEvents.IntMessage message) {
        // The new value is stored before the switch, so the record button and screenshot handler
        // see it even for values with no case.
        recordState = message.value;

        switch (recordState) {
            case 4:
                // State 4 shows the control, resets the record icon and timer, and opens a preview
                // when the message carries a non-empty file path.
                floatingWindow.show();

                recordIcon.setImageLevel(1);
                recordingIcon.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.GONE);

                String outputFile = message.text;
                if (!TextUtils.isEmpty(outputFile)) {
                    openVideoPreview(outputFile);
                }

                timerController.reset();
                break;
            // State 8 shows the timer text instead of recordingIcon, sets the record icon to level
            // 2 and starts the timer.
            case 8:
                recordingIcon.setVisibility(View.GONE);
                timeText.setVisibility(View.VISIBLE);
                updateControlVisibility();

                recordIcon.setImageLevel(2);
                timerController.start();
                break;
            case 16:
                // State 16 keeps the icons as they are and only pauses the timer, so the shown
                // time is kept.
                updateControlVisibility();

                timerController.pause();
                break;
            // State 64 only hides the control; it is shown again by state 4 or by the config check
            // in states 8 and 16.
            case 64:
                floatingWindow.hide();
                break;
        }
    }

    @Override
    public void onTouchFinished(boolean isFinishing, int x, int y) {
    }

    @Override
    public void onFinishFloatingView() {
        // Posts the same state -1 that the "exit" command posts, so both ways of closing end
        // alike.
        lifecycleBus.post(new RecordingEvents.StateEvent(-1));
    }

    /**
     * Inflates the control, adds it to the overlay window and attaches the menu; every view field
     * used by onMessage and the timer is assigned here.
     */
    public FloatingViewManager createRecordingControl() {
        View controlView = LayoutInflater.from(contextProvider.getContext()).inflate(R.layout.layout_recording_control, null);
        recordingIcon = controlView.findViewById(R.id.recording_ctrl_iv);
        timeText = controlView.findViewById(R.id.recording_time_ctrl_tv);

        floatingWindow = new FloatingViewManager(contextProvider.getContext(), this);
        floatingWindow.setFixedTrashIconImage(R.drawable.ic_trash_fixed);
        floatingWindow.setActionTrashIconImage(R.drawable.ic_trash_action);

        FloatingViewManager.Options options = new FloatingViewManager.Options();
        options.overMargin = 0;
        options.floatingViewX = screenWidth;
        // The control starts at the right edge, half way down: on a 1080 by 1920 screen it is
        // placed at (1080, 960).
        options.floatingViewY = screenHeight / 2;

        final FloatingView floatingView = floatingWindow.addViewToWindow(controlView, options);

        // The menu is built after addViewToWindow because it attaches to the returned
        // FloatingView.
        final FloatingActionMenu menu = createButtonMenu(floatingView);

        floatingWindow.setFloatingActionMenu(menu);

        // Taps on the control view open the menu through the edge-aware listener.
        controlView.setOnClickListener(createOpenMenuListener(floatingView, menu));

        return floatingWindow;
    }

    /**
     * Starting goes through ProxyActivity with action "start_recording" rather than straight to
     * the recorder service.
     */
    public void startRecording() {
        Intent intent = new Intent(contextProvider.getContext(), ProxyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("start_recording");

        AppUtils.startActivityFromIntent(contextProvider.getContext(), intent);

        // Logs whether audio can be recorded at the moment the start is requested.
        Timber.w("Mic available: " + MediaUtils.canRecordAudio());
    }

    /**
     * Stopping skips the activity and sends "stop_recording" straight to RecorderService.
     */
    public void stopRecording() {
        Intent intent = new Intent(contextProvider.getContext(), RecorderService.class);
        intent.setAction("stop_recording");

        AppUtils.startServiceFromIntent(contextProvider.getContext(), intent);
    }
}
