package com.solroria.taskstodo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.solroria.taskstodo.R;
import com.solroria.widget.repetition.Repetition;
import com.solroria.widget.repetition.RepetitionFactory;

/**
 * Shows a task's repetition; null means the task does not repeat.
 */
public class RepetitionButton extends Button {
	private Repetition repetition = null;

	public RepetitionButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setRepetition((Repetition)null);
	}

	/**
	 * @param serialized a repetition as stored in the task, or null
	 */
	public final void setRepetition(final String serialized) {
		setRepetition(RepetitionFactory.create(serialized));
	}

	public final void setRepetition(final Repetition repetition) {
		this.repetition = repetition;
		setText(repetition == null ? getContext().getString(R.string.noRepetition) : repetition.getDescription(getContext()));
	}

	public final String getRepetitionString() {
		return repetition == null ? null : repetition.serialize();
	}
}
