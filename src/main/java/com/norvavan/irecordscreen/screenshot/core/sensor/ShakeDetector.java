/*
 * Turns accelerometer events into numbered shake callbacks once a listener is set.
 */
package com.norvavan.irecordscreen.screenshot.core.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 手机摇一摇事件侦查器
 */
public class ShakeDetector implements SensorEventListener {
  private ShakeListener listener;
  private long lastShakeTime;
  private int shakeCount;

  public interface ShakeListener {
    void onShake(int count);
  }

  /**
   * 设置手机摇晃接听事件
   *
   * @param listener ShakeListener
   */
  public void setListener(ShakeListener listener) {
    this.listener = listener;
  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    float gravity = SensorManager.GRAVITY_EARTH;
    // 将加速度按重力加速度归一化
    if (listener != null) {
      float x = event.values[0];
      float y = event.values[1];
      float z = event.values[2];
      x /= gravity;
      y /= gravity;
      z /= gravity;
      // Dividing each axis by standard gravity makes gForce about 1 for a phone at rest; a reading
      // above 2.7 g counts as a shake.
      double gForce = Math.sqrt(x * x + y * y + z * z);
      if (gForce > 2.7f) {
        long curTime = System.currentTimeMillis();
        // A shake less than 500 ms after the last accepted one is ignored, and a gap of more than
        // 3000 ms restarts the numbering. Example: shakes at 0, 300, 800 and 4000 ms report 1,
        // nothing, 2, and then 1 again.
        if (lastShakeTime + 500 <= curTime) {
          if (lastShakeTime + 3000 < curTime) {
            shakeCount = 0;
          }
          lastShakeTime = curTime;
          listener.onShake(++shakeCount);
        }
      }
    }
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {

  }
}
