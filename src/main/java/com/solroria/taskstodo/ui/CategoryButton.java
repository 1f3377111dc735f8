/*
 * Button that holds the chosen Category and shows its name, or, for null, the same "no category"
 * text that CategoryAdapter uses for its first row; the constructor applies the null state so the
 * text is set from the start.
 */
package com.solroria.taskstodo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.solroria.taskstodo.R;
import com.solroria.taskstodo.db.Category;

/**
 * Shows a task's category; null means no category.
 */
public class CategoryButton extends Button {
	private Category category = null;

	public CategoryButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setCategory(null);
	}

	public final void setCategory(final Category category) {
		this.category = category;
		setText(category == null ? getContext().getString(R.string.CategoryAdapter_NoCategory) : category.getName());
	}

	public final Category getCategory() {
		return category;
	}

	public final String getCategoryName() {
		// A null category gives a null name, matching CategoryAdapter.findItemPosition, where null
		// maps to row 0.
		return category == null ? null : category.getName();
	}
}
