/*
 * Measures its single child the way the parent class does, then caches that size. Once a layout
 * has happened, later measure passes replay the cached size, so the view keeps its size even if
 * the child's content changes. A change in the configuration's orientation between passes drops
 * the cache and measures again.
 */
package com.solroria.taskstodo.ui.layouts;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

/**
 * Keeps its measured size after the first layout until the orientation changes.
 */
public class StableLayout extends DummyLayout {

    /**
     * Set by onLayout, so any measure pass before the first layout always measures for real.
     */
    private boolean laidOut = false;

    private int lastOrientation;
    private int cachedWidth;
    private int cachedHeight;

    public StableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public StableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StableLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Configuration config = getContext().getResources().getConfiguration();
        int orientation = config.orientation;

        if (orientation == lastOrientation && laidOut) {
            setMeasuredDimension(cachedWidth, cachedHeight);
        } else {
            // Cleared here so that the fresh size is reused only after the next layout pass.
            laidOut = false;
            lastOrientation = orientation;

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            cachedWidth = getMeasuredWidth();
            cachedHeight = getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        laidOut = true;
        super.onLayout(changed, l, t, r, b);
    }
}
