/*
 * Hosts four pages in a swipeable ViewPager with icon-only tabs, and starts the ControllerService.
 * onCreate binds views, builds the pager and tabs, and registers two event watchers: one ignores
 * its messages and the other sends the task to the back. It then routes the launch intent, and
 * onNewIntent routes later intents the same way. Each onResume tries to start ControllerService,
 * which on Android M and later needs the draw-over-other-apps permission; without it, a
 * non-cancelable dialog sends the user to the system permission screen. onStop closes that dialog
 * and onDestroy unregisters both watchers.
 */
package com.norvavan.irecordscreen.screenshot.ui.settings;

import timber.log.Timber;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.event.IntEvents;
import com.norvavan.irecordscreen.screenshot.event.RecordingEvents;
import com.norvavan.irecordscreen.screenshot.event.impl.IntEventImpl;
import com.norvavan.irecordscreen.screenshot.event.impl.StateEventImpl;
import com.norvavan.irecordscreen.screenshot.service.controller.ControllerService;

public class SettingsActivity extends AppCompatActivity {
    private IntEvents statusWatcher;
    private RecordingEvents exitWatcher;
    private AlertDialog overlayDialog;
    @BindView(R.id.tabs)
    TabLayout mTabLayout;
    @BindView(R.id.viewpager)
    ViewPager mViewPager;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);
        Timber.e("onCreated");

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        setupPager(mViewPager);
        mTabLayout.setupWithViewPager(mViewPager);
        // With four pages, a limit of 3 keeps every page other than the current one alive, so no
        // fragment is torn down while swiping.
        mViewPager.setOffscreenPageLimit(3);

        // Must follow setupWithViewPager, which creates one tab per adapter page. With fewer than
        // four pages, getTabAt(3) would return null.
        setupTabIcons();

        statusWatcher = new IntEventImpl();
        // The listener body is empty, so int messages are received and ignored while it is
        // registered.
        statusWatcher.register(this, new IntEvents.IntListener() {
            @Override
            public void onMessage(IntEvents.IntMessage intMessage) {

            }
        });


        exitWatcher = new StateEventImpl();
        exitWatcher.register(this, new RecordingEvents.StateListener() {
            // On this event the task is sent to the back rather than finished, so the activity
            // stays alive.
            @Override
            public void onStateChanged() {
                moveTaskToBack(true);
            }
        });

        handleIntent(getIntent());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        statusWatcher.unregister(this);
        exitWatcher.unregister(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
        Timber.e("onNewIntent");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the system permission screen retries the start.
        // If permission is still missing, the dialog is shown again.
        startControllerService();
    }


    private void setupPager(ViewPager viewPager) {
        viewPager.setAdapter(new SettingsPagerAdapter(getSupportFragmentManager()));
    }

    private void handleIntent(Intent intent) {
        // A switch on a null String throws NullPointerException. A missing action is therefore
        // mapped to "", which matches no case and leaves the current page.
        String action = TextUtils.isEmpty(intent.getAction()) ? "" : intent.getAction();
        switch (action) {
            // Page 3 is SettingsFragment and page 0 is VideoFragment, following
            // SettingsPagerAdapter's order.
            case "open_settings":
                mViewPager.setCurrentItem(3, true);
                break;

            case "open_gallery":
                mViewPager.setCurrentItem(0, true);
                break;
        }

    }

    private void setupTabIcons() {
        mTabLayout.getTabAt(0).setIcon(R.drawable.toolbar_ic_video);
        mTabLayout.getTabAt(1).setIcon(R.drawable.toolbar_ic_capture);
        mTabLayout.getTabAt(2).setIcon(R.drawable.btn_toolbar_editor_p);
        mTabLayout.getTabAt(3).setIcon(R.drawable.toolbar_ic_setting_active);
    }

    /**
     * Start ControllerService when the app may draw over other apps
     */
    private void startControllerService() {
        Intent controllerService = new Intent(this, ControllerService.class);
        controllerService.setAction("start");

        // Settings.canDrawOverlays exists only from Android M, so older versions start the service
        // without a check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //Do start ControllerService
            startService(controllerService);
        } else if (Settings.canDrawOverlays(getApplicationContext())) {
            //Do start ControllerService
            startService(controllerService);
        } else {
            //Draw over permission is denied, dont start ControllerService
            Timber.e("No draw overlay permission");
            showOverlayPermissionDialog();
        }
    }


    /**
     * Show dialog to give "SYSTEM_ALERT_WINDOW" permission to app in Android M by manual
     */
    private void showOverlayPermissionDialog() {
        // setCancelable(false) leaves OK as the only way out. The dialog is kept in a field so
        // onStop can close it.
        overlayDialog =
                new AlertDialog.Builder(this)
                        .setTitle(R.string.draw_overlay_permission)
                        .setMessage(R.string.draw_overlay_permission_warning)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent overlayIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + getPackageName()));
                                // Opens the overlay settings page for this package; its result
                                // comes back under request code 4627.
                                startActivityForResult(overlayIntent, 4627);
                            }
                        }).create();
        overlayDialog.show();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Null until the permission dialog has been shown once. Dismissing here keeps the dialog
        // from outliving the visible activity, and onResume builds a new one if still needed.
        if (overlayDialog != null) {
            overlayDialog.dismiss();
        }
    }
}
