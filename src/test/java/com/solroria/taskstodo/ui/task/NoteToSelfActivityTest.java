/*
 * Shares plain text to NoteToSelfActivity with ACTION_SEND and checks that the activity finishes
 * by itself and leaves exactly one stored task titled with the shared text.
 */
package com.solroria.taskstodo.ui.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.solroria.taskstodo.db.Task;
import com.solroria.taskstodo.db.TaskDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoteToSelfActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sharedTextBecomesATask() {
        // Type text/plain and EXTRA_TEXT, as a share from another app would send them.
        final Intent share = new Intent(Intent.ACTION_SEND).setClass(context, NoteToSelfActivity.class)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Call the plumber");
        final NoteToSelfActivity activity = Robolectric.buildActivity(NoteToSelfActivity.class, share).setup().get();

        assertTrue(activity.isFinishing());
        // Reads the stored tasks back through the database singleton.
        final List<Task> tasks = TaskDatabase.getInstance(context).getTasks().toList(true);
        assertEquals(1, tasks.size());
        assertEquals("Call the plumber", tasks.get(0).getTitle());
    }
}
