package com.solroria.taskstodo.ui.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.solroria.dialog.ALSDialogFragment;
import com.solroria.taskstodo.db.Task;
import com.solroria.taskstodo.db.TaskDatabase;
import com.solroria.taskstodo.db.TaskState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelectStatusDialogActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void chosenStateIsSaved() {
        // A plain new task, saved so it has the id passed as ITEM_TO_EDIT_ID.
        final Task task = new Task();
        task.setTitle("Clean the windows");
        TaskDatabase.getInstance(context).saveTask(context, task);

        final SelectStatusDialogActivity activity = Robolectric.buildActivity(SelectStatusDialogActivity.class,
                new Intent(context, SelectStatusDialogActivity.class).putExtra("ITEM_TO_EDIT_ID", task.getId())).setup().get();
        // Idles so the dialog fragment is attached before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        final ALSDialogFragment dialog = (ALSDialogFragment)activity.getSupportFragmentManager().findFragmentByTag(ALSDialogFragment.tagFor(16));
        final ListView list = (ListView)dialog.getContentView().findViewById(android.R.id.list);
        assertEquals(TaskState.TODO.ordinal(), list.getCheckedItemPosition());
        // A single click picks the state; no confirm step follows.
        list.performItemClick(null, TaskState.DONE.ordinal(), TaskState.DONE.ordinal());

        assertTrue(activity.isFinishing());
        final Task saved = TaskDatabase.getInstance(context).getTask(task.getId());
        assertEquals(TaskState.DONE, saved.getState());
        // The pick also stored a completion time.
        assertNotNull(saved.getCompleted());
    }
}
