package com.norvavan.irecordscreen.screenshot.ui.editor.crop;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The crop frame as fractions of a 400x300 view, and the even sizes the crop filter gets. */
@RunWith(RobolectricTestRunner.class)
public class CropFrameTest {

    private final CropView view = new CropView(RuntimeEnvironment.getApplication());

    private void assertFrame(float x, float y, float w, float h) {
        assertEquals("x", x, view.getXRate(), 1e-4f);
        assertEquals("y", y, view.getYRate(), 1e-4f);
        assertEquals("w", w, view.getWidthRate(), 1e-4f);
        assertEquals("h", h, view.getHeightRate(), 1e-4f);
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void ratiosGiveTheLargestCentredFrameAndFreeTakesTheWholeView() {
        view.layout(0, 0, 400, 300);
        assertFrame(0, 0, 1, 1);
        view.setAspectRatio(1, 1);
        assertFrame(0.125f, 0, 0.75f, 1);
        view.setAspectRatio(16, 9);
        assertFrame(0, 0.125f, 1, 0.75f);
        view.setAspectRatio(4, 3);
        assertFrame(0, 0, 1, 1);
        view.setAspectRatio(0, 0);
        assertFrame(0, 0, 1, 1);
    }

    @Test
    public void dragsMoveTheFrameInsideTheViewAndCornersResizeItKeepingTheRatio() {
        view.layout(0, 0, 400, 300);
        view.setAspectRatio(1, 1);
        // Dragged from inside, the 300x300 frame stops at the right edge.
        drag(200, 150, 700, 150);
        assertFrame(0.25f, 0, 0.75f, 1);
        // Its bottom-left corner pulled to (250, 100): the top-right corner stays, 1:1 takes the smaller side.
        drag(100, 300, 250, 100);
        assertFrame(0.75f, 0, 0.25f, 1 / 3f);

        view.setAspectRatio(0, 0);
        // Free: the top-left corner goes where it is pulled, held inside the view.
        drag(0, 0, -50, 60);
        assertFrame(0, 0.2f, 1, 0.8f);
    }

    @Test
    public void cropFilterTakesEvenSizesForLibx264() {
        assertEquals("crop=240:240:40:0", CropVideoPresenterImpl.cropFilter(40, 0, 240, 240));
        assertEquals("crop=238:180:41:3", CropVideoPresenterImpl.cropFilter(41, 3, 239, 181));
    }
}
