/*
 * A LinearLayout that calls a single registered no-argument listener each time the framework
 * reports a visibility change for this view or one of its ancestors. The call is made after the
 * base handling.
 */
package com.solroria.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A linear layout that notifies a listener when its visibility changes.
 */

public class VisibilityChangedCallbackLinearLayout extends LinearLayout {

    /**
     * Only one listener is kept: setting a new one replaces the old, and null turns notification
     * off.
     */
    private OnVisibilityChangedListener visibilityListener = null;

    public VisibilityChangedCallbackLinearLayout(Context context) {
        this(context, null);
    }

    public VisibilityChangedCallbackLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Fires for every reported change, including repeated ones, and passes neither the view
        // that changed nor the new visibility.
        if (visibilityListener != null)
            visibilityListener.onVisibilityChanged();
    }

    public void setVisibilityListener(OnVisibilityChangedListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    public OnVisibilityChangedListener getVisibilityListener() {
        return visibilityListener;
    }

    public static interface OnVisibilityChangedListener {
        /**
         * For simplicity, not receiving arguments like
         * {@link View#onVisibilityChanged(View, int)} does.
         */
        void onVisibilityChanged();
    }
}
