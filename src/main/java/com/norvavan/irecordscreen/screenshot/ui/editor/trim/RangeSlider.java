/*
 * Keeps two step indices with 0 <= leftIndex <= rightIndex <= tickCount and maps them to x
 * positions along a track inset by one thumb radius on each side. A touch picks one thumb. Each
 * move converts the touch x back to the nearest step and clamps it against the other thumb; if the
 * step changed, it notifies the listener and redraws. With tickCount 0 both thumbs are drawn at
 * the track start and touches are ignored.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.trim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs over the steps 0..tickCount: the left thumb starts at 0 and the right one
 * at the end. Dragging a thumb reports its new step to the listener; the left thumb never passes
 * the right one. Setting the tick count or the listener reports nothing.
 */
public class RangeSlider extends View {

    /**
     * Calls come only from user drags. Each step change gives one side-specific call with fromUser
     * true, then onRangeChanged with both indices.
     */
    public interface RangeChangeListener {
        void onRangeChanged(RangeSlider rangeSlider, int leftThumbValue, int rightThumbValue);

        void onLeftChanged(RangeSlider rangeSlider, int leftThumbValue, boolean fromUser);

        void onRightChanged(RangeSlider rangeSlider, int rightThumbValue, boolean fromUser);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint leftThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rightThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Thumbs are 12 dp in radius, and the track is inset by this much past the padding, so a thumb
     * at either end stays fully inside the view.
     */
    private final float thumbRadius;

    private int tickCount;
    private int leftIndex;
    private int rightIndex;
    /** The thumb being dragged: 0 none, 1 left, 2 right. */
    private int dragging;
    private RangeChangeListener rangeChangeListener;

    public RangeSlider(Context context) {
        this(context, null);
    }

    public RangeSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 12 * density;
        trackPaint.setColor(Color.LTGRAY);
        trackPaint.setStrokeWidth(4 * density);
        rangePaint.setColor(Color.rgb(0x43, 0xA0, 0x47));
        rangePaint.setStrokeWidth(4 * density);
        leftThumbPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        rightThumbPaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
    }

    /**
     * Sets the number of steps and puts the thumbs at both ends.
     */
    public void setTickCount(int tickCount) {
        // A negative count is stored as 0, which also disables dragging.
        this.tickCount = Math.max(0, tickCount);
        leftIndex = 0;
        rightIndex = this.tickCount;
        invalidate();
    }

    public void setRangeChangeListener(RangeChangeListener rangeChangeListener) {
        this.rangeChangeListener = rangeChangeListener;
    }

    public int getLeftIndex() {
        return leftIndex;
    }

    public int getRightIndex() {
        return rightIndex;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted height is one thumb diameter plus vertical padding, then fitted by
        // resolveSize to the parent's constraint.
        int height = resolveSize((int) (thumbRadius * 2 + getPaddingTop() + getPaddingBottom()), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    private float startX() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackWidth() {
        // At least 1, so indexAt never divides by zero, even before layout gives the view a width.
        return Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius);
    }

    private float xOf(int index) {
        // For a 300 px track and 10 steps, step 4 lands 120 px right of the start.
        return startX() + (tickCount == 0 ? 0 : trackWidth() * index / tickCount);
    }

    private int indexAt(float x) {
        // Rounds to the nearest step and clamps to 0..tickCount, so touches past either end pin to
        // that end. With a 300 px track and 10 steps, a touch 145 px from the start gives 4.83,
        // which rounds to step 5.
        int index = Math.round((x - startX()) / trackWidth() * tickCount);
        return Math.max(0, Math.min(tickCount, index));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        canvas.drawLine(startX(), y, startX() + trackWidth(), y, trackPaint);
        canvas.drawLine(xOf(leftIndex), y, xOf(rightIndex), y, rangePaint);
        canvas.drawCircle(xOf(leftIndex), y, thumbRadius, leftThumbPaint);
        canvas.drawCircle(xOf(rightIndex), y, thumbRadius, rightThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || tickCount == 0) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; on a tie, the one on the side of the touch.
                float toLeft = Math.abs(x - xOf(leftIndex));
                float toRight = Math.abs(x - xOf(rightIndex));
                // When both thumbs sit on one step, a touch left of them takes the left thumb and
                // any other touch takes the right. This way the drag can always move in the
                // touched direction.
                dragging = toLeft < toRight || (toLeft == toRight && x < xOf(leftIndex)) ? 1 : 2;
                // Keeps a scrolling parent from taking over the gesture once dragging begins.
                getParent().requestDisallowInterceptTouchEvent(true);
                // The thumb jumps to the touched step on the down event itself, not only on later
                // moves.
                moveThumb(indexAt(x));
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(indexAt(x));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With no thumb selected, moveThumb ignores everything until the next down.
                dragging = 0;
                return true;
            default:
                return false;
        }
    }

    private void moveThumb(int index) {
        if (dragging == 1) {
            // The left thumb is clamped to the right one, and the right to the left, so they may
            // meet but never cross.
            index = Math.min(index, rightIndex);
            // An unchanged step returns before any callback or redraw, so listeners hear only real
            // changes.
            if (index == leftIndex) return;
            leftIndex = index;
            if (rangeChangeListener != null) rangeChangeListener.onLeftChanged(this, leftIndex, true);
        } else if (dragging == 2) {
            index = Math.max(index, leftIndex);
            if (index == rightIndex) return;
            rightIndex = index;
            if (rangeChangeListener != null) rangeChangeListener.onRightChanged(this, rightIndex, true);
        } else {
            return;
        }
        if (rangeChangeListener != null) rangeChangeListener.onRangeChanged(this, leftIndex, rightIndex);
        invalidate();
    }
}
