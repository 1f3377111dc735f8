/*
 * Dialog preference that edits a time of day with a DateTimeViewTime and stores it as epoch
 * milliseconds in a decimal string. When nothing is stored it uses the same fixed millisecond
 * fallback as AlarmSettings.getWholeDayAlarmTime. The positive button converts the view's Time
 * back to milliseconds and persists it, the negative button clears it, and the neutral button only
 * dismisses.
 */
package com.solroria.taskstodo.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;

import com.solroria.taskstodo.R;
import com.solroria.taskstodo.ui.dialog.datetime.DateTimeViewTime;
import com.solroria.util.TimeUtils;

import java.util.Date;

public class TimePreference extends DialogPreference {
  protected DateTimeViewTime timeView;

  public TimePreference(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    setPersistent(true);
  }

  public TimePreference(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    setPersistent(true);
  }

  @Override
  protected View onCreateDialogView() {
    // A missing value uses the fixed millisecond fallback. A stored string that is not numeric
    // makes parseLong throw.
    final String defaultTimeString = getPersistedString("949388400000");
    final Time time = new Time();
    // A Time built with no arguments uses the default time zone, so the stored milliseconds are
    // shown as local time.
    time.set(Long.parseLong(defaultTimeString));
    timeView = new DateTimeViewTime(getContext());
    timeView.setDateTime(time);
    timeView.setSetPanelVisibility(View.GONE);
    // Hides the view's set panel and its own buttons, so only the dialog buttons commit or cancel.
    timeView.findViewById(R.id.buttonPanel).setVisibility(View.GONE);
    return timeView;
  }

  @Override
  protected void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
    super.onPrepareDialogBuilder(builder);
    builder.setNeutralButton(android.R.string.cancel, this);
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    super.onClick(dialog, which);

    switch (which) {
      case DialogInterface.BUTTON_POSITIVE:
        // TimeUtils.toMillisAllDay turns the picked Time into the milliseconds that are persisted,
        // and the listener is told afterwards.
        final long time = TimeUtils.toMillisAllDay(timeView.getDateTime());
        if (isPersistent()) {
          persistString("" + time);
        }
        callChangeListener("" + time);
        break;
      case DialogInterface.BUTTON_NEGATIVE:
        // The negative button notifies the listener with null and persists null.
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
      // The XML default is read as date text through Date(String) and stored as milliseconds. Text
      // that Date cannot parse throws IllegalArgumentException.
      super.setDefaultValue("" + new Date(defaultValue.toString()).getTime());
    }
  }
}
