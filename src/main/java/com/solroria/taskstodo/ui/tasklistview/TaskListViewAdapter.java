/*
 * Shows a cursor of task list view rows, one list item each, labelled from the A_NAME column, and
 * lets the user toggle each view's visibility or reorder views by dragging. newView attaches the
 * eye button's click listener once for each created row view. bindView runs each time a row is
 * filled and stores that row's _id in the button's tag, which the listener later reads. drop turns
 * the two drag positions into A_ORDER values read from the current cursor and passes them to the
 * database.
 */
package com.solroria.taskstodo.ui.tasklistview;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.solroria.taskstodo.R;
import com.solroria.taskstodo.db.TaskDatabase;
import com.solroria.taskstodo.db.TaskListView;
import com.solroria.taskstodo.preferences.AppPreferences;
import com.mobeta.android.dslv.DragSortListView;

public final class TaskListViewAdapter extends SimpleCursorAdapter implements DragSortListView.DropListener {
    protected final TaskDatabase taskDb;
    protected Context context;

    public TaskListViewAdapter(Context context) {
        // No cursor is given here, so the list stays empty until one is set; A_NAME is bound to
        // the item's text1.
        super(context, R.layout.tasklistview_list_item, null, new String[] { "A_NAME" }, new int[] { android.R.id.text1 });
        this.context = context;
        this.taskDb = TaskDatabase.getInstance(context);
    }

    @Override
    public final View newView(final Context viewContext, Cursor cursor, final ViewGroup parent) {
        View view = super.newView(viewContext, cursor, parent);
        {
            final ImageButton visibilityButton = (ImageButton) view.findViewById(R.id.isVisible);
            // A focusable child in a list row would keep the row itself from receiving item
            // clicks.
            visibilityButton.setFocusable(false);
            visibilityButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The tag is written in bindView, so a recycled row view always reads the id
                    // of the row it currently shows.
                    final Long taskListViewId = (Long) visibilityButton.getTag();
                    final TaskListView taskListView = taskDb.getTaskListView(taskListViewId);
                    if (taskListView != null) {
                        taskListView.setVisible(!taskListView.isVisible());

                        taskDb.save(viewContext, taskListView);
                    }

                    // Keeps the row holding the tapped button checked; the cast assumes the parent
                    // is a ListView, and a NullPointerException here is ignored.
                    try {
                        ((ListView) parent).setItemChecked(((ListView) parent).getPositionForView(v), true);
                    } catch (NullPointerException e) {
                    }
                }
            });
        }

        return view;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        {
            final TextView title = (TextView) view.findViewById(android.R.id.text1);
            // The base size of 22 is multiplied by the font scale preference, so a scale of 1.5
            // gives 33.
            title.setTextSize(AppPreferences.getFontScale(context) * 22f);

            final ImageButton visibility = (ImageButton) view.findViewById(R.id.isVisible);
            visibility.setTag(Long.valueOf(cursor.getLong(cursor.getColumnIndex("_id"))));

            // Any non-zero A_VISIBLE counts as visible, which picks the open eye and black text;
            // zero picks the closed eye and gray text.
            final boolean isVisible = cursor.getInt(cursor.getColumnIndex("A_VISIBLE")) != 0;
            visibility.setImageResource(isVisible ? R.drawable.ic_action_eye_open : R.drawable.ic_action_eye_closed);
            title.setTextColor(context.getResources().getColor(isVisible ? android.R.color.black : android.R.color.darker_gray));
        }
    }

    /**
     * Moves the shared cursor to the position and reads A_ORDER there; it returns -1 when there is
     * no cursor or the value is null.
     */
    private int getOrder(int position) {
        int order = -1;
        final Cursor c = getCursor();
        if (c != null) {
            c.moveToPosition(position);
            int columnIdx = c.getColumnIndex("A_ORDER");

            if (!c.isNull(columnIdx)) {
                order = c.getInt(columnIdx);
            }
        }
        return order;
    }

    // moves the item at position from to position to by their stored order values
    @Override
    public final void drop(int from, int to) {

        // Dropping an item back on its own position changes nothing.
        if (from != to) {

            int fromOrder = getOrder(from);
            int toOrder = getOrder(to);

            taskDb.moveTaskListView(context, fromOrder, toOrder);
        }
    }
}
