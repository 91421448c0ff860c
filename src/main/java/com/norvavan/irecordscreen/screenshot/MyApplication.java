/*
 * Application subclass that sets up process-wide services in onCreate: crash reporting, Paper
 * storage, the shared app context, the FFmpeg binary, toast colors and the analytics singleton. It
 * also exposes itself through a static accessor.
 */
package com.norvavan.irecordscreen.screenshot;

import timber.log.Timber;

import android.app.Application;
import android.graphics.Color;

import com.crashlytics.android.Crashlytics;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import com.norvavan.irecordscreen.screenshot.util.AppContext;

import es.dmoral.toasty.Toasty;
import io.fabric.sdk.android.Fabric;
import io.paperdb.Paper;

public class MyApplication extends Application {

    private static MyApplication instance;

    /**
     * Returns null until onCreate has run, since the field is assigned there.
     */
    public static synchronized MyApplication getInstance() {
        return instance;
    }

    private void setupColorTheme() {
        Toasty.Config.getInstance()
                .setErrorColor(getResources().getColor(R.color.RED))
                .setInfoColor(getResources().getColor(R.color.BLUE))
                .setSuccessColor(getResources().getColor(R.color.colorPrimary))
                .setWarningColor(Color.parseColor("#ff9966"))
                .setTextSize(16)
                .apply();

    }

    private void initFfmpeg() {
        FFmpeg ffmpeg = FFmpeg.getInstance(this);
        try {
            // Load results are not acted on: all four callbacks are empty, so only an unsupported
            // device is noticed, through the log in the catch.
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {

                }

                @Override
                public void onSuccess() {

                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {

                }
            });

        } catch (FFmpegNotSupportedException e) {
            Timber.e(e, "FFmpeg not support");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        Fabric.with(this, new Crashlytics());
        Paper.init(this);
        AppContext.init(this);
        initFfmpeg();
        setupColorTheme();

        // This must stay the only initialize call, because a second one throws
        // IllegalStateException, and getInstance throws until this line has run.
        AnalyticsTrackers.initialize(this);
    }
}
