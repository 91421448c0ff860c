package com.norvavan.irecordscreen.screenshot.event.impl;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.norvavan.irecordscreen.screenshot.base.mvp.BasePresenter;
import com.norvavan.irecordscreen.screenshot.core.sensor.ShakeDetector;
import com.norvavan.irecordscreen.screenshot.event.SensorEvents;

public class SensorEventImpl implements SensorEvents {

    private Context context;
    private SensorManager sensorManager;
    private Sensor sensor;
    private ShakeDetector sensorListener;

    public SensorEventImpl(Context context) {
        this.context = context;
        sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
        // Uses the default accelerometer. A single ShakeDetector instance is kept so that unregister
        // can unregister the same object later.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorListener = new ShakeDetector();
    }

    @Override
    public void post(BasePresenter message) {

    }

    @Override
    public void unregister(Object subscriber) {
        sensorManager.unregisterListener(sensorListener);
    }

    @Override
    public void register(Object subscriber, final SensorListener listener) {
        // Each call replaces the detector's listener, so only the most recently supplied listener
        // receives shake levels.
        sensorListener.setListener(new ShakeDetector.ShakeListener() {
            @Override
            public void onShake(int level) {
                if (listener == null) {
                    return;
                }
                listener.onSensorChanged(level);
            }
        });
        // Samples at SENSOR_DELAY_UI. unregister ignores its argument and unregisters this detector
        // from every sensor it is attached to.
        sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
    }
}
