/*
 * Dialog preference that shows the priorities as a single-choice list and stores the chosen
 * position as an int. Tapping an item persists it and closes the dialog at once, so no confirm
 * button is needed.
 */
package com.solroria.taskstodo.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.solroria.taskstodo.R;
import com.solroria.taskstodo.db.Priority;
import com.solroria.taskstodo.ui.PriorityListAdapter;

public class PrioPreference extends DialogPreference {
  public PrioPreference(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
    super.onPrepareDialogBuilder(builder);

    builder
        .setSingleChoiceItems(new PriorityListAdapter(getContext()), getPersistedInt(Priority.VERY_HIGH.ordinal()), new DialogInterface.OnClickListener() {
          @Override
          public final void onClick(final DialogInterface dialog, final int which) {
            persistPriority(which);
            dialog.dismiss();
          }
        }).setTitle(R.string.DefaultPriority_Title);
    // Removes the positive button that the DialogPreference builder would otherwise show.
    builder.setPositiveButton(null, null); // no positive button
  }

  public final void persistPriority(final int which) {
    persistInt(which);
  }
}
