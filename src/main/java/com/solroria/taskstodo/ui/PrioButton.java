/*
 * Button that holds the chosen Priority and shows its title, or a "no priority" text for null; the
 * constructor applies the null state.
 */
package com.solroria.taskstodo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.solroria.taskstodo.R;
import com.solroria.taskstodo.db.Priority;

/**
 * Shows a task's priority; null means none is set.
 */
public class PrioButton extends Button {
	private Priority prio = null;

	public PrioButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setPrio(null);
	}

	public final void setPrio(final Priority prio) {
		this.prio = prio;
		// Both branches are string resource ids, so the text is looked up in the current locale.
		setText(prio == null ? R.string.PrioButton_NoPriority : prio.titleRes);
	}

	public final Priority getPrio() {
		return prio;
	}
}
