package com.norvavan.irecordscreen.screenshot.ui.editor.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norvavan.irecordscreen.screenshot.R;

/**
 * A frame laid over the video: dragged inside it moves, dragged by a corner it resizes, keeping
 * the aspect ratio set with {@link #setAspectRatio(int, int)} ((0, 0) = free). The rates give the
 * frame as fractions of this view, which has the video's size on screen.
 */
public class CropView extends View {
    private final RectF frame = new RectF();
    private final Paint framePaint = new Paint();
    private final Paint shadePaint = new Paint();
    private final float touchRadius;
    private final float minSize;
    private int ratioW;
    private int ratioH;
    /** -1 while nothing is dragged, 4 while the frame moves, 0..3 a corner (tl, tr, br, bl). */
    private int dragMode = -1;
    private float lastX;
    private float lastY;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        minSize = 48 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(getResources().getColor(R.color.crop_frame));
        shadePaint.setColor(getResources().getColor(R.color.crop_shade));
    }

    /**
     * Sets the largest frame of that ratio, centred; (0, 0) frees the ratio and takes the whole
     * view.
     */
    public void setAspectRatio(int w, int h) {
        ratioW = w;
        ratioH = h;
        resetFrame(getWidth(), getHeight());
        invalidate();
    }

    private void resetFrame(int width, int height) {
        float fw = width;
        float fh = height;
        if (ratioW > 0 && ratioH > 0) {
            if (width * ratioH > height * ratioW) {
                fw = (float) height * ratioW / ratioH;
            } else {
                fh = (float) width * ratioH / ratioW;
            }
        }
        frame.set((width - fw) / 2, (height - fh) / 2, (width + fw) / 2, (height + fh) / 2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetFrame(w, h);
    }

    public float getXRate() {
        return frame.left / getWidth();
    }

    public float getYRate() {
        return frame.top / getHeight();
    }

    public float getWidthRate() {
        return frame.width() / getWidth();
    }

    public float getHeightRate() {
        return frame.height() / getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), frame.top, shadePaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shadePaint);
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragMode = cornerAt(x, y);
                if (dragMode == -1 && frame.contains(x, y)) {
                    dragMode = 4;
                }
                lastX = x;
                lastY = y;
                return dragMode != -1;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == 4) {
                    moveFrame(x - lastX, y - lastY);
                } else if (dragMode != -1) {
                    resizeFrame(dragMode, x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragMode = -1;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private int cornerAt(float x, float y) {
        float[] xs = {frame.left, frame.right, frame.right, frame.left};
        float[] ys = {frame.top, frame.top, frame.bottom, frame.bottom};
        for (int i = 0; i < 4; i++) {
            if (Math.abs(x - xs[i]) <= touchRadius && Math.abs(y - ys[i]) <= touchRadius) {
                return i;
            }
        }
        return -1;
    }

    /** Moves the frame by (dx, dy), stopping at the view's edges. */
    void moveFrame(float dx, float dy) {
        dx = Math.max(-frame.left, Math.min(dx, getWidth() - frame.right));
        dy = Math.max(-frame.top, Math.min(dy, getHeight() - frame.bottom));
        frame.offset(dx, dy);
    }

    /**
     * Puts corner (0 tl, 1 tr, 2 br, 3 bl) at (x, y) inside the view while the opposite corner
     * stays; a fixed ratio takes the smaller of the two sizes it allows.
     */
    void resizeFrame(int corner, float x, float y) {
        float anchorX = (corner == 0 || corner == 3) ? frame.right : frame.left;
        float anchorY = (corner == 0 || corner == 1) ? frame.bottom : frame.top;
        x = Math.max(0, Math.min(x, getWidth()));
        y = Math.max(0, Math.min(y, getHeight()));
        float w = Math.max(Math.abs(anchorX - x), Math.min(minSize, getWidth()));
        float h = Math.max(Math.abs(anchorY - y), Math.min(minSize, getHeight()));
        boolean left = corner == 0 || corner == 3;
        boolean top = corner == 0 || corner == 1;
        // The anchored side may lack room for the minimum size: the frame then stops at the edge.
        w = Math.min(w, left ? anchorX : getWidth() - anchorX);
        h = Math.min(h, top ? anchorY : getHeight() - anchorY);
        if (ratioW > 0 && ratioH > 0) {
            if (w * ratioH > h * ratioW) {
                w = h * ratioW / ratioH;
            } else {
                h = w * ratioH / ratioW;
            }
        }
        frame.set(left ? anchorX - w : anchorX, top ? anchorY - h : anchorY,
                left ? anchorX : anchorX + w, top ? anchorY : anchorY + h);
    }
}
