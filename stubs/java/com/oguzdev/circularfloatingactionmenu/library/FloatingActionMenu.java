// Stand-in for the Circular Floating Action Menu library (com.oguzdev.circularfloatingactionmenu,
// the app used a changed copy that can live in overlay windows and has settable angles): places
// sub-action views on an arc around an action view. No animations.
package com.oguzdev.circularfloatingactionmenu.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * On open() the sub-action views are put on an arc of the given radius around the centre of the
 * attached action view, from the start angle to the end angle (degrees, 0 = right, 90 = down).
 * With the system overlay on, each sub-action is its own overlay window (positions in screen
 * coordinates, matching an action view that is itself an overlay window); otherwise they are added
 * to the activity's content frame.
 */
public class FloatingActionMenu {

    private static final class Item {
        final View view;
        final int width;
        final int height;
        int x;
        int y;

        Item(View view, int width, int height) {
            this.view = view;
            this.width = width;
            this.height = height;
        }
    }

    private final View mainActionView;
    private final List<Item> subActionItems;
    private final boolean systemOverlay;
    private final WindowManager windowManager;
    private final int radius;
    private int startAngle;
    private int endAngle;
    private boolean open;

    private FloatingActionMenu(Context context, View mainActionView, List<Item> items, int radius,
                               int startAngle, int endAngle, boolean systemOverlay) {
        this.mainActionView = mainActionView;
        this.subActionItems = items;
        this.radius = radius;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
        this.systemOverlay = systemOverlay;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
    }

    public void setEndAngle(int endAngle) {
        this.endAngle = endAngle;
    }

    /**
     * Moves the open sub-actions by dy pixels, for when the action view has just been moved by dy.
     * A closed menu has nothing to move: open() reads the action view's position afresh.
     */
    public void moveBy(int dy) {
        if (!open) {
            return;
        }
        for (Item item : subActionItems) {
            item.y += dy;
            place(item);
        }
    }

    public boolean isOpen() {
        return open;
    }

    /** Shows the sub-actions on the arc; on an open menu it puts them on the arc again. */
    public void open(boolean animated) {
        int[] centre = actionViewCentre();
        int count = subActionItems.size();
        int sweep = endAngle - startAngle;
        // A full circle would put the last item on the first one, so divide by count then.
        int divisions = Math.abs(sweep) % 360 == 0 ? count : count - 1;
        for (int i = 0; i < count; i++) {
            Item item = subActionItems.get(i);
            double angle = Math.toRadians(startAngle + (divisions == 0 ? 0 : sweep * (double) i / divisions));
            item.x = centre[0] + (int) Math.round(radius * Math.cos(angle)) - item.width / 2;
            item.y = centre[1] + (int) Math.round(radius * Math.sin(angle)) - item.height / 2;
            place(item);
        }
        open = true;
    }

    /** Takes the sub-actions off the screen. */
    public void close(boolean animated) {
        for (Item item : subActionItems) {
            ViewParent parent = item.view.getParent();
            if (parent == null) {
                continue;
            }
            if (systemOverlay) {
                windowManager.removeViewImmediate(item.view);
            } else if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(item.view);
            }
        }
        open = false;
    }

    /**
     * Centre of the action view: for an overlay action view, from its window parameters (already
     * current right after updateViewLayout); otherwise relative to the content frame.
     */
    private int[] actionViewCentre() {
        int[] centre = new int[2];
        ViewGroup.LayoutParams lp = mainActionView.getLayoutParams();
        if (lp instanceof WindowManager.LayoutParams) {
            centre[0] = ((WindowManager.LayoutParams) lp).x;
            centre[1] = ((WindowManager.LayoutParams) lp).y;
        } else {
            mainActionView.getLocationOnScreen(centre);
            if (!systemOverlay) {
                int[] frame = new int[2];
                contentFrame().getLocationOnScreen(frame);
                centre[0] -= frame[0];
                centre[1] -= frame[1];
            }
        }
        centre[0] += mainActionView.getWidth() / 2;
        centre[1] += mainActionView.getHeight() / 2;
        return centre;
    }

    private ViewGroup contentFrame() {
        Context context = mainActionView.getContext();
        if (context instanceof Activity) {
            return (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        }
        return (ViewGroup) mainActionView.getRootView().findViewById(android.R.id.content);
    }

    private void place(Item item) {
        if (systemOverlay) {
            WindowManager.LayoutParams params;
            boolean attached = item.view.getParent() != null
                    && item.view.getLayoutParams() instanceof WindowManager.LayoutParams;
            params = attached ? (WindowManager.LayoutParams) item.view.getLayoutParams()
                    : overlayParams(item.width, item.height);
            params.x = item.x;
            params.y = item.y;
            if (attached) {
                windowManager.updateViewLayout(item.view, params);
            } else {
                windowManager.addView(item.view, params);
            }
        } else {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(item.width, item.height, Gravity.TOP | Gravity.LEFT);
            params.leftMargin = item.x;
            params.topMargin = item.y;
            if (item.view.getParent() == null) {
                contentFrame().addView(item.view, params);
            } else {
                item.view.setLayoutParams(params);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private static WindowManager.LayoutParams overlayParams(int width, int height) {
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        return params;
    }

    public static class Builder {
        private final Context context;
        private final List<Item> items = new ArrayList<>();
        private View actionView;
        private int radius;
        private int startAngle = 180;
        private int endAngle = 270;
        private boolean systemOverlay;

        public Builder(Context context) {
            this.context = context;
            this.radius = (int) (72 * context.getResources().getDisplayMetrics().density);
        }

        public Builder addSubActionView(View subActionView, int width, int height) {
            items.add(new Item(subActionView, width, height));
            return this;
        }

        public Builder attachTo(View actionView) {
            this.actionView = actionView;
            return this;
        }

        public Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        /** Puts the sub-actions in overlay windows instead of an activity's content frame. */
        public Builder enableSystemOverlay(boolean systemOverlay) {
            this.systemOverlay = systemOverlay;
            return this;
        }

        public FloatingActionMenu build() {
            if (actionView == null) {
                throw new IllegalStateException("attachTo(View) was not called");
            }
            return new FloatingActionMenu(context, actionView, items, radius, startAngle, endAngle, systemOverlay);
        }
    }
}
