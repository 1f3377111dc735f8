/*
 * Supplies the dual-pane layout and the new-item title to the shared master/details activity.
 * itemFromIntent returns null, so the launching intent never preselects an item.
 */
package com.solroria.taskstodo.ui.tasklistview;

import android.content.Intent;

import com.solroria.taskstodo.R;
import com.solroria.taskstodo.db.DbItem;
import com.solroria.taskstodo.ui.common.TTDMasterDetailsActivity;

/**
 * Activity to browse and edit the task list views of the application.
 *
 */
public class TaskListViewActivity extends TTDMasterDetailsActivity {

    @Override
    protected final int getLayoutId() {
        return R.layout.tasklistview_activity_dual;
    }

    @Override
    protected final DbItem itemFromIntent(final Intent intent) {
        return null;
    }

    @Override
    public final Integer getNewItemTitle() {
        return R.string.NewTaskListView;
    }
}
