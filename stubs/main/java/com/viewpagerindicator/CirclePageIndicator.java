// Small replacement for the unserved library ViewPagerIndicator (CirclePageIndicator), written for this project.
package com.viewpagerindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Draws one dot per page of a ViewPager, centred; the dot of the current page is filled.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener, ViewPager.OnAdapterChangeListener {

    private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private PagerAdapter adapter;
    private int currentItem;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius and colours are fixed here and attrs only reaches View, whereas the library
        // reads radius, colours and other options from XML attributes and styles.
        radius = 4 * context.getResources().getDisplayMetrics().density;
        paintFill.setStyle(Paint.Style.FILL);
        paintFill.setColor(Color.WHITE);
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setStrokeWidth(radius / 3);
        paintStroke.setColor(Color.GRAY);
    }

    public void setViewPager(ViewPager view) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
            viewPager.removeOnAdapterChangeListener(this);
        }
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        viewPager = view;
        adapter = view.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager sem adapter.");
        }
        adapter.registerDataSetObserver(observer);
        viewPager.addOnPageChangeListener(this);
        viewPager.addOnAdapterChangeListener(this);
        currentItem = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    /**
     * This only moves the filled dot, whereas the library's setCurrentItem also switches the bound
     * ViewPager to that page and throws when no pager is bound.
     */
    public void setCurrentItem(int item) {
        currentItem = item;
        invalidate();
    }

    public void setFillColor(int color) {
        paintFill.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        paintStroke.setColor(color);
        invalidate();
    }

    private int getCount() {
        return viewPager != null && viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) (getPaddingLeft() + getPaddingRight() + getCount() * 2 * radius + Math.max(0, getCount() - 1) * radius * 2 + 2);
        int h = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 2);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        float passo = radius * 4;
        float largura = (count - 1) * passo;
        float x0 = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - largura) / 2f;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float x = x0 + i * passo;
            if (i == currentItem) {
                canvas.drawCircle(x, y, radius, paintFill);
            }
            canvas.drawCircle(x, y, radius, paintStroke);
        }
    }

    /** The pager got a new adapter: count its pages from now on. */
    @Override
    public void onAdapterChanged(ViewPager pager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        currentItem = pager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    /**
     * This is left empty, so the filled dot jumps when a page is selected, whereas the library in
     * its default non-snap mode slides the dot along with the scroll offset.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
