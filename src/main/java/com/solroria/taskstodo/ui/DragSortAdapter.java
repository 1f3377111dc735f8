/*
 * Shows an array of items in a reorderable order without moving the items themselves. The
 * positionOrder array maps each display position to an index in the original array, and it starts
 * as the identity order. Row creation looks up the mapped item and passes it to the subclass's
 * bindView. When the drag-sort list reports a drop, the mapping is rotated and the list is
 * refreshed. A single measured row is cached for callers that need a row size.
 */
package com.solroria.taskstodo.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.mobeta.android.dslv.DragSortListView;

public abstract class DragSortAdapter<I> extends ArrayAdapter<I> implements DragSortListView.DropListener {

    private final LayoutInflater inflater;
    private final int layoutResource;
    /**
     * positionOrder[displayPosition] holds the item index shown there; the constructor gives it
     * one entry per initial item.
     */
    private int[] positionOrder;
    private View measuredView = null;

    public DragSortAdapter(Context context, int resId, I[] objects) {
        super(context, resId, android.R.id.text1, objects);
        layoutResource = resId;
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        positionOrder = new int[objects.length];
        for (int pos = 0; pos < positionOrder.length; pos++) {
            positionOrder[pos] = pos;
        }
    }

    public final int[] getPositionOrder() {
        return positionOrder;
    }

    /**
     * The given array is stored as is, so later drops rewrite the caller's array; its length is
     * not checked against the item count.
     */
    public final void setPositionOrder(int[] positionOrder) {
        this.positionOrder = positionOrder;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getRowView(position, convertView, layoutResource, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getRowView(position, convertView, layoutResource, parent);
    }

    private View getRowView(int position, View convertView, int layoutResource, ViewGroup parent) {
        // Recycled rows are reused; otherwise the layout is inflated without a parent view.
        View resultView = (convertView == null) ? inflater.inflate(layoutResource, null) : convertView;
        int itemPosition = this.positionOrder[position];
        // bindView receives the underlying item index, not the display position, so subclasses
        // compare selections against item indexes.
        I item = getItem(itemPosition);
        return bindView(resultView, parent, itemPosition, item);
    }

    // moves the entry at position from to position to
    @Override
    public final void drop(int from, int to) {
        if (from != to) {
            // With order [0,1,2,3], drop(3,1) gives [0,3,1,2] and drop(0,2) gives [1,2,0,3].
            int movedElement = this.positionOrder[from];
            // Entries between the two positions each shift one step toward from, which frees slot
            // to for the moved entry.
            if (from > to) {
                for (int moveElement = from; moveElement > to; moveElement--)
                    this.positionOrder[moveElement] = this.positionOrder[moveElement - 1];
            } else {
                for (int moveElement = from; moveElement < to; moveElement++)
                    this.positionOrder[moveElement] = this.positionOrder[moveElement + 1];
            }
            this.positionOrder[to] = movedElement;
            this.notifyDataSetChanged();
        }
    }

    protected abstract View bindView(View view, ViewGroup parent, int itemPosition, I item);

    /**
     * @return View with measured size set
     */
    public final View getMeasuredView(int widthMeasureSpec, int heightMeasureSpec, ViewGroup parent) {
        // Built and measured only on the first call, from row 0; later calls return the same view
        // even with different measure specs.
        if (this.measuredView == null) {
            this.measuredView = getView(0, null, parent);
            this.measuredView.measure(widthMeasureSpec, heightMeasureSpec);
        }
        return this.measuredView;
    }

}
