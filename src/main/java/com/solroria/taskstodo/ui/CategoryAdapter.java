package com.solroria.taskstodo.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solroria.taskstodo.R;
import com.solroria.taskstodo.db.Category;
import com.solroria.taskstodo.db.CategoryCursor;
import com.solroria.taskstodo.db.TaskDatabase;
import com.solroria.util.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The categories that are not deleted, by name. Row 0 is "no category", a Category with a null id.
 * Ids are stable (the category id, -1 for row 0) and rows are checkable.
 */
public class CategoryAdapter extends BaseAdapter {
	private final Context context;
	private final List<Category> categories;
	private final boolean dialogRows;
	private boolean itemsEnabled = true;

	/**
	 * Rows follow the choice mode (single or multiple) of the list showing them.
	 */
	public CategoryAdapter(final Context context) {
		this(context, false);
	}

	/**
	 * Rows for the single-choice list of an AlertDialog.
	 */
	public CategoryAdapter(final Context context, final byte dialogSingleChoice) {
		this(context, true);
	}

	private CategoryAdapter(final Context context, final boolean dialogRows) {
		this.context = context;
		this.dialogRows = dialogRows;
		TaskDatabase.getInstance(context);
		categories = new ArrayList<Category>(new CategoryCursor(null,
			TaskDatabase.query("SELECT * FROM T_CATEGORY WHERE A_DELETED IS NULL ORDER BY A_NAME")).toList());
		categories.add(0, new Category(context.getString(R.string.CategoryAdapter_NoCategory)));
	}

	@Override
	public final int getCount() {
		return categories.size();
	}

	@Override
	public final Object getItem(final int position) {
		return categories.get(position);
	}

	@Override
	public final long getItemId(final int position) {
		final Long id = categories.get(position).getId();
		return id == null ? -1L : id.longValue();
	}

	@Override
	public final boolean hasStableIds() {
		return true;
	}

	@Override
	public final boolean areAllItemsEnabled() {
		return itemsEnabled;
	}

	@Override
	public final boolean isEnabled(final int position) {
		return itemsEnabled;
	}

	public final void setItemsEnabled(final boolean enabled) {
		itemsEnabled = enabled;
		notifyDataSetChanged();
	}

	/**
	 * @return the row of the category with this name, 0 for null, -1 if there is none
	 */
	public final int findItemPosition(final String name) {
		if (name == null) {
			return 0;
		}
		for (int i = 1; i < categories.size(); i++) {
			if (name.equals(categories.get(i).getName())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return the row of the category with this id, 0 for null, -1 if there is none
	 */
	public final int positionOf(final Category category) {
		if (category == null) {
			return 0;
		}
		for (int i = 1; i < categories.size(); i++) {
			if (ObjectUtils.equalsNullSafe(category.getId(), categories.get(i).getId())) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		final int layout = dialogRows ? android.R.layout.select_dialog_singlechoice
				: parent instanceof ListView && ((ListView)parent).getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE
				? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_single_choice;
		final View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
		final TextView text = (TextView)view.findViewById(android.R.id.text1);
		text.setText(categories.get(position).getName());
		view.setEnabled(itemsEnabled);
		text.setEnabled(itemsEnabled);
		return view;
	}
}
