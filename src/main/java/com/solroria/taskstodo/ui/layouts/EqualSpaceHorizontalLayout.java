/*
 * Lays out its non-GONE children side by side in cells of equal width, each spanning this view's
 * full height. onMeasure counts the visible children into a field and divides the available width
 * among them. onLayout reuses that count, so it relies on a measure pass having run first. Without
 * an exact height, the children are measured against the parent's height spec and the layout takes
 * the tallest one. With an exact height, each child is then measured to that height.
 */
package com.solroria.taskstodo.ui.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Layouts its children in equally spaced cells.
 */
public class EqualSpaceHorizontalLayout extends ViewGroup {
    /**
     * Written by onMeasure and read by onLayout; it stays 0 until the first measure pass.
     */
    private int visibleChildCount = 0;

    public EqualSpaceHorizontalLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EqualSpaceHorizontalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EqualSpaceHorizontalLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        visibleChildCount = countVisibleChildren();
        // Integer cell width for measuring: a width of 300 with 3 visible children gives each
        // child exactly 100. With no visible child the spec is 0, so nothing is divided by zero.
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(visibleChildCount == 0 ? 0 : widthSize / visibleChildCount, MeasureSpec.EXACTLY);

        boolean heightsAreEqual = false;
        if (heightMode != MeasureSpec.EXACTLY) {
            heightsAreEqual = true;

            int childCount = getChildCount();
            // -1 marks that no visible child has been measured yet, so the first visible child's
            // height seeds the comparison.
            int height = -1;

            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() != GONE) {
                    child.measure(childWidthMeasureSpec, heightMeasureSpec);

                    int childHeight = child.getMeasuredHeight();
                    if (height == -1) {
                        height = childHeight;
                    }
                    heightsAreEqual &= (childHeight == height);
                    height = Math.max(height, childHeight);
                }
            }
            // The layout becomes as tall as its tallest visible child, or 0 without one.
            heightSize = Math.max(height, 0);
        }

        // With an exact height, the children are measured to the exact height.
        if (!heightsAreEqual && heightMode == MeasureSpec.EXACTLY) {
            int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() != GONE) {
                    child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                }
            }
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();

        float w = r - l;
        // Float cells spread the rounding over the row: w=10 with 4 cells gives edges 0, 2, 5, 7
        // and 10, so the last cell ends exactly at the right edge. Float division by zero raises
        // no exception.
        float cellWidth = w / visibleChildCount;
        int cellNo = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Every cell starts at top 0 and is stretched to the full height b - t, whatever
                // height the child measured.
                child.layout((int) (cellNo * cellWidth), 0, (int) ((cellNo + 1) * cellWidth), b - t);
                cellNo++;
            }
        }
    }

    private int countVisibleChildren() {
        int childCount = getChildCount();
        int visibleChildCount = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                visibleChildCount++;
            }
        }
        return visibleChildCount;
    }
}
