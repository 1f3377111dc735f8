/*
 * Hosts exactly one child and makes it fill this view. Measuring hands the incoming specs straight
 * to the child and takes on the child's measured size. Layout stretches the child over this view's
 * whole area from its top-left corner. Both passes throw IllegalStateException for zero children
 * or for more than one.
 */
package com.solroria.taskstodo.ui.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class DummyLayout extends ViewGroup {
    public DummyLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DummyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DummyLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() != 1) {
            throw new IllegalStateException("Need 1 child");
        }
        View child = getChildAt(0);
        child.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(child.getMeasuredWidth(), child.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() != 1) {
            throw new IllegalStateException("Need 1 child");
        }
        // Child bounds are local to this view, so r - l and b - t give this view's own width and
        // height.
        getChildAt(0).layout(0, 0, r - l, b - t);
    }
}
