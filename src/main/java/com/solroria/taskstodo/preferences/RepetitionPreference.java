/*
 * Dialog preference that edits a repetition rule with a CountUnitView and stores the rule's
 * serialized string. Each time the dialog opens, the view is built from the persisted string. The
 * positive button serializes and persists the view's repetition, the negative button clears it,
 * and the neutral button only dismisses.
 */
package com.solroria.taskstodo.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;

import com.solroria.widget.repetition.ui.CountUnitView;

public class RepetitionPreference extends DialogPreference {
  protected CountUnitView repetitionView;

  public RepetitionPreference(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    setPersistent(true);
  }

  public RepetitionPreference(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    setPersistent(true);
  }

  @Override
  protected View onCreateDialogView() {
    // Null is passed to the view when nothing is stored yet.
    repetitionView = new CountUnitView(getContext(), getPersistedString(null));
    // Hides the view's own set panel; the dialog's buttons take its place.
    repetitionView.setSetPanelVisibility(View.GONE);
    return repetitionView;
  }

  @Override
  protected void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
    super.onPrepareDialogBuilder(builder);
    // Routes the neutral button to onClick, where no case matches, so the stored value stays as it
    // is.
    builder.setNeutralButton(android.R.string.cancel, this);
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    super.onClick(dialog, which);

    switch (which) {
      case DialogInterface.BUTTON_POSITIVE:
        // The string is persisted before the listener is told, and the listener's return value is
        // ignored.
        final String repetition = repetitionView.getRepetition().serialize();
        if (isPersistent()) {
          persistString(repetition);
        }
        callChangeListener(repetition);
        break;
      case DialogInterface.BUTTON_NEGATIVE:
        // Clearing notifies the listener with null, then persists null.
        callChangeListener(null);
        if (isPersistent()) {
          persistString(null);
        }
        break;
    }
  }

  @Override
  public void setDefaultValue(final Object defaultValue) {
    if (defaultValue == null) {
      super.setDefaultValue(null);
    } else {
      // The XML default is stored in its string form without being parsed.
      super.setDefaultValue("" + defaultValue);
    }
  }
}
