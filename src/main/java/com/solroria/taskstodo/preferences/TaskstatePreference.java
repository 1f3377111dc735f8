/*
 * Dialog preference that shows the task states as a single-choice list and stores the chosen
 * position as an int. Tapping an item persists it and closes the dialog, so no confirm button is
 * needed.
 */
package com.solroria.taskstodo.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.solroria.taskstodo.R;
import com.solroria.taskstodo.db.TaskState;
import com.solroria.taskstodo.ui.TaskStateAdapter;

public class TaskstatePreference extends DialogPreference {
  public TaskstatePreference(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
    super.onPrepareDialogBuilder(builder);

    builder
        .setSingleChoiceItems(new TaskStateAdapter(getContext()), getPersistedInt(TaskState.TODO.ordinal()), new DialogInterface.OnClickListener() {
          @Override
          public final void onClick(final DialogInterface dialog, final int which) {
            persistTaskstate(which);
            dialog.dismiss();
          }
        }).setTitle(R.string.DefaultTaskstate_Title);
    // Removes the positive button that the DialogPreference builder would otherwise show.
    builder.setPositiveButton(null, null); // no positive button
  }

  public final void persistTaskstate(final int which) {
    persistInt(which);
  }
}
