/*
 * Dialog preference for a whole number of days from 0 to 365, picked on a wheel and stored as a
 * decimal string. The dialog layout comes from a resource. DialogPreference calls
 * onCreateDialogView before onPrepareDialogBuilder, so the wheel and description view are already
 * bound when the description is first filled. A wheel listener keeps the description in step with
 * the wheel, and onClick persists or clears the value.
 */
package com.solroria.taskstodo.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.solroria.taskstodo.R;

import java.text.MessageFormat;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class RelativeDatePreference extends DialogPreference {
  protected WheelView daysWheel = null;
  protected TextView descriptionView = null;

  public RelativeDatePreference(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    configure();
  }

  public RelativeDatePreference(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    configure();
  }

  private void configure() {
    setPersistent(true);
    setDialogLayoutResource(R.layout.default_due_date_preference);
    // The negative button is relabelled as "no default", and onClick treats it as clearing the
    // stored value.
    setNegativeButtonText(R.string.DefaultDueDate_NoDefault);
  }

  @Override
  protected View onCreateDialogView() {
    final View v = super.onCreateDialogView();
    descriptionView = (TextView) v.findViewById(R.id.description);

    daysWheel = (WheelView) v.findViewById(R.id.days);
    // A cyclic wheel wraps around, so scrolling past 365 returns to 0.
    daysWheel.setCyclic(true);
    // The adapter range is inclusive, which gives 366 items; the item index equals the day count.
    daysWheel.setViewAdapter(new NumericWheelAdapter(getContext(), 0, 365));
    daysWheel.addChangingListener(new OnWheelChangedListener() {
      @Override
      public final void onChanged(final WheelView wheel, final int oldValue, final int newValue) {
        // The text uses the wheel's current item rather than newValue and fills the localized
        // description pattern with it.
        descriptionView.setText(MessageFormat.format(getContext().getString(R.string.DefaultDueDate_Description), Integer.valueOf(daysWheel.getCurrentItem())));
      }
    });

    // A missing value reads as "0". A stored string that is not numeric makes parseInt throw.
    String defaultDateString = getPersistedString("0");
    daysWheel.setCurrentItem(Integer.parseInt(defaultDateString));

    return v;
  }

  @Override
  protected void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
    super.onPrepareDialogBuilder(builder);
    builder.setNeutralButton(android.R.string.cancel, this);

    // Fills the description for the initial wheel position, because the change listener fires only
    // on later moves.
    descriptionView.setText(MessageFormat.format(getContext().getString(R.string.DefaultDueDate_Description), Integer.valueOf(daysWheel.getCurrentItem())));
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    super.onClick(dialog, which);

    // The offset is read for both buttons but is used only by the positive case; for example, a
    // wheel at 7 is stored as "7".
    final int defaultDueTimeOffsetDays = daysWheel.getCurrentItem();
    switch (which) {
      case DialogInterface.BUTTON_POSITIVE:
        callChangeListener("" + defaultDueTimeOffsetDays);
        if (isPersistent()) {
          persistString(defaultDueTimeOffsetDays + "");
        }
        break;
      case DialogInterface.BUTTON_NEGATIVE:
        // The negative ("no default") button notifies the listener with null and persists null,
        // which removes the default.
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
