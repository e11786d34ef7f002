/*
 * Custom view that draws indicatorLength circles centred in its bounds. It fills the circles whose
 * index is below indicatorLevel and outlines the rest in white. Every level change goes through
 * setIndicatorLevel, which clamps the value and invalidates, so clear and deleteLast cannot push
 * the level out of range. wrongInput sets the animating flag and runs a horizontal shake on
 * translationX. Only when that animator ends does it reset the flag and empty the dots.
 */
package com.solrivex.mobile.view.passcode;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots for a PIN being typed: the first "level" dots are filled. A wrong entry shakes the
 * row and empties it; while that runs isAnimating() is true.
 */
public class PasscodeIndicator extends View {

    private static final int DEFAULT_LENGTH = 4;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    /**
     * Starts at 4 and nothing in this class changes it; onMeasure and onDraw both size the row
     * from it.
     */
    private int indicatorLength = DEFAULT_LENGTH;
    private int indicatorLevel;
    private boolean animating;

    public PasscodeIndicator(Context context) {
        this(context, null);
    }

    public PasscodeIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density * 1.5f);
        strokePaint.setColor(Color.WHITE);
    }

    public int getIndicatorLength() {
        return indicatorLength;
    }

    /** Fills the first level dots (clamped to 0..length). */
    public void setIndicatorLevel(int level) {
        // With a length of 4, a level of 7 becomes 4, and deleteLast on an empty row asks for -1,
        // which becomes 0.
        indicatorLevel = Math.max(0, Math.min(level, indicatorLength));
        invalidate();
    }

    public boolean isAnimating() {
        return animating;
    }

    /** Empties every dot. */
    public void clear() {
        setIndicatorLevel(0);
    }

    /** Empties the last filled dot. */
    public void deleteLast() {
        setIndicatorLevel(indicatorLevel - 1);
    }

    /** Shakes the row, then empties it. */
    public void wrongInput() {
        animating = true;
        // The offsets are in dp scaled by density: 12 right, 12 left, 8 right, 8 left, then 0, so
        // the view ends where it started.
        ObjectAnimator shake = ObjectAnimator.ofFloat(this, View.TRANSLATION_X,
                0, 12 * density, -12 * density, 8 * density, -8 * density, 0);
        shake.setDuration(300);
        shake.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                clear();
            }
        });
        shake.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 2 with no padding, dots are 24 px and gaps 32 px, so the width is 4*24 + 3*32
        // = 192 px. The extra 4 dp of height is room beyond the 12 dp dot.
        int dot = (int) (12 * density);
        int gap = (int) (16 * density);
        int width = indicatorLength * dot + (indicatorLength - 1) * gap + getPaddingLeft() + getPaddingRight();
        int height = dot + getPaddingTop() + getPaddingBottom() + (int) (4 * density);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = 6 * density;
        float gap = 16 * density;
        // This uses the same geometry as onMeasure, 12 dp dots and 16 dp gaps. The row is centred
        // horizontally and x starts at the centre of the first dot.
        float total = indicatorLength * radius * 2 + (indicatorLength - 1) * gap;
        float x = (getWidth() - total) / 2f + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < indicatorLength; i++) {
            // The radius shrinks by half the stroke width so an outline's stroke stays inside its
            // 12 dp cell. Filled dots use the same radius, so filled and empty dots match in size.
            canvas.drawCircle(x, y, radius - strokePaint.getStrokeWidth() / 2, i < indicatorLevel ? fillPaint : strokePaint);
            x += radius * 2 + gap;
        }
    }
}
