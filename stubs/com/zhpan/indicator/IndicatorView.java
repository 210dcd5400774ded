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
 * One mark per page of the ViewPager2, in a row; the current page's mark has the checked colour
 * and moves with the swipe. Each mark is sliderWidth wide, with a gap of the same width between
 * marks.
 */
public class IndicatorView extends View {
    /**
     * Styles: circles; any other style draws rounded squares of the same size.
     */
    private static final int STYLE_CIRCLE = 0;
    /**
     * Slide modes: the checked mark jumps when a page is selected; in worm mode it stretches
     * toward the next mark and then pulls its tail after it; in every other mode it glides.
     */
    private static final int MODE_NORMAL = 0;
    private static final int MODE_WORM = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int indicatorStyle = STYLE_CIRCLE;
    private int slideMode = MODE_NORMAL;
    private int normalColor = Color.LTGRAY;
    private int checkedColor = Color.DKGRAY;
    private float sliderWidth;
    private int pageCount;
    private int selectedPage;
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
        this.indicatorStyle = style;
        invalidate();
    }

    public void setSlideMode(int mode) {
        this.slideMode = mode;
        invalidate();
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
     * Width of each mark, in pixels.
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
        selectedPage = viewPager.getCurrentItem();
        scrollPage = selectedPage;
        scrollOffset = 0;
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                scrollPage = position;
                scrollOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                selectedPage = position;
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
        if (slideMode == MODE_NORMAL) {
            drawMark(canvas, left + selectedPage * step, left + selectedPage * step + sliderWidth, top);
        } else if (slideMode == MODE_WORM) {
            float start = left + scrollPage * step;
            float head = start + Math.min(1f, scrollOffset * 2) * step;
            float tail = start + Math.max(0f, scrollOffset * 2 - 1) * step;
            drawMark(canvas, tail, head + sliderWidth, top);
        } else {
            float start = left + (scrollPage + scrollOffset) * step;
            drawMark(canvas, start, start + sliderWidth, top);
        }
    }

    /**
     * A mark from x1 to x2: a circle (stretched into a pill when wider than tall) or a rounded
     * bar.
     */
    private void drawMark(Canvas canvas, float x1, float x2, float top) {
        rect.set(x1, top, x2, top + sliderWidth);
        float radius = indicatorStyle == STYLE_CIRCLE ? sliderWidth / 2 : sliderWidth / 4;
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
