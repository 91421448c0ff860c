/*
 * Shows a centred floating window that counts down whole seconds, then removes itself and notifies
 * a listener. The constructor inflates the layout and finds the text view once. startCountdown
 * adds that view to the window manager and drives the count with a Runnable that reposts itself
 * each second on a main-looper Handler, so all view changes run on the UI thread. The number of
 * seconds is read from the stored recording config at each start.
 */
package com.norvavan.irecordscreen.screenshot.core;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.core.config.PaperConfigStore;

/**
 * 倒计时器浮层
 */
public class CountdownOverlay {
  private Context context;
  private WindowManager windowManager;
  private RelativeLayout rootView;
  private TextView timerText;
  private Handler handler;

  public interface OnFinishListener {
    void onFinish();
  }

  /**
   * 构造函数
   *
   * @param context Context
   */
  public CountdownOverlay(Context context) {
    this.context = context;
    this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    // Inflated with no parent, so its sizing comes from the WindowManager layout params given in
    // startCountdown.
    this.rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_time_lapse, null);
    this.timerText = this.rootView.findViewById(R.id.time_lapse_tv);
    this.handler = new Handler(Looper.getMainLooper());
  }

  /**
   * 开始倒计时，倒计时结束后移除浮层并回调 listener
   */
  public void startCountdown(final OnFinishListener listener) {
    final int seconds = new PaperConfigStore().getConfig().getCountdownSeconds();
    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
      ViewGroup.LayoutParams.WRAP_CONTENT,
      ViewGroup.LayoutParams.WRAP_CONTENT,
      WindowManager.LayoutParams.TYPE_PHONE,
      WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
      PixelFormat.TRANSLUCENT
    );
    layoutParams.gravity = Gravity.CENTER;
    windowManager.addView(rootView, layoutParams);

    Runnable runnable = new Runnable() {
      // Trace with 3 seconds: the first three runs show 3, 2 and 1, one second apart. The fourth
      // run, about three seconds after start, finds zero, removes the overlay and calls onFinish.
      // With 0, the first run finishes at once.
      int count = seconds;
      @Override
      public void run() {
        if(count == 0) {
          timerText.clearAnimation();
          windowManager.removeViewImmediate(rootView);
          handler.removeCallbacks(this);
          listener.onFinish();
        } else {
          timerText.setText(String.valueOf(count--));
          handler.postDelayed(this, 1000);
        }
      }
    };
    handler.post(runnable);
  }
}
