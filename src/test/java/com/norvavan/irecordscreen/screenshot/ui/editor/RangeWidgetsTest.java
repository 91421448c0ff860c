/*
 * Tests RangeSlider and RangeSeekBar with made-up touch gestures. Each widget is first laid out at
 * 412x100 inside a FrameLayout, because a widget with no size would map every touch to the same
 * spot. Listeners write each call into the calls list as a string, so a single assertion checks
 * both the order and the values of every callback.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.norvavan.irecordscreen.screenshot.ui.editor.trim.RangeSlider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RangeWidgetsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();

    /**
     * Parent of exactly 412x100 px, so the track has a known width for drag() to divide.
     */
    private static void layOut(View view) {
        FrameLayout parent = new FrameLayout(view.getContext());
        parent.addView(view);
        parent.measure(View.MeasureSpec.makeMeasureSpec(412, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 412, 100);
    }

    /** Drags from step `from` to step `to` of a bar with `ticks` steps. */
    private static void drag(View view, int ticks, int from, int to) {
        // The thumb radius is 12 dp in pixels. Step k sits at radius + track * k / ticks. At
        // density 1 on 412 px, the track is 388 and step 6 of 10 is at 12 + 232.8 = 244.8.
        float radius = 12 * view.getResources().getDisplayMetrics().density;
        float track = view.getWidth() - 2 * radius;
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // Down, move and up at one timestamp make a single drag from one step to another.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, radius + track * from / ticks, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, radius + track * to / ticks, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, radius + track * to / ticks, y, 0));
    }

    @Test
    public void sliderThumbsSpanTheTicksAndReportDrags() {
        RangeSlider slider = new RangeSlider(context);
        layOut(slider);
        slider.setTickCount(10);
        slider.setRangeChangeListener(new RangeSlider.RangeChangeListener() {
            @Override
            public void onRangeChanged(RangeSlider rangeSlider, int left, int right) {
                calls.add("range " + left + "-" + right);
            }

            @Override
            public void onLeftChanged(RangeSlider rangeSlider, int left, boolean fromUser) {
                calls.add("left " + left + " " + fromUser);
            }

            @Override
            public void onRightChanged(RangeSlider rangeSlider, int right, boolean fromUser) {
                calls.add("right " + right + " " + fromUser);
            }
        });
        // Setting a listener reports nothing by itself.
        assertEquals("[]", calls.toString());

        drag(slider, 10, 0, 6);
        // The right thumb starts at the end and cannot pass the left one.
        drag(slider, 10, 10, 2);
        // The left thumb reports step 6 and then the range 6-10. The right thumb, dragged toward
        // 2, stops at 6, giving 6-6.
        assertEquals("[left 6 true, range 6-10, right 6 true, range 6-6]", calls.toString());

        // A new tick count puts the thumbs back at both ends, silently.
        slider.setTickCount(20);
        drag(slider, 20, 0, 5);
        // The left thumb moves from 0 to 5 while the right stays at the new end, 20.
        assertEquals("range 5-20", calls.get(calls.size() - 1));
    }

    @Test
    public void seekBarListenersGetBothValues() {
        final RangeSeekBar bar = new RangeSeekBar(context);
        layOut(bar);
        bar.setMaxValue(30);
        // Index 1 marks the right thumb and 0 the left, as the expected "1:0-15" and "0:3-15"
        // show.
        bar.setSeekBarChangeListener((index, lower, upper) -> calls.add(index + ":" + lower + "-" + upper));
        drag(bar, 30, 30, 15);
        drag(bar, 30, 0, 3);

        bar.setTickCount(40);
        bar.setOnRangeBarChangeListener((rangeSeekBar, start, end) -> calls.add((rangeSeekBar == bar) + " " + start + "-" + end));
        drag(bar, 40, 40, 10);
        // After the new tick count the left thumb is back at 0. The range-bar listener reports the
        // third drag, and the index listener has no entry for it.
        assertEquals("[1:0-15, 0:3-15, true 0-10]", calls.toString());
    }
}
