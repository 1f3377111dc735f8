package com.solroria.taskstodo.ui.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.solroria.taskstodo.R;
import com.solroria.taskstodo.db.Task;
import com.solroria.taskstodo.db.TaskDatabase;

import java.text.MessageFormat;

/**
 * Creates a task from the shared text and saves it.
 */
public class NoteToSelfActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without EXTRA_TEXT the task gets the editor's title for a new task.
		String text = getIntent().getStringExtra(Intent.EXTRA_TEXT);
		if (text == null) {
			text = getString(R.string.TaskList_NewTask);
		}

		TaskDatabase taskDatabase = TaskDatabase.getInstance(this);
		Task task = Task.createDefault(this);
		task.setTitle(text);
		taskDatabase.saveTask(this, task);
		Toast.makeText(this, MessageFormat.format(getString(R.string.EditTask_TaskSaved), text), Toast.LENGTH_SHORT).show();
		// The activity has no UI; it ends right after saving.
		finish();
	}
}
