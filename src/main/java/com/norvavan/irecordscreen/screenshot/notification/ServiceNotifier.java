/*
 * Builds and shows the host service's foreground notification in three forms, normal, recording
 * and paused, each made of a collapsed and an expanded custom layout. Every layout gets the same
 * click actions from bindButtons, which wires views to PendingIntents that open ProxyActivity or
 * SettingsActivity, or start RecorderService or ControllerService with an action string. The show
 * methods call startForeground with one fixed id, so each call replaces the single notification
 * instead of adding another. The constructor also subscribes to int events so the latest posted
 * value is kept in recordingState.
 */
package com.norvavan.irecordscreen.screenshot.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.event.IntEvents;
import com.norvavan.irecordscreen.screenshot.event.impl.IntEventImpl;
import com.norvavan.irecordscreen.screenshot.service.controller.ControllerService;
import com.norvavan.irecordscreen.screenshot.service.recorder.RecorderService;
import com.norvavan.irecordscreen.screenshot.ui.main.ProxyActivity;
import com.norvavan.irecordscreen.screenshot.ui.settings.SettingsActivity;

public class ServiceNotifier implements ForegroundNotifier {

    /**
     * Shared by all three show methods so they all target the same notification.
     */
    private static final int NOTIFY_ID = 9083150;

    private Service service;
    private Handler handler;
    private IntEvents stateEvents;
    private int state = 0x0;
    /**
     * Holds the value of the most recent IntMessage and stays 0 until one arrives.
     */
    private int recordingState;

    public ServiceNotifier(Service hostService) {
        service = hostService;
        handler = new Handler(Looper.getMainLooper());
        stateEvents = new IntEventImpl();
        // Subscribes on EventBus channel 0 through IntEventImpl with this notifier as subscriber;
        // each IntMessage overwrites recordingState with its value.
        stateEvents.register(this, new IntEvents.IntListener() {
            @Override
            public void onMessage(IntEvents.IntMessage messageEvent) {
                recordingState = messageEvent.value;
            }
        });
    }

    // type 0 opens an activity, type 1 starts a service; any other type yields no intent
    private PendingIntent createPendingIntent(int type, Class target, String action) {
        // The request code is always 0, so the target class and action are what keep these
        // PendingIntents apart; FLAG_UPDATE_CURRENT makes a later call with an equal intent update
        // the existing PendingIntent rather than create a new one.
        Intent intent = new Intent(service, target);
        intent.setAction(action);
        PendingIntent pendingIntent = null;
        switch (type) {
            case 1:
                pendingIntent = PendingIntent.getService(service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case 0:
                pendingIntent = PendingIntent.getActivity(service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            // Any type other than 0 or 1 leaves pendingIntent null, and null is returned.
            default:
                break;
        }
        return pendingIntent;
    }

    private void bindButtons(RemoteViews remoteViews) {
        // The same start_recording intent goes on both the whole content view and the record
        // button, so tapping the notification body also goes through ProxyActivity.
        PendingIntent pendingIntent = createPendingIntent(0, ProxyActivity.class, "start_recording");
        remoteViews.setOnClickPendingIntent(R.id.content_view, pendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.record_bt, pendingIntent);

        pendingIntent = createPendingIntent(1, RecorderService.class, "pause_recording");
        remoteViews.setOnClickPendingIntent(R.id.pause_bt, pendingIntent);

        pendingIntent = createPendingIntent(1, RecorderService.class, "resume_recording");
        remoteViews.setOnClickPendingIntent(R.id.resume_bt, pendingIntent);

        // stop_recording is bound to recording_content_view as well, so a tap on that view sends
        // stop_recording to RecorderService.
        pendingIntent = createPendingIntent(1, RecorderService.class, "stop_recording");
        remoteViews.setOnClickPendingIntent(R.id.stop_bt, pendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.recording_content_view, pendingIntent);

        pendingIntent = createPendingIntent(0, ProxyActivity.class, "screenshot");
        remoteViews.setOnClickPendingIntent(R.id.capture_bt, pendingIntent);

        // Gallery and settings both open SettingsActivity and are told apart only by their action
        // strings.
        pendingIntent = createPendingIntent(0, SettingsActivity.class, "open_gallery");
        remoteViews.setOnClickPendingIntent(R.id.gallery_bt, pendingIntent);

        pendingIntent = createPendingIntent(0, SettingsActivity.class, "open_settings");
        remoteViews.setOnClickPendingIntent(R.id.setting_bt, pendingIntent);

        pendingIntent = createPendingIntent(1, ControllerService.class, "exit");
        remoteViews.setOnClickPendingIntent(R.id.exit_bt, pendingIntent);
    }

    private RemoteViews buildNormalExpandedView() {
        RemoteViews views = new RemoteViews(service.getPackageName(), R.layout.layout_notification_expand);
        bindButtons(views);
        return views;
    }

    private RemoteViews buildRecordingExpandedView() {
        RemoteViews views = new RemoteViews(service.getPackageName(), R.layout.layout_notification_recording_expand);
        bindButtons(views);
        return views;
    }

    private RemoteViews buildNormalCollapsedView() {
        RemoteViews views = new RemoteViews(service.getPackageName(), R.layout.layout_notification_collapse);
        bindButtons(views);
        return views;
    }

    private RemoteViews buildRecordingCollapsedView() {
        RemoteViews views = new RemoteViews(service.getPackageName(), R.layout.layout_notification_recording_collapse);
        bindButtons(views);
        return views;
    }

    /**
     * Uses the same builder settings as the normal and paused notifications, differing only in
     * layouts; setOngoing(true) keeps the user from dismissing it by swiping.
     */
    private Notification buildRecordingNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service);
        // setWhen stamps the build time, so each show call refreshes the displayed time.
        builder.setWhen(System.currentTimeMillis())
                .setContent(buildRecordingCollapsedView())
                .setCustomBigContentView(buildRecordingExpandedView())
                .setSmallIcon(R.drawable.ic_notification)
                .setCategory("service")
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MAX);
        return builder.build();
    }

    private Notification buildPausedNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service);
        builder.setWhen(System.currentTimeMillis())
                .setContent(buildPausedCollapsedView())
                .setCustomBigContentView(buildPausedExpandedView())
                .setSmallIcon(R.drawable.ic_notification)
                .setCategory("service")
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MAX);
        return builder.build();
    }

    /**
     * The paused layouts get the full set of bindings from bindButtons, just like the other forms.
     */
    private RemoteViews buildPausedExpandedView() {
        RemoteViews views = new RemoteViews(service.getPackageName(), R.layout.layout_notification_pause_expand);
        bindButtons(views);
        return views;
    }

    private RemoteViews buildPausedCollapsedView() {
        RemoteViews views = new RemoteViews(service.getPackageName(), R.layout.layout_notification_pause_collapse);
        bindButtons(views);
        return views;
    }

    @Override
    public void showNormal() {
        // startForeground runs again on each state change with NOTIFY_ID, so the service stays in
        // the foreground while the notification content is swapped.
        service.startForeground(NOTIFY_ID, buildNormalNotification());
    }

    @Override
    public void showRecording() {
        service.startForeground(NOTIFY_ID, buildRecordingNotification());
    }

    @Override
    public void showPaused() {
        service.startForeground(NOTIFY_ID, buildPausedNotification());
    }

    /**
     * Public, unlike the other builders, so a caller can get the normal notification without it
     * being shown.
     */
    public Notification buildNormalNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service);
        builder.setWhen(System.currentTimeMillis())
                .setContent(buildNormalCollapsedView())
                .setCustomBigContentView(buildNormalExpandedView())
                .setSmallIcon(R.drawable.ic_notification)
                .setCategory("service")
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MAX);
        return builder.build();
    }
}
