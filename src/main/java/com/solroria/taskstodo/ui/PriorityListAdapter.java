/*
 * Single-choice list of all Priority values in declaration order, so a row's position equals the
 * priority's ordinal.
 */
package com.solroria.taskstodo.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solroria.taskstodo.db.Priority;

/**
 * Lists every Priority; a row's position is the priority's ordinal.
 */
public class PriorityListAdapter extends ArrayAdapter<Priority> {

	public PriorityListAdapter(final Context context) {
		// Priority.values() fixes the row order to the enum's declaration order.
		super(context, android.R.layout.simple_list_item_single_choice, android.R.id.text1, Priority.values());
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		final View view = super.getView(position, convertView, parent);
		((TextView)view.findViewById(android.R.id.text1)).setText(getItem(position).titleRes);
		return view;
	}
}
