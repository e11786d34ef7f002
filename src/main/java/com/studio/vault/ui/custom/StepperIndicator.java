/*
 * Draws a row of numbered circles joined by line segments, one per step, spread across the padded
 * width. setViewPager copies the adapter's page count once and adds a listener that moves the
 * current step on each page selection. setStepCount and setCurrentStep clamp their inputs and
 * redraw. Steps before the current one are filled white, the current one is a white outline and
 * later ones are translucent outlines; a connector is white only when it leaves a finished step.
 */
package com.studio.vault.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of numbered steps joined by lines, one per page of the ViewPager it follows. Steps before
 * the current one are drawn as done, the current one is outlined.
 */
public class StepperIndicator extends View {

    private static final int COLOR_DONE = 0xFFFFFFFF;
    /**
     * The same white as COLOR_DONE at a lower alpha.
     */
    private static final int COLOR_PENDING = 0x66FFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    /**
     * Kept at least 1, so stepCount - 1 in setCurrentStep and onDraw is never negative.
     */
    private int stepCount = 1;
    private int currentStep;

    public StepperIndicator(Context context) {
        this(context, null);
    }

    public StepperIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * density);
    }

    /**
     * Takes the step count from the pager's adapter and follows its page changes.
     */
    public void setViewPager(ViewPager viewPager) {
        // The count is read only here; later adapter changes must be passed through setStepCount.
        if (viewPager.getAdapter() != null) {
            setStepCount(viewPager.getAdapter().getCount());
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurrentStep(position);
            }
        });
    }

    public void setStepCount(int stepCount) {
        this.stepCount = Math.max(1, stepCount);
        invalidate();
    }

    public void setCurrentStep(int currentStep) {
        // Clamps into 0..stepCount-1, e.g. 7 with 4 steps becomes 3 and -1 becomes 0.
        this.currentStep = Math.max(0, Math.min(currentStep, stepCount - 1));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (32 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = 10 * density;
        float cy = getHeight() / 2f;
        float left = getPaddingLeft() + radius;
        float right = getWidth() - getPaddingRight() - radius;
        // Worked example at density 1 with no padding, width 300 and 4 steps: left 10, right 290,
        // gap 280 / 3 ≈ 93.3, so the centers are 10, 103.3, 196.7 and 290. A single step is
        // centered instead.
        float gap = stepCount > 1 ? (right - left) / (stepCount - 1) : 0;
        paint.setStrokeWidth(2 * density);
        for (int i = 0; i < stepCount; i++) {
            float cx = stepCount > 1 ? left + gap * i : getWidth() / 2f;
            if (i < stepCount - 1) {
                paint.setColor(i < currentStep ? COLOR_DONE : COLOR_PENDING);
                paint.setStyle(Paint.Style.STROKE);
                // The segment runs from this circle's right edge to the next circle's left edge,
                // so it never crosses a circle.
                canvas.drawLine(cx + radius, cy, cx + gap - radius, cy, paint);
            }
            paint.setColor(i <= currentStep ? COLOR_DONE : COLOR_PENDING);
            paint.setStyle(i < currentStep ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(cx, cy, radius, paint);
            paint.setStyle(Paint.Style.FILL);
            // Shifting the baseline by half of descent plus ascent centers the digit vertically on
            // cy; the text keeps the color chosen for its circle.
            canvas.drawText(String.valueOf(i + 1), cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
