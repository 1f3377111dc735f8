package com.solroria.taskstodo.ui.task;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solroria.taskstodo.R;

/**
 * This is an adapter for a list view with a cursor.
 * The entries of the list view are taken from a field of the cursor.
 */
public final class TaskListCursorAdapter extends BaseAdapter {

    // The context of this adapter.
    private final Context context;

    // The cursor of the data base.
    private Cursor cursor = null;

    private final LayoutInflater inflater;

    /**
     * Caches the inflater once; the context is also kept to load the heading text for position 0.
     */
    public TaskListCursorAdapter(final Context context) {
        super();
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Call this method to set the cursor. Call with null to remove the reference to a cursor.
     * @param newCursor
     */
    public void setCursor(final Cursor newCursor) {
        // Only a different cursor instance triggers a refresh. Passing the same cursor again does
        // nothing, and the replaced cursor is not closed here.
        if (this.cursor != newCursor) {
            this.cursor = newCursor;

            notifyDataSetChanged();
        }
    }

    /**
     * Position 0 is always the heading, so cursor rows are shifted by one, and the last row adds a
     * view. For example, 5 rows give a count of 7, and a null cursor gives 2.
     */
    @Override
    public int getCount() {
        // Calculate the size of the cursor. It may be null.
        final int cursorCount = cursor == null ? 0 : cursor.getCount();
        // Append two entries: the headline of the list and the entry for adding a view.
        return cursorCount + 2;
    }

    @Override
    public Object getItem(final int position) {
        return getItemText(position);
    }

    @Override
    public long getItemId(int position) {
        // Return a value with a virtual ID
        if (position == 0) {
            // Fixed ID for the heading so it stays stable across cursor changes, as hasStableIds()
            // promises.
            return Integer.MAX_VALUE - 10;
        }

        // -1 is returned when there is no cursor or the position lies beyond its rows.
        long id = -1;
        // List position 1 maps to cursor row 0 because of the heading.
        if (cursor != null && cursor.moveToPosition(position - 1)) {
            id = cursor.getLong(cursor.getColumnIndex("_id"));
        }

        return id;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // The list passes back only views of the same view type, so a reused view already has the
        // right layout.
        View view = convertView;

        // Check if we can reuse the view by fetching it.
        if (view == null) {
            final int layout;

            switch (getItemViewType(position)) {
                case 2:
                    layout = R.layout.drawer_list_new_entry;
                    break;
                case 0:
                    layout = R.layout.drawer_list_header;
                    break;
                case 1:
                default:
                    layout = R.layout.drawer_list_entry;
            }

            // attachToRoot is false because the list view adds the row itself.
            view = inflater.inflate(layout, parent, false);
        }

        // A layout without a text1 view is returned without text.
        final TextView text = (TextView) view.findViewById(android.R.id.text1);
        if (text != null) {
            text.setText(getItemText(position));
        }

        return view;
    }

    /**
     * Returns one entry from the cursor.
     * @param position
     * @return The entry, or "".
     */
    private String getItemText(final int position) {
        // Return the virtual heading item
        if (position == 0) {
            return context.getString(R.string.TaskListViews);
        }

        if (cursor == null) {
            return "";
        }

        if (cursor.moveToPosition(position - 1)) {
            return cursor.getString(cursor.getColumnIndex("A_NAME"));
        }

        return "";
    }

    @Override
    public boolean hasStableIds() {
        // IDs come from the "_id" column, plus the fixed heading ID.
        return true;
    }

    @Override
    public int getViewTypeCount() {
        // The list view has three types of rows: The heading, the entries, and an entry for adding a view.
        return 3;
    }

    @Override
    public int getItemViewType(final int position) {
        // The head of the list is the header, the last row adds a view, the other rows are the entries.
        return position == 0 ? 0 : position == getCount() - 1 ? 2 : 1;
    }
}
