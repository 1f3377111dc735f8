/*
 * A TextView that switches between a limited number of lines and unlimited lines, with a
 * background drawable showing which state it is in. Each setter stores its value and reapplies the
 * state through updateExpansionState. After every layout, onLayout recomputes whether the text
 * runs past collapsedLines. The view is clickable only when it is expandable and the text is
 * longer than the limit, and expanded changes only through setExpanded.
 */
package com.solroria.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solroria.taskstodo.R;
import com.solroria.util.StringUtils;

/**
 * A text view that can be expanded from a limited number of lines
 * to show the whole text.
 */

public class ExpandableTextView extends TextView {

    /**
     * Whether or not the text view is expandable.
     */
    private boolean expandable = true;
    private boolean expanded = false;
    private boolean longerThanCollapsedLines = true;

    /**
     * Holds -1 until setCollapsedLines is called; the value is passed to setMaxLines unchanged.
     */
    private int collapsedLines = -1;

    public ExpandableTextView(Context context) {
        super(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setExpandable(boolean newVal) {
        expandable = newVal;
        updateExpansionState();
    }

    public void setExpanded(boolean newVal) {
        expanded = newVal;
        updateExpansionState();
    }

    public void setLongerThanCollapsedLines(boolean isLonger) {
        longerThanCollapsedLines = isLonger;
        updateExpansionState();
    }

    public void setCollapsedLines(int collapsedLines) {
        this.collapsedLines = collapsedLines;
        updateExpansionState();
    }

    /**
     * Update the various views to reflect the current expansion state.
     */
    private void updateExpansionState() {
        // Text that fits within the limit gets no indicator and no click handling, even when
        // expanded is true.
        if (expandable && longerThanCollapsedLines) {
            setClickable(true);
            if (expanded) {
                setViewBackgroundWithoutResettingPadding(R.drawable.list_entry_activate_select_expanded);
                setMaxLines(Integer.MAX_VALUE);
            } else {
                setViewBackgroundWithoutResettingPadding(R.drawable.list_entry_activate_select_collapsed);
                setMaxLines(collapsedLines);
            }
        } else {
            setClickable(false);
            setViewBackgroundWithoutResettingPadding(0);
            setMaxLines(collapsedLines);
        }
    }

    /**
     * instead of {@link #setBackgroundResource(int)}
     */
    public void setViewBackgroundWithoutResettingPadding(final int backgroundRes) {
        // Padding is read before setBackgroundResource, which can replace it with the drawable's
        // padding, and is restored afterwards.
        final int paddingBottom = getPaddingBottom(), paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight(), paddingTop = getPaddingTop();

        this.setBackgroundResource(backgroundRes);

        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // With collapsedLines at 3, a 5-line text sets the flag to true and a 2-line or blank text
        // sets it to false. The flag goes through the setter, so the state is reapplied after
        // every layout.
        setLongerThanCollapsedLines(!StringUtils.isBlank(getText()) && getLineCount() > collapsedLines);
    }
}
