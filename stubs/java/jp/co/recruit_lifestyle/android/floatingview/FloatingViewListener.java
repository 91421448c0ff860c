// Stand-in for the FloatingView library (jp.co.recruit_lifestyle.android.floatingview, not served;
// the app used a changed copy): callbacks of FloatingViewManager.
package jp.co.recruit_lifestyle.android.floatingview;

/**
 * Told when a drag of a floating view ends.
 */
public interface FloatingViewListener {

    /**
     * A drag ended. isFinishing is false for a drop away from the trash; x and y are the window
     * position the view settled at (after snapping to the nearest side edge).
     */
    void onTouchFinished(boolean isFinishing, int x, int y);

    /**
     * The view was dropped on the trash; the manager has already removed its views.
     */
    void onFinishFloatingView();
}
