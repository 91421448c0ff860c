/*
 * A subclass of RangeSlider that offers two listener styles and a max-value setter. setMaxValue
 * forwards to setTickCount. setSeekBarChangeListener reports each single-thumb move, together with
 * the other thumb's current index. setOnRangeBarChangeListener reports only RangeSlider's combined
 * range callback. Both setters hand a new RangeChangeListener to setRangeChangeListener, and each
 * one leaves empty the callbacks it does not forward.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor;

import android.content.Context;
import android.util.AttributeSet;

import com.norvavan.irecordscreen.screenshot.ui.editor.trim.RangeSlider;

/**
 * The two-thumb RangeSlider under the names the subtitle screen and the song rows use: the step
 * count is the max value, and the listeners get both values after a thumb moves.
 */
public class RangeSeekBar extends RangeSlider {

    public interface OnRangeChangedListener {
        /** index is 0 when the lower thumb moved, 1 when the upper one did. */
        void onRangeChanged(int index, int lowerValue, int upperValue);
    }

    public interface OnRangeBarChangeListener {
        void onRangeValuesChanged(RangeSeekBar rangeSeekBar, int start, int end);
    }

    public RangeSeekBar(Context context) {
        super(context);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMaxValue(int maxValue) {
        // The value becomes the tick count directly; for example, setMaxValue(100) calls
        // setTickCount(100).
        setTickCount(maxValue);
    }

    public void setSeekBarChangeListener(final OnRangeChangedListener listener) {
        setRangeChangeListener(new RangeChangeListener() {
            // The combined callback is ignored in this style; only the per-thumb callbacks are
            // forwarded.
            @Override
            public void onRangeChanged(RangeSlider rangeSlider, int leftThumbValue, int rightThumbValue) {
            }

            // The upper value is read from getRightIndex when the left thumb moves. fromUser is
            // dropped, so moves made in code are reported too.
            @Override
            public void onLeftChanged(RangeSlider rangeSlider, int leftThumbValue, boolean fromUser) {
                listener.onRangeChanged(0, leftThumbValue, getRightIndex());
            }

            // This mirrors the left case: the lower value comes from getLeftIndex when the right
            // thumb moves.
            @Override
            public void onRightChanged(RangeSlider rangeSlider, int rightThumbValue, boolean fromUser) {
                listener.onRangeChanged(1, getLeftIndex(), rightThumbValue);
            }
        });
    }

    public void setOnRangeBarChangeListener(final OnRangeBarChangeListener listener) {
        setRangeChangeListener(new RangeChangeListener() {
            @Override
            public void onRangeChanged(RangeSlider rangeSlider, int leftThumbValue, int rightThumbValue) {
                // start and end are the thumb values exactly as RangeSlider passes them.
                listener.onRangeValuesChanged(RangeSeekBar.this, leftThumbValue, rightThumbValue);
            }

            // Per-thumb moves are not forwarded in this style, so only the combined callback
            // reaches the listener.
            @Override
            public void onLeftChanged(RangeSlider rangeSlider, int leftThumbValue, boolean fromUser) {
            }

            @Override
            public void onRightChanged(RangeSlider rangeSlider, int rightThumbValue, boolean fromUser) {
            }
        });
    }
}
