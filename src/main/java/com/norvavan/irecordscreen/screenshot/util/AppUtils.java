/*
 * Static helpers for UI and platform chores: reading hh:mm:ss text, toasts, hiding the soft
 * keyboard, disposing Rx subscriptions, share choosers, firing intents through PendingIntent, and
 * building an HTTP address from the Wi-Fi IP. The toast paths use the application context from
 * AppContext and never a caller's, so AppContext must be initialised first.
 */
package com.norvavan.irecordscreen.screenshot.util;

import timber.log.Timber;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.norvavan.irecordscreen.screenshot.R;

import es.dmoral.toasty.Toasty;

import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AppUtils {
  /**
   * Reads the first two-digit hh:mm:ss group anywhere in the text, e.g. "at 01:02:03" gives 3,723.
   * With no match, as with single-digit fields like "1:02:03", the result is 0.
   */
  public static int parseTimeToSeconds(String time) {
    Pattern pattern = Pattern.compile("(\\d\\d):(\\d\\d):(\\d\\d)");
    Matcher matcher = pattern.matcher(time);
    int elapsedSeconds = 0;
    if (matcher.find()) {
      String timestamp = matcher.group(0);
      String[] timeTokens = timestamp.split(":");
      for (int i = 0; i < timeTokens.length; i++) {
        try {
          int token = Integer.parseInt(timeTokens[i]);
          // Tokens are placed by index: hours, then minutes, then seconds.
          switch (i) {
            case 0:
              elapsedSeconds += token * 60 * 60;
              break;
            case 1:
              elapsedSeconds += token * 60;
              break;
            case 2:
              elapsedSeconds += token;
              break;
          }
        } catch (ParseException ex) {
          Timber.e("Parse time error: " + ex.getMessage());
        }
      }
    }
    return elapsedSeconds;
  }

  public static void showToastResource(int id, int type, int duration) {
    showToast(ResourceUtils.getString(id), type, duration);
  }

  /**
   * Does nothing when no view in the activity has focus, since the window token comes from the
   * focused view.
   */
  public static void hideKeyboard(Activity activity) {
    View view = activity.getCurrentFocus();
    if (view != null) {
      InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }

  /**
   * Disposes the items in list order and leaves the list itself unchanged.
   */
  public static void disposeAll(List<Disposable> disposables) {
    for (Disposable disposable : disposables) {
      disposable.dispose();
    }
  }

  /**
   * Type 0 shows a success toast, -1 an error toast and 2 a warning toast; any other value shows
   * nothing. The final true asks Toasty to show its icon.
   */
  public static void showToast(String message, int type, int duration) {
    Context context = getAppContext();

    switch (type) {
      case 0:
        Toasty.success(context, message, duration, true).show();
        break;
      case -1:
        Toasty.error(context, message, duration, true).show();
        break;
      case 2:
        Toasty.warning(context, message, duration, true).show();
        break;
    }
  }

  public static Context getAppContext() {
    return AppContext.getInstance().getContext();
  }

  /**
   * Shares a Play Store link, built from this app's package name, as plain text through a chooser.
   */
  public static void shareApp(Context context) {
    String applicationName = context.getPackageName();
    String appLink = "https://play.google.com/store/apps/details?id=" + applicationName;
    Intent i = new Intent(Intent.ACTION_SEND);
    i.setType("text/plain");
    i.putExtra(Intent.EXTRA_TEXT, appLink);
    context.startActivity(Intent.createChooser(i, context.getString(R.string.share_app)));
  }

  public static void shareImage(Context context, String path) {
    Intent share = new Intent(Intent.ACTION_SEND);
    Uri imageUri = Uri.parse("file://" + path);
    share.setType("image/*");
    share.putExtra(Intent.EXTRA_STREAM, imageUri);
    context.startActivity(Intent.createChooser(share, context.getString(R.string.share_image)));
  }

  public static void shareVideo(Context context, String path) {
    Intent share = new Intent(Intent.ACTION_SEND);
    Uri videoUri = Uri.parse("file://" + path);
    share.setType("video/*");
    share.putExtra(Intent.EXTRA_STREAM, videoUri);
    context.startActivity(Intent.createChooser(share, context.getString(R.string.share_video)));
  }

  /**
   * Request code 0 with FLAG_UPDATE_CURRENT means a matching existing PendingIntent is reused with
   * its extras replaced. A cancelled one is only logged.
   */
  public static void startActivityFromIntent(Context context, Intent intent) {
    PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT);
    try {
      pIntent.send();
    } catch (PendingIntent.CanceledException ex) {
      Timber.e(ex, "Start activity failure");
    }
  }

  /**
   * Service counterpart of startActivityFromIntent, with the same request code, flag and log
   * message.
   */
  public static void startServiceFromIntent(Context context, Intent intent) {
    PendingIntent pIntent = PendingIntent.getService(context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT);
    try {
      pIntent.send();
    } catch (PendingIntent.CanceledException ex) {
      Timber.e(ex, "Start activity failure");
    }
  }

  public static String getServerUrl(Context context) {
    WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    WifiInfo info = manager.getConnectionInfo();
    int address = info.getIpAddress();
    String formattedIp = String.format("%d.%d.%d.%d",
            (address & 0xff),
            (address >> 8 & 0xff),
            (address >> 16 & 0xff),
            (address >> 24 & 0xff));
    return "http://" + formattedIp + ":";
  }
}
