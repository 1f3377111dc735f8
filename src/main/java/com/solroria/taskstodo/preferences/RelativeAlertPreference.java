/*
 * Dialog preference that edits a minute offset with a DateTimeViewRelativeAlert and persists it as
 * a decimal string. onCreateDialogView builds a new view from the stored value each time the
 * dialog opens. onClick writes the view's minutes back on the positive button and clears the value
 * on the negative button. The added neutral button only dismisses.
 */
package com.solroria.taskstodo.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;

import com.solroria.taskstodo.R;
import com.solroria.taskstodo.alarm.ui.DateTimeViewRelativeAlert;

public class RelativeAlertPreference extends DialogPreference {
  protected DateTimeViewRelativeAlert alertView;

  public RelativeAlertPreference(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    setPersistent(true);
  }

  public RelativeAlertPreference(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    setPersistent(true);
  }

  @Override
  protected View onCreateDialogView() {
    alertView = new DateTimeViewRelativeAlert(getContext());
    // A missing value reads as "0". A stored string that is not an integer makes parseInt throw.
    final String minutes = getPersistedString("0");
    alertView.setMinutes(Integer.parseInt(minutes));
    // Hides the parts of the alert view that are not needed here, so only the offset picker is
    // shown.
    alertView.setSetPanelVisibility(View.GONE);
    alertView.setDueVisibility(View.GONE);
    alertView.setResultingAlarmTimeVisibility(View.GONE);
    alertView.findViewById(R.id.buttonPanel).setVisibility(View.GONE);
    return alertView;
  }

  @Override
  protected void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
    super.onPrepareDialogBuilder(builder);
    // Passing this as the listener routes the neutral button to onClick, where it matches no case
    // and changes nothing.
    builder.setNeutralButton(android.R.string.cancel, this);
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    super.onClick(dialog, which);

    switch (which) {
      case DialogInterface.BUTTON_POSITIVE:
        // The value is persisted before the change listener is told. The listener's return value
        // is ignored, so the write happens either way.
        final int minutes = alertView.getMinutes();
        if (isPersistent()) {
          persistString("" + minutes);
        }
        callChangeListener("" + minutes);
        break;
      case DialogInterface.BUTTON_NEGATIVE:
        // The negative button clears the setting: the listener receives null and a null string is
        // persisted.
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
      // Parsing turns the XML default into a plain integer string; for example, "015" is stored as
      // "15". A default that is not numeric throws NumberFormatException.
      super.setDefaultValue("" + Integer.parseInt(defaultValue.toString()));
    }
  }
}
