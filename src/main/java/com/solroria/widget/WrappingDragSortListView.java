package com.solroria.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import com.solroria.taskstodo.ui.DragSortAdapter;
import com.mobeta.android.dslv.DragSortListView;

/**
 * Grows in height to fit all items.
 *
 * If there is an input adapter, its first item's height is considered an approximate height for each item.
 * This will save many position-specific measurements.
 */

public class WrappingDragSortListView extends DragSortListView {

    private static int lastMeasuredHeight = -1;

    public WrappingDragSortListView(Context context) {
        this(context, null);
    }

    public WrappingDragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The width comes from the parent class's measurement. The height is replaced by one row's
     * height times the number of items.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final ListAdapter inputAdapter = getInputAdapter();

        if (!isInEditMode() && inputAdapter != null) {
            final int items = inputAdapter.getCount();
            if (items == 0) {
                // No row to measure: zero rows take no height.
                this.setMeasuredDimension(getMeasuredWidth(), 0);
            } else if (inputAdapter instanceof DragSortAdapter) {
                final DragSortAdapter dsAdapter = (DragSortAdapter) inputAdapter;
                // A DragSortAdapter supplies a row view it has already measured.
                View itemView = dsAdapter.getMeasuredView(widthMeasureSpec, heightMeasureSpec, this);
                // Each row counts one divider. For example, 40 px rows, 1 px dividers and 5 items
                // give 205 px.
                final int
                        w = this.getMeasuredWidth(),
                        dividerHeight = this.getDividerHeight(),
                        piecewiseHeight = itemView.getMeasuredHeight() + dividerHeight,
                        h = piecewiseHeight * items;
                this.setMeasuredDimension(w, h);
            } else {
                // Measure the first item's View height.
                View itemView = inputAdapter.getView(0, null, this);
                // Only the first row is measured, and its height is used for every row.
                itemView.measure(widthMeasureSpec, heightMeasureSpec);

                final int
                        w = this.getMeasuredWidth(),
                        dividerHeight = this.getDividerHeight(),
                        piecewiseHeight = itemView.getMeasuredHeight() + dividerHeight,
                        h = piecewiseHeight * items;

                super.setMeasuredDimension(w, h);
            }
        } else {
            // In edit mode or without an adapter, show room for four rows.
            this.setMeasuredDimension(
                    getMeasuredWidth(),
                    (this.getDividerHeight() + getMeasuredHeight()) * 4);
        }

        lastMeasuredHeight = this.getMeasuredHeight();
    }

}
