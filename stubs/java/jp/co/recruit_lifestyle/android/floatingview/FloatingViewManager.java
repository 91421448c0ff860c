// Stand-in for the FloatingView library (jp.co.recruit_lifestyle.android.floatingview, not served;
// the app used a changed copy that also carries a floating action menu): puts views on screen as
// draggable overlay windows, with a trash target at the bottom while one is dragged.
package jp.co.recruit_lifestyle.android.floatingview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the overlay windows. A drop on the trash removes every view and then calls
 * {@link FloatingViewListener#onFinishFloatingView()} (posted to the main thread); a drop
 * elsewhere snaps the view to the nearest side edge and calls
 * {@link FloatingViewListener#onTouchFinished(boolean, int, int)}.
 */
public class FloatingViewManager {

    /**
     * Where a view starts. x and y are the window's top-left corner; overMargin is how far past a
     * side edge the view may sit.
     */
    public static class Options {
        public int overMargin;
        public int floatingViewX;
        public int floatingViewY;
    }

    private final Context context;
    private final FloatingViewListener listener;
    private final WindowManager windowManager;
    private final List<FloatingView> floatingViews = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FloatingActionMenu actionMenu;
    private int overMargin;

    private int fixedTrashIconId;
    private int actionTrashIconId;
    private ImageView trashView;
    private WindowManager.LayoutParams trashParams;
    private boolean overTrash;

    public FloatingViewManager(Context context, FloatingViewListener listener) {
        this.context = context;
        this.listener = listener;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /** The trash image shown at the bottom while a view is dragged. */
    public void setFixedTrashIconImage(int resId) {
        fixedTrashIconId = resId;
    }

    /** The trash image shown while the dragged view is over the trash. */
    public void setActionTrashIconImage(int resId) {
        actionTrashIconId = resId;
    }

    /**
     * The menu that belongs to the floating view: it is closed when a drag starts, on hide() and
     * when the views are removed.
     */
    public void setFloatingActionMenu(FloatingActionMenu menu) {
        actionMenu = menu;
    }

    /**
     * Wraps view in a draggable FloatingView and adds it as an overlay window at the position of
     * options, kept inside the screen.
     */
    public FloatingView addViewToWindow(View view, Options options) {
        FloatingView floatingView = new FloatingView(context, this);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        floatingView.addView(view, lp != null ? lp : new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        floatingView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        overMargin = options.overMargin;

        WindowManager.LayoutParams params = floatingView.getWindowLayoutParams();
        Point screen = screenSize();
        int maxX = screen.x - floatingView.getMeasuredWidth() + overMargin;
        int maxY = screen.y - floatingView.getMeasuredHeight();
        params.x = Math.max(-overMargin, Math.min(options.floatingViewX, maxX));
        params.y = Math.max(0, Math.min(options.floatingViewY, maxY));

        windowManager.addView(floatingView, params);
        floatingViews.add(floatingView);
        return floatingView;
    }

    /** Hides the floating views (and closes the menu); they stay in the window manager. */
    public void hide() {
        closeMenu();
        for (FloatingView v : floatingViews) {
            v.setVisibility(View.GONE);
        }
    }

    /** Shows the floating views again after hide(). */
    public void show() {
        for (FloatingView v : floatingViews) {
            v.setVisibility(View.VISIBLE);
        }
    }

    /** Closes the menu and removes every view from the window manager. Safe to call twice. */
    public void removeAllViewToWindow() {
        closeMenu();
        removeTrash();
        for (FloatingView v : floatingViews) {
            if (v.getParent() != null) {
                windowManager.removeViewImmediate(v);
            }
        }
        floatingViews.clear();
    }

    /**
     * Ends the floating views for good: everything is removed and the menu is let go. The listener
     * is not called (the caller is the one finishing).
     */
    public void finish() {
        removeAllViewToWindow();
        actionMenu = null;
    }

    private void closeMenu() {
        if (actionMenu != null && actionMenu.isOpen()) {
            actionMenu.close(false);
        }
    }

    private Point screenSize() {
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }

    // ---- drag callbacks from FloatingView ----

    void onDragStarted(FloatingView view) {
        closeMenu();
        overTrash = false;
        showTrash();
    }

    void onDragMoved(FloatingView view) {
        boolean over = isOverTrash(view);
        if (over != overTrash) {
            overTrash = over;
            if (trashView != null) {
                int icon = over && actionTrashIconId != 0 ? actionTrashIconId : fixedTrashIconId;
                trashView.setImageResource(icon);
            }
        }
    }

    void onDragEnded(FloatingView view) {
        boolean finishing = isOverTrash(view);
        hideTrash();
        if (finishing) {
            // Removed after this touch event is done with the window, not in the middle of it.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeAllViewToWindow();
                    listener.onFinishFloatingView();
                }
            });
            return;
        }
        // Snap to the nearer side edge and keep the view inside the screen vertically.
        WindowManager.LayoutParams params = view.getWindowLayoutParams();
        Point screen = screenSize();
        int width = view.getWidth();
        int height = view.getHeight();
        int x = params.x + width / 2 < screen.x / 2 ? -overMargin : screen.x - width + overMargin;
        int y = Math.max(0, Math.min(params.y, screen.y - height));
        view.moveTo(x, y);
        listener.onTouchFinished(false, x, y);
    }

    // ---- trash ----

    private void showTrash() {
        if (fixedTrashIconId == 0) {
            return;
        }
        if (trashView == null) {
            trashView = new ImageView(context);
            trashParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    FloatingView.overlayType(),
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSLUCENT);
            trashParams.gravity = Gravity.TOP | Gravity.LEFT;
        }
        trashView.setImageResource(fixedTrashIconId);
        trashView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        Point screen = screenSize();
        int margin = (int) (24 * context.getResources().getDisplayMetrics().density);
        trashParams.x = (screen.x - trashView.getMeasuredWidth()) / 2;
        trashParams.y = screen.y - trashView.getMeasuredHeight() - margin;
        if (trashView.getParent() == null) {
            windowManager.addView(trashView, trashParams);
        } else {
            windowManager.updateViewLayout(trashView, trashParams);
        }
        trashView.setVisibility(View.VISIBLE);
    }

    private void hideTrash() {
        overTrash = false;
        if (trashView != null) {
            trashView.setVisibility(View.GONE);
        }
    }

    private void removeTrash() {
        if (trashView != null && trashView.getParent() != null) {
            windowManager.removeViewImmediate(trashView);
        }
        trashView = null;
    }

    /** True when the view's centre is within a trash-sized distance of the trash's centre. */
    private boolean isOverTrash(FloatingView view) {
        if (trashView == null || trashView.getParent() == null || trashView.getVisibility() != View.VISIBLE) {
            return false;
        }
        WindowManager.LayoutParams params = view.getWindowLayoutParams();
        float dx = params.x + view.getWidth() / 2f - (trashParams.x + trashView.getMeasuredWidth() / 2f);
        float dy = params.y + view.getHeight() / 2f - (trashParams.y + trashView.getMeasuredHeight() / 2f);
        float reach = Math.max(trashView.getMeasuredWidth(), trashView.getMeasuredHeight());
        return dx * dx + dy * dy <= reach * reach;
    }
}
