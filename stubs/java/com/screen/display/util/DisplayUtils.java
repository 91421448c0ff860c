// Stand-in for the app's display helper library (not served):
// screen size and the system bar heights.
package com.screen.display.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.support.v4.util.Pair;
import android.view.WindowManager;

public final class DisplayUtils {

    private DisplayUtils() {
    }

    /**
     * The full screen size in pixels (system bars included): first = width, second = height.
     */
    public static Pair<Integer, Integer> getScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getRealSize(size);
        return new Pair<>(size.x, size.y);
    }

    /** Height in pixels of the navigation bar, 0 when the system has no such dimension. */
    public static int getNavigationBarHeight(Context context) {
        return systemDimension(context.getResources(), "navigation_bar_height");
    }

    /** Height in pixels of the status bar above the activity's content. */
    public static int getTopInset(Activity activity) {
        return systemDimension(activity.getResources(), "status_bar_height");
    }

    private static int systemDimension(Resources resources, String name) {
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
