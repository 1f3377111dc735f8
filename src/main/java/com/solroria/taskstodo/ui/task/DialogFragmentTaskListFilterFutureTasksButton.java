/*
 * Shows the future-task filter as button text and keeps the three values behind that text across a
 * configuration change. Each setter stores its value and rebuilds the text through updateText,
 * which picks either a fixed label or a formatted pattern. onSaveInstanceState copies the values
 * into SavedState, which the framework parcels and later passes to onRestoreInstanceState to
 * restore the values and redraw.
 */
package com.solroria.taskstodo.ui.task;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.solroria.taskstodo.R;

import java.text.MessageFormat;

/**
 * Button displays a text associated with the state of the button.
 * Also there is support to save the state on rotation
 * 
 */
public class DialogFragmentTaskListFilterFutureTasksButton extends Button {

	private boolean showAllFutureTasks;
	private long count;
	/**
	 * Index into the R.array.Filter_DueWithinXUnit string array. A value outside the array's
	 * bounds makes updateText throw ArrayIndexOutOfBoundsException unless showAllFutureTasks is
	 * true.
	 */
	private int unitPosition;

	public DialogFragmentTaskListFilterFutureTasksButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DialogFragmentTaskListFilterFutureTasksButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DialogFragmentTaskListFilterFutureTasksButton(Context context) {
		super(context);
	}

	public void setShowAllFutureTasks(boolean showAll) {
		showAllFutureTasks = showAll;
		updateText();
	}

	public void setCount(long count) {
		this.count = count;
		updateText();
	}

	public void setUnit(int unitPosition) {
		this.unitPosition = unitPosition;
		updateText();
	}

	/**
	 * Assigns all three fields before a single updateText call, so the text is never built from a
	 * mix of old and new values.
	 */
	public void setCountUnit(boolean showAllFutureTasks, long count, int unitPosition) {
		this.showAllFutureTasks = showAllFutureTasks;
		this.count = count;
		this.unitPosition = unitPosition;
		updateText();
	}

	public boolean getShowAllFutureTasks() {
		return showAllFutureTasks;
	}

	public long getCount() {
		return count;
	}

	public int getUnitPosition() {
		return unitPosition;
	}

	private void updateText() {
		Context context = getContext();
		if (getShowAllFutureTasks()) {
			setText(R.string.Filter_ShowAllFutureTasks);
		} else {
			// The array entry is a MessageFormat pattern, and count fills argument 0. For example,
			// with unitPosition 1 and count 3, entry 1 is formatted with 3. MessageFormat formats
			// the number by locale, so 1000 may appear as 1,000.
			setText(MessageFormat.format(context.getResources().getStringArray(R.array.Filter_DueWithinXUnit)[getUnitPosition()],
					getCount()));
		}
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		ss.showAllFutureTasks = showAllFutureTasks;
		ss.count = count;
		ss.unitPosition = unitPosition;
		return ss;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// The cast assumes the state came from this class's onSaveInstanceState. The text is
		// rebuilt afterwards because restoring only sets the fields.
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		showAllFutureTasks = ss.showAllFutureTasks;
		count = ss.count;
		unitPosition = ss.unitPosition;
		updateText();
		requestLayout();
	}

	static class SavedState extends View.BaseSavedState {
		boolean showAllFutureTasks;
		long count;
		int unitPosition;

		SavedState(Parcel in) {
			super(in);
			// The read order must mirror writeToParcel: the boolean as a value, then the long,
			// then the int.
			showAllFutureTasks = (Boolean) in.readValue(null);
			count = in.readLong();
			unitPosition = in.readInt();
		}

		SavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeValue(showAllFutureTasks);
			out.writeLong(count);
			out.writeInt(unitPosition);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}
}
