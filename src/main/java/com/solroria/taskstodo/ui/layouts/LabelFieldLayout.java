package com.solroria.taskstodo.ui.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.solroria.util.DisplayUtils;

/**
 * Children come in label/field pairs, one pair per row: an even index is a label and the next
 * index is its field. Only the label's visibility decides whether a row is shown, so a GONE label
 * also hides its field. The child count is expected to be even.
 */
public class LabelFieldLayout extends ViewGroup {
    private final int gap;
    private int labelWidth = 0;
    private int fieldWidth = 0;
    private int totalHeight = 0;

    public LabelFieldLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The gap between the label and field columns is 4 times the scaled density, truncated to
        // whole pixels.
        gap = (int) (DisplayUtils.getScaledDensity(context) * 4);
    }

    public LabelFieldLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        gap = (int) (DisplayUtils.getScaledDensity(context) * 4);
    }

    public LabelFieldLayout(Context context) {
        super(context);

        gap = (int) (DisplayUtils.getScaledDensity(context) * 4);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        // In the first pass, each child picks its own size, up to the available width and height.
        int width = MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST);
        int height = MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST);

        // These values accumulate over the pass, so they must start from zero on every measure.
        labelWidth = 0;
        fieldWidth = 0;
        totalHeight = 0;

        int childCount = getChildCount();

        for (int i = 0; i < childCount; ) {
            View labelView = getChildAt(i);
            if (labelView.getVisibility() != GONE) {
                View fieldView = getChildAt(i + 1);
                labelView.measure(width, height);
                fieldView.measure(width, height);

                // labelWidth and fieldWidth keep the widest label and the widest field. Each row is as tall
                // as its taller child.
                labelWidth = Math.max(labelWidth, labelView.getMeasuredWidth());
                fieldWidth = Math.max(fieldWidth, fieldView.getMeasuredWidth());
                totalHeight += Math.max(labelView.getMeasuredHeight(), fieldView.getMeasuredHeight());
            }
            i += 2;
        }


        // With an exact width, a second pass fixes every row. Labels get the label column width.
        // Fields get the field width, capped at what is left after the label and the gap. Both get
        // the row height. For example, w=300, labelWidth=80, gap=8 and fieldWidth=250 give fields 212 wide.
        if (widthMode == MeasureSpec.EXACTLY) {

            int labelWidthMeasureSpec = MeasureSpec.makeMeasureSpec(labelWidth, MeasureSpec.EXACTLY);
            int fieldWidthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(fieldWidth, w - labelWidth - gap), MeasureSpec.EXACTLY);

            for (int i = 0; i < childCount; ) {
                View labelView = getChildAt(i);
                if (labelView.getVisibility() != GONE) {
                    View fieldView = getChildAt(i + 1);

                    int rowHeight = Math.max(labelView.getMeasuredHeight(), fieldView.getMeasuredHeight());

                    int rowHeightMeasureSpec = MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY);
                    labelView.measure(labelWidthMeasureSpec, rowHeightMeasureSpec);
                    fieldView.measure(fieldWidthMeasureSpec, rowHeightMeasureSpec);
                }
                i += 2;
            }

        }
        // The height is the sum of the visible row heights. An exact width is taken as given.
        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? w : labelWidth + gap + fieldWidth, totalHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed again on every layout pass: a row can change while this view's
        // bounds stay the same.
        int childCount = getChildCount();
        int top = 0;

        for (int i = 0; i < childCount; ) {
            View labelView = getChildAt(i);
            int bottom;
            if (labelView.getVisibility() != GONE) {
                View fieldView = getChildAt(i + 1);

                bottom = top + Math.max(labelView.getMeasuredHeight(), fieldView.getMeasuredHeight());

                labelView.layout(0, top, labelWidth, bottom);
                fieldView.layout(labelWidth + gap, top, labelWidth + gap + fieldView.getMeasuredWidth(), bottom);
            } else {
                // A hidden row takes no height.
                bottom = top;
            }
            i += 2;
            top = bottom;
        }
    }
}
