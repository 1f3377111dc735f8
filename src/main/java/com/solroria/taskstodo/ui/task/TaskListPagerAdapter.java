package com.solroria.taskstodo.ui.task;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.solroria.taskstodo.ui.common.TTDListFragment;

/**
 * This is an adapter for a pager with a cursor.
 * It creates the appropriate task list fragment for a specific position in the pager.
 */
public final class TaskListPagerAdapter extends FragmentStatePagerAdapter {

    // The cursor of the data base.
    private Cursor cursor = null;

    // The fragment of the selected page. May be null. Set by setPrimaryItem()
    private Fragment currentFragment = null;

    /**
     * Pages are built from the cursor rows. Unlike TaskListCursorAdapter, there is no heading, so
     * position equals cursor row.
     */
    public TaskListPagerAdapter(final FragmentManager fm) {
        super(fm);
    }

    /**
     * Swap the cursor of this adapter.
     *
     * @param cursor The new cursor.
     * @return The old cursor, or null if the cursor did not change.
     */
    public Cursor swapCursor(final Cursor cursor) {
        final Cursor oldCursor;

        // Returning the old cursor leaves closing it to the caller. A null result means there is
        // nothing to close.
        if (this.cursor == cursor) {
            oldCursor = null;
        }
        else {
            oldCursor = this.cursor;
            this.cursor = cursor;

            if (cursor != null) {
                notifyDataSetChanged();
            }
        }

        return oldCursor;
    }

    @Override
    public int getCount() {
        // Calculate the size of the cursor. It may be null.
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public Fragment getItem(final int position) {
        TaskListFragment fragment = null;

        if (cursor != null) {
            // The position comes from the pager and lies within getCount().
            cursor.moveToPosition(position);

            // The 64-bit "_id" is narrowed to int for the fragment.
            final Long id = cursor.getLong(cursor.getColumnIndex("_id"));
            if (id != null) {
                // id contains the task list view ID.
                fragment = TaskListFragment.newInstance(id.intValue());
            }
        }

        return fragment;
    }

    /**
     * Returns the ID of the task list view at the specified position.
     *
     * @param position The position to check.
     * @return The ID of the task list view or -1.
     * @see #findPositionById(int)
     */
    public int getTaskListId(final int position) {
        // Returns -1 when there is no cursor or the position is outside the rows.
        if (cursor != null) {
            if (cursor.moveToPosition(position)) {
                final Long id = cursor.getLong(cursor.getColumnIndex("_id"));
                if (id != null) {
                    // id contains the task list view ID.
                    return id.intValue();
                }
            }
        }

        return -1;
    }

    /**
     * POSITION_NONE for every page makes the pager destroy and recreate all pages on
     * notifyDataSetChanged(), so pages follow a changed or reordered cursor.
     */
    @Override
    public int getItemPosition(final Object object) {
        // Do not reuse any items. Recreate all items.
        return POSITION_NONE;
    }

    /**
     * Searches the adapter for a task list view with the specified ID.
     *
     * @param id The ID of the searched task list view.
     * @return The position or POSITION_NONE.
     */
    public int findPositionById(final int id) {

        // Scans linearly from the first row and returns a 0-based row position. The shared cursor
        // is left on the match or past the end.
        if (cursor != null) {
            final int idColumn = cursor.getColumnIndex("_id");
            if (cursor.moveToFirst()) {
                do {
                    // The int id is widened to long for the comparison.
                    if (cursor.getLong(idColumn) == id) {
                        return cursor.getPosition();
                    }
                } while (cursor.moveToNext());
            }
        }

        return POSITION_NONE;
    }

    /**
     * Returns the name of the task list view for the specified position.
     *
     * @param position The position. Must be a position of this adapter.
     * @return The name or null.
     */
    @Override
    public CharSequence getPageTitle(final int position) {
        // No title is available without a cursor, or for a page the cursor no longer holds.
        if (cursor == null || !cursor.moveToPosition(position)) {
            return null;
        }

        return cursor.getString(cursor.getColumnIndex("A_NAME"));
    }

    /**
     * Can be called by others to determine the currently selected page fragment.
     * Note that this may be null!
     *
     * @return The currently selected fragment.
     */
    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Stores the currently selected fragment.
     * Note that this may be null!
     *
     * @param container The container where this fragment is attached to.
     * @param position  The position of the page.
     * @param object    The fragment.
     */
    @Override
    public void setPrimaryItem(final ViewGroup container, final int position, final Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager calls this repeatedly for the same page; selection moves only when the page
        // actually changes.
        if (currentFragment != object) {

            // Reset selection on the old fragment.
            if (currentFragment instanceof TTDListFragment) {
                // An active selection on the page being left is ended, so selection mode does not
                // stay on a hidden page.
                final TTDListFragment list = (TTDListFragment) currentFragment;
                if (list.isSelecting()) {
                    list.stopSelection();
                    list.setSelectionActive(false);
                }
            }

            // Assign the new fragment for later use.
            currentFragment = (Fragment) object;

            // Set selection on the new fragment.
            if (currentFragment instanceof TTDListFragment) {
                ((TTDListFragment) currentFragment).setSelectionActive(true);
            }
        }
    }
}
