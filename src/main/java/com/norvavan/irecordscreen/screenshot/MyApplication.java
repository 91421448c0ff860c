package com.norvavan.irecordscreen.screenshot;

import android.app.Application;
import android.graphics.Color;

import com.github.hiteshsondhi88.libffmpeg.e;
import com.github.hiteshsondhi88.libffmpeg.k;

import com.norvavan.irecordscreen.screenshot.util.AppContext;

import io.paperdb.Paper;

public class MyApplication extends Application {

    private static MyApplication instance;

    public static synchronized MyApplication getInstance() {
        return instance;
    }

    private void setupColorTheme() {
        a.a.a.b_2.a_2.a()
                .a(getResources().getColor(R.color.RED))
                .b(getResources().getColor(R.color.BLUE))
                .c(getResources().getColor(R.color.colorPrimary))
                .d(Color.parseColor("#ff9966"))
                .e(16)
                .b();

    }

    private void initFfmpeg() {
        e ffmpeg = e.a(this);
        try {
            ffmpeg.a(new k() {
                @Override
                public void a() {

                }

                @Override
                public void b() {

                }

                @Override
                public void c() {

                }

                @Override
                public void d() {

                }
            });

        } catch (com.github.hiteshsondhi88.libffmpeg.a.b_2 e) {
            c.a.a_2.e("FFmpeg not support", e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance works inside the initializers below.
        instance = this;

        io.a.a.a.c_2.a(this, new com.b.a.a_2());
        // Paper and AppContext are initialized before anything else that may use them.
        Paper.init(this);
        AppContext.init(this);
        initFfmpeg();
        setupColorTheme();

        // initialize throws if called twice. onCreate runs once per process.
        AnalyticsTrackers.initialize(this);
    }
}
