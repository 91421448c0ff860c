// Stand-in for the ColorSeekBar library (com.rtugeek.android.colorseekbar, not served): a bar of
// colours to pick from by touch, with an optional alpha bar below it.
package com.rtugeek.android.colorseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The colour bar runs from position 0 to the max position; the colour at a position is
 * interpolated between the colour seeds. The alpha bar runs from 0 (opaque) to 255 (clear).
 * Sizes are given in dp.
 */
public class ColorSeekBar extends View {

    public interface OnColorChangeListener {
        /**
         * @param colorBarPosition 0..max position on the colour bar
         * @param alphaBarPosition 0 (opaque) .. 255 (clear)
         * @param color            the picked colour with its alpha
         */
        void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color);
    }

    private static final int MAX_ALPHA_POSITION = 255;

    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] colorSeeds = {Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.WHITE};
    private int maxPosition = 100;
    private int colorBarPosition;
    private int alphaBarPosition;
    private boolean showAlphaBar;
    private float barHeight;
    private float thumbHeight;
    private float barMargin;
    private boolean touchingAlphaBar;
    private OnColorChangeListener listener;

    public ColorSeekBar(Context context) {
        this(context, null);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        barHeight = 2 * density;
        thumbHeight = 20 * density;
        barMargin = 5 * density;
    }

    public void setMaxPosition(int maxPosition) {
        this.maxPosition = Math.max(1, maxPosition);
        colorBarPosition = Math.min(colorBarPosition, this.maxPosition);
        invalidate();
    }

    /** Colours to interpolate between, from an array resource of colours. */
    public void setColorSeeds(int arrayResId) {
        TypedArray array = getResources().obtainTypedArray(arrayResId);
        try {
            int[] seeds = new int[array.length()];
            for (int i = 0; i < seeds.length; i++) {
                seeds[i] = array.getColor(i, Color.BLACK);
            }
            if (seeds.length > 0) {
                colorSeeds = seeds;
            }
        } finally {
            array.recycle();
        }
        invalidate();
    }

    public void setShowAlphaBar(boolean show) {
        showAlphaBar = show;
        requestLayout();
        invalidate();
    }

    public void setBarHeight(float dp) {
        barHeight = dp * density;
        requestLayout();
        invalidate();
    }

    public void setThumbHeight(float dp) {
        thumbHeight = dp * density;
        requestLayout();
        invalidate();
    }

    public void setBarMargin(float dp) {
        barMargin = dp * density;
        requestLayout();
        invalidate();
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    /** The picked colour, alpha included. */
    private int getColor() {
        // In this stub getColor() is private, so callers get the picked colour only through the
        // listener; the library's ColorSeekBar offers getColor() as a public method.
        int color = colorAt(colorBarPosition);
        int alpha = MAX_ALPHA_POSITION - (showAlphaBar ? alphaBarPosition : 0);
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

    private int colorAt(int position) {
        if (colorSeeds.length == 1) {
            return colorSeeds[0];
        }
        float scaled = position / (float) maxPosition * (colorSeeds.length - 1);
        int index = Math.min((int) scaled, colorSeeds.length - 2);
        float t = scaled - index;
        int from = colorSeeds[index];
        int to = colorSeeds[index + 1];
        return Color.argb(
                mix(Color.alpha(from), Color.alpha(to), t),
                mix(Color.red(from), Color.red(to), t),
                mix(Color.green(from), Color.green(to), t),
                mix(Color.blue(from), Color.blue(to), t));
    }

    private static int mix(int from, int to, float t) {
        return Math.round(from + (to - from) * t);
    }

    // ---- geometry: one row of thumb height per bar, barMargin between rows ----

    private float barLeft() {
        return getPaddingLeft() + thumbHeight / 2;
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - thumbHeight / 2;
    }

    private float rowCentre(int row) {
        return getPaddingTop() + thumbHeight / 2 + row * (thumbHeight + barMargin);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rows = showAlphaBar ? 2 : 1;
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom()
                + rows * thumbHeight + (rows - 1) * barMargin);
        int width = getPaddingLeft() + getPaddingRight() + (int) (200 * density);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = barLeft();
        float right = barRight();
        if (right <= left) {
            return;
        }
        int color = colorAt(colorBarPosition);

        float y = rowCentre(0);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(new LinearGradient(left, 0, right, 0, colorSeeds, null, Shader.TileMode.CLAMP));
        canvas.drawRect(left, y - barHeight / 2, right, y + barHeight / 2, paint);
        paint.setShader(null);
        drawThumb(canvas, left + (right - left) * colorBarPosition / maxPosition, y, color | 0xFF000000);

        if (showAlphaBar) {
            y = rowCentre(1);
            paint.setShader(new LinearGradient(left, 0, right, 0,
                    color | 0xFF000000, color & 0x00FFFFFF, Shader.TileMode.CLAMP));
            canvas.drawRect(left, y - barHeight / 2, right, y + barHeight / 2, paint);
            paint.setShader(null);
            drawThumb(canvas, left + (right - left) * alphaBarPosition / MAX_ALPHA_POSITION, y, getColor());
        }
    }

    private void drawThumb(Canvas canvas, float x, float y, int color) {
        float radius = thumbHeight / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawCircle(x, y, radius - density, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, radius - density, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchingAlphaBar = showAlphaBar && event.getY() > (rowCentre(0) + rowCentre(1)) / 2;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                moveThumb(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                moveThumb(event.getX());
                return true;
            default:
                return true;
        }
    }

    private void moveThumb(float x) {
        float left = barLeft();
        float right = barRight();
        if (right <= left) {
            return;
        }
        float fraction = Math.max(0f, Math.min(1f, (x - left) / (right - left)));
        boolean changed;
        if (touchingAlphaBar) {
            int position = Math.round(fraction * MAX_ALPHA_POSITION);
            changed = position != alphaBarPosition;
            alphaBarPosition = position;
        } else {
            int position = Math.round(fraction * maxPosition);
            changed = position != colorBarPosition;
            colorBarPosition = position;
        }
        if (changed) {
            invalidate();
            if (listener != null) {
                listener.onColorChangeListener(colorBarPosition, alphaBarPosition, getColor());
            }
        }
    }
}
