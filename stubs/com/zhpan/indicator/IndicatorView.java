// Stand-in for zhpan's ViewPagerIndicator (com.zhpan.indicator.IndicatorView): a dot indicator that follows a ViewPager2.
package com.zhpan.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

/**
 * One circle per page of the ViewPager2, in a row; the current page's circle has the checked
 * colour and moves with the swipe as a worm: it stretches toward the next circle and then pulls
 * its tail after it. Each circle is sliderWidth wide, with a gap of the same width between
 * circles. The app sets only the circle style and the worm mode, so the stand-in has no other.
 */
public class IndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int normalColor = Color.LTGRAY;
    private int checkedColor = Color.DKGRAY;
    private float sliderWidth;
    private int pageCount;
    private int scrollPage;
    private float scrollOffset;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        sliderWidth = 8 * context.getResources().getDisplayMetrics().density;
    }

    public void setIndicatorStyle(int style) {
    }

    public void setSlideMode(int mode) {
    }

    public void setNormalColor(int color) {
        this.normalColor = color;
        invalidate();
    }

    public void setCheckedColor(int color) {
        this.checkedColor = color;
        invalidate();
    }

    /**
     * Width of each circle, in pixels.
     */
    public void setSliderWidth(float width) {
        this.sliderWidth = width;
        requestLayout();
        invalidate();
    }

    /**
     * Takes the page count from the pager's adapter (set it first) and follows the pager's
     * scrolling from now on.
     */
    public void setupWithViewPager(ViewPager2 viewPager) {
        pageCount = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getItemCount();
        scrollPage = viewPager.getCurrentItem();
        scrollOffset = 0;
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                scrollPage = position;
                scrollOffset = positionOffset;
                invalidate();
            }
        });
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Math.round(Math.max(0, pageCount * 2 - 1) * sliderWidth) + getPaddingLeft() + getPaddingRight();
        int height = Math.round(sliderWidth) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pageCount == 0) {
            return;
        }
        // The row is centred in the view.
        float rowWidth = (pageCount * 2 - 1) * sliderWidth;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - sliderWidth) / 2;
        float step = sliderWidth * 2;

        paint.setColor(normalColor);
        for (int i = 0; i < pageCount; i++) {
            drawMark(canvas, left + i * step, left + i * step + sliderWidth, top);
        }

        paint.setColor(checkedColor);
        float start = left + scrollPage * step;
        float head = start + Math.min(1f, scrollOffset * 2) * step;
        float tail = start + Math.max(0f, scrollOffset * 2 - 1) * step;
        drawMark(canvas, tail, head + sliderWidth, top);
    }

    /**
     * A circle from x1 to x2, stretched into a pill when wider than tall.
     */
    private void drawMark(Canvas canvas, float x1, float x2, float top) {
        rect.set(x1, top, x2, top + sliderWidth);
        canvas.drawRoundRect(rect, sliderWidth / 2, sliderWidth / 2, paint);
    }
}
