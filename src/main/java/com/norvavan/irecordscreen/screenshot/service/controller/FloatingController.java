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

/**
 * Owns the floating control and its button menu, and updates them from record-state messages.
 * State 4 resets the timer, 8 starts it and 16 pauses it.
 */
public class FloatingController implements b.a.a.a.a.b_2, IntEvents.IntListener, ControllerDelegate {

    private ContextProvider contextProvider;

    private b.a.a.a.a.c_2 floatingWindow;

    private IntEvents stateSource;

    private WindowManager windowManager;

    private int screenHeight;
    private int screenWidth;
    private int bottomInset;
    private int menuRadius;

    private ImageView recordIcon;

    private RecordingEvents commandBus;

    private ForegroundNotifier projectionHelper;

    private int recordState;

    private ModeEvents screenshotHandler;

    private ConfigStore micConfig;

    private ImageView recordingIcon;

    private TextView timeText;

    private TimerEvents timerController;

    public FloatingController(ContextProvider contextProvider) {
        this.contextProvider = contextProvider;

        windowManager = (WindowManager) contextProvider.getContext().getSystemService(Context.WINDOW_SERVICE);

        menuRadius = contextProvider.getContext().getResources().getDimensionPixelSize(R.dimen.menu_control_radius);

        j<Integer, Integer> screenSize = com.d.a.a.d.a(contextProvider.getContext());
        screenHeight = screenSize.b;
        screenWidth = screenSize.a;

        bottomInset = com.d.a.a.d.b(contextProvider.getContext());

        stateSource = new IntEventImpl();
        stateSource.subscribe(this, this);

        commandBus = new StateEventImpl();
        // This cast requires the provider's context to be a Service. Any other context throws
        // ClassCastException.
        projectionHelper  = new ServiceNotifier((Service) contextProvider.getContext());

        micConfig = new PaperConfigStore();

        screenshotHandler = new ModeEventImpl();
        screenshotHandler.subscribe(this, createRecorderCallback());

        // Starting at 4 means the first tap on the record button calls startRecording.
        recordState = 4;

        timerController = new TimerEventImpl();
        timerController.subscribe(this, new TimerEvents.TimerListener() {
            @Override
            public void onTick(int timeMs) {
                String text = MediaUtils.formatDuration(timeMs, false);
                timeText.setText(text);
            }
        });
    }

    /**
     * On a tap, moves the window vertically so a menu of menuRadius fits on screen, then opens the
     * menu. Example: screenHeight 1920, bottomInset 100, view height 150, menuRadius 200, y 1600.
     * Space below is 1920-1600-150-100 = 70, which is under 200, so offsetY = -200+70 = -130 and y
     * becomes 1470. At the top, y 50 gives offsetY 150 and y 200.
     */
    private View.OnClickListener createMoveListener(final b.a.a.a.a.a_2 floatingView, final com.d.a.a.a_2 menu) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final WindowManager.LayoutParams params = floatingView.getWindowLayoutParams();

                final int x = params.x;
                final int y = params.y;

                // Translate to visible area
                int offsetY = 0;
                if (y < menuRadius) {
                    offsetY = menuRadius - y;
                } else if (screenHeight - y - floatingView.getHeight() - bottomInset < menuRadius) {
                    offsetY = -menuRadius + screenHeight - y - floatingView.getHeight() - bottomInset;
                }

                if (offsetY != 0) {
                    params.y += offsetY;
                    windowManager.updateViewLayout(floatingView, params);
                    // The menu receives the same offset that was applied to the window.
                    menu.c(offsetY);
                }


                // Menu arc angles depend on which screen edge the control is on
                if (x <= 0) {
                    menu.a(430);
                    menu.b(290);
                } else {
                    menu.a(110);
                    menu.b(250);
                }


                menu.c(true);
            }
        };
    }

    private View.OnClickListener createActionListener(final com.d.a.a.a_2 menu) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                menu.b(true);

                // States 8 and 16 both stop recording. Any other state ignores the tap.
                switch (recordState) {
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

    private com.d.a.a.a_2 createButtonMenu(b.a.a.a.a.a_2 floatingView) {

        Context context = contextProvider.getContext();

        int width = context.getResources().getDimensionPixelSize(R.dimen.control_button_width);
        int height = context.getResources().getDimensionPixelSize(R.dimen.control_button_height);

        com.d.a.a.c_2.a_2 builder = new com.d.a.a.c_2.a_2(contextProvider.getContext());

        View recordIconView = LayoutInflater.from(contextProvider.getContext()).inflate(R.layout.layout_record_button, null);
        View preferencesIconView = LayoutInflater.from(contextProvider.getContext()).inflate(R.layout.layout_setting_button, null);
        View screenshotIconView = LayoutInflater.from(contextProvider.getContext()).inflate(R.layout.layout_capture_button, null);
        View galleryIconView = LayoutInflater.from(contextProvider.getContext()).inflate(R.layout.layout_gallery_button, null);

        // recordIcon must be set here before onMessage changes its image level.
        recordIcon = (ImageView) recordIconView.findViewById(R.id.record_iv);

        com.d.a.a.c_2 screenshotButton = builder.a(screenshotIconView).a();
        com.d.a.a.c_2 preferencesButton = builder.a(preferencesIconView).a();
        com.d.a.a.c_2 recordButton = builder.a(recordIconView).a();
        com.d.a.a.c_2 galleryButton = builder.a(galleryIconView).a();

        com.d.a.a.a_2 menu = new com.d.a.a.a_2.b_2(contextProvider.getContext())
                .a(preferencesButton, width, height)
                .a(recordButton, width, height)
                .a(screenshotButton, width, height)
                .a(galleryButton, width, height)
                .a(floatingView)
                .a(menuRadius)
                .a(true)
                .a();

        recordButton.setOnClickListener(createActionListener(menu));
        preferencesButton.setOnClickListener(createSettingsListener(menu));
        screenshotButton.setOnClickListener(createScreenshotListener(menu));
        galleryButton.setOnClickListener(createGalleryListener(menu));

        return menu;
    }

    private void openVideoPreview(String outputFile) {
        Intent startIntent = new Intent(contextProvider.getContext(), ProxyActivity.class);
        startIntent.setAction("show_video_preview");
        startIntent.putExtra("data", outputFile);
        // preview_type 4096 marks a recorded video. The screenshot path sends 1024.
        startIntent.putExtra("preview_type", 4096);
        AppUtils.startActivityFromIntent(contextProvider.getContext(), startIntent);
    }

    private View.OnClickListener createSettingsListener(final com.d.a.a.a_2 menu) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                menu.b(false);

                Intent intent = new Intent(contextProvider.getContext(), SettingsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("open_settings");

                AppUtils.startActivityFromIntent(contextProvider.getContext(), intent);
                }
         };
    }

    private View.OnClickListener createScreenshotListener(final com.d.a.a.a_2 menu) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                menu.b(false);

                floatingWindow.b();

                Intent intent = new Intent(contextProvider.getContext(), ProxyActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("screenshot");

                AppUtils.startActivityFromIntent(contextProvider.getContext(), intent);
            }
        };
    }

    private View.OnClickListener createGalleryListener(final com.d.a.a.a_2 menu) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                menu.b(false);

                Intent intent = new Intent(contextProvider.getContext(), SettingsActivity.class);
                intent.setAction("open_gallery");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                AppUtils.startActivityFromIntent(contextProvider.getContext(), intent);
            }
        };
    }

    private ModeEvents.ModeListener createRecorderCallback() {
        return new ModeEvents.ModeListener() {

            @Override
            public void onStarted() {

            }

            @Override
            public void onFinished(ModeEvents.ModeMessage modeMessage) {
                // In state 8 the mic setting picks which window call runs. In every other state
                // c() is called.
                if (recordState == 8) {
                    updateMicState();
                } else {
                    floatingWindow.c();
                }

                // Only mode 2 with a non-empty output path opens a preview. Other modes stop after
                // the window update.
                switch (modeMessage.mode) {
                    case 2: {
                        String outputFile = modeMessage.text;
                        if (!TextUtils.isEmpty(outputFile)) {
                            Timber.v("Screenshot finished: " + outputFile);

                            Intent intent = new Intent(contextProvider.getContext(), ProxyActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction("show_video_preview");
                            intent.putExtra("data", outputFile);
                            intent.putExtra("preview_type", 1024);

                            AppUtils.startActivityFromIntent(contextProvider.getContext(), intent);
                        }

                    }
                }
            }

            @Override
            public void onHideRequested() {
                floatingWindow.b();
            }
        };
    }

    private void updateMicState() {
        if (!micConfig.getConfig().isMicEnabled()) {
            floatingWindow.b();
        } else {
            floatingWindow.c();
        }
    }

    @Override
    public int handleStartCommand(Intent intent, int flags, int startId) {
        // A fresh "start" keeps the default redeliver mode. A repeated "start" returns sticky.
        // Unknown actions return not-sticky.
        int result = Service.START_REDELIVER_INTENT;

        String action = intent.getAction();
        if ("exit".equals(action)) {
            // floatingWindow must already exist for "exit". State -1 is posted after e() is called
            // on the window.
            floatingWindow.e();
            commandBus.post(new RecordingEvents.StateEvent(-1));
        } else if ("start".equals(action)) {
            // A repeated "start" never builds a second window or notification.
            if (floatingWindow != null) {
                result = Service.START_STICKY;
            } else {
                createRecordingControl();
                projectionHelper.showNormal();
            }
        } else {
            result = Service.START_NOT_STICKY;
        }

        return result;
    }

    @Override
    public void destroy() {
        // The null check lets destroy run before any "start" or run twice. Clearing the field lets
        // a later "start" rebuild the control.
        if (floatingWindow != null) {
            floatingWindow.d();
            floatingWindow = null;
        }

        stateSource.unsubscribe(this);

        screenshotHandler.unsubscribe(this);
    }

    @Override
    public void onMessage(IntEvents.IntMessage message) {
        // The state is stored before the switch so the record button acts on the latest value.
        // Values other than 4, 8, 16 and 64 are stored without touching the UI.
        recordState = message.value;

        // Every branch needs createRecordingControl to have run, because floatingWindow,
        // recordIcon, recordingIcon and timeText are set there.
        switch (recordState) {
            case 4:
                floatingWindow.c();

                recordIcon.setImageLevel(1);
                recordingIcon.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.GONE);

                String outputFile = message.text;
                // An empty path means there is no file to preview. The timer is still reset.
                if (!TextUtils.isEmpty(outputFile)) {
                    openVideoPreview(outputFile);
                }

                timerController.reset();
                break;
            case 8:
                recordingIcon.setVisibility(View.GONE);
                timeText.setVisibility(View.VISIBLE);
                updateMicState();

                recordIcon.setImageLevel(2);
                timerController.start();
                break;
            case 16:
                updateMicState();

                timerController.pause();
                break;
            case 64:
                floatingWindow.b();
                break;
        }
    }

    @Override
    public void a(boolean isLandscape, int screenWidth, int screenHeight) {
    }

    @Override
    public void e() {
        commandBus.post(new RecordingEvents.StateEvent(-1));
    }

    /**
     * Builds the control view, the window and the menu, and assigns the view fields that onMessage
     * and onTick rely on.
     */
    public b.a.a.a.a.c_2 createRecordingControl() {
        View controlView = LayoutInflater.from(contextProvider.getContext()).inflate(R.layout.layout_recording_control, null);
        recordingIcon = (ImageView) controlView.findViewById(R.id.recording_ctrl_iv);
        timeText = (TextView) controlView.findViewById(R.id.recording_time_ctrl_tv);

        floatingWindow = new b.a.a.a.a.c_2(contextProvider.getContext(), this);
        floatingWindow.c(R.drawable.ic_trash_fixed);
        floatingWindow.d(R.drawable.ic_trash_action);

        b.a.a.a.a.c_2.a_2 params = new b.a.a.a.a.c_2.a_2();
        params.b = 0;
        params.c = screenWidth;
        params.d = screenHeight / 2;

        final b.a.a.a.a.a_2 floatingView = floatingWindow.a(controlView, params);

        final com.d.a.a.a_2 menu = createButtonMenu(floatingView);

        floatingWindow.a(menu);

        // The listener is attached after the menu exists because the listener captures it.
        controlView.setOnClickListener(createMoveListener(floatingView, menu));

        return floatingWindow;
    }

    /**
     * Recording starts through ProxyActivity, while stopRecording goes straight to
     * RecorderService.
     */
    public void startRecording() {
        Intent intent = new Intent(contextProvider.getContext(), ProxyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("start_recording");

        AppUtils.startActivityFromIntent(contextProvider.getContext(), intent);

        Timber.w("Mic available: " + MediaUtils.canRecordAudio());
    }

    public void stopRecording() {
        Intent intent = new Intent(contextProvider.getContext(), RecorderService.class);
        intent.setAction("stop_recording");

        AppUtils.startServiceFromIntent(contextProvider.getContext(), intent);
    }
}
