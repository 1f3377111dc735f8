package com.solroria.taskstodo.ui.task;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.solroria.dialog.ALSDialogFragment;
import com.solroria.taskstodo.R;
import com.solroria.taskstodo.db.Category;
import com.solroria.taskstodo.db.TaskListView;
import com.solroria.taskstodo.ui.CategoryAdapter;
import com.solroria.util.DisplayUtils;
import com.solroria.util.SdkVersion;
import com.solroria.widget.CheckBoxNoPersistentText;

import java.util.Set;

/**
 * Dialog for choosing which task categories the task list shows. On first creation its arguments
 * set the starting state: a show-all flag, a comma-separated id list parsed by
 * TaskListView.parseIds, and whether row 0, the without-category row, is checked. The show-all
 * checkbox disables the list, and the checkbox, row clicks and the select and deselect buttons all
 * end in updateButtonStates. The result is read back through isShowAllCategories,
 * isShowTasksWithoutCategory and getDisplayedCategories.
 */
public class DialogFragmentTaskListSelectCategories extends ALSDialogFragment {

	protected CheckBox showAllCategoriesCheckBox;
	protected ListView categoryList;
	protected CategoryAdapter categoryAdapter;
	protected ViewGroup deSelectButtonsLayout;
	protected Button selectButton;
	protected Button deselectButton;

	public DialogFragmentTaskListSelectCategories() {
		// Sets the title, the OK/Cancel buttons and, on Honeycomb or newer, a Holo light dialog
		// theme through the fragment's arguments.
		withArgs("TitleTextResource", R.string.TaskList_SelectCategories);
		setOkCancelButtons();
		if (SdkVersion.isAtLeastHoneycomb()) {
			withArg("ThemeResource", android.R.style.Theme_Holo_Light_Dialog_MinWidth);
		}
	}

	@Override
	protected final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.task_list_select_category, container, false);

		showAllCategoriesCheckBox = (CheckBoxNoPersistentText) contentView.findViewById(R.id.showAllCategories);
		showAllCategoriesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isShowAll) {
				// Makes the list and its rows uneditable while show-all is checked. The rows'
				// checked states are not changed here.
				categoryList.setEnabled(!isShowAll);
				categoryAdapter.setItemsEnabled(!isShowAll);
				updateButtonStates();
			}
		});

		categoryList = (ListView) contentView.findViewById(android.R.id.list);
		categoryAdapter = new CategoryAdapter(getActivity());
		categoryList.setAdapter(categoryAdapter);
		categoryList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				updateButtonStates();
			}
		});

		deSelectButtonsLayout = (ViewGroup) contentView.findViewById(R.id.DeSelectButtons);
		selectButton = (Button) contentView.findViewById(R.id.SelectButton);
		selectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				for (int i = 0; i < categoryList.getCount(); i++) {
					categoryList.setItemChecked(i, true);
				}
				updateButtonStates();
			}
		});
		deselectButton = (Button) contentView.findViewById(R.id.DeselectButton);
		deselectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				for (int i = 0; i < categoryList.getCount(); i++) {
					categoryList.setItemChecked(i, false);
				}
				updateButtonStates();
			}
		});

		// Runs only on first creation. After recreation the rows and the checkbox come back from
		// the views' own saved state, and applying the arguments again would overwrite the user's
		// changes.
		if (savedInstanceState == null) {
			showAllCategoriesCheckBox.setChecked(getArguments().getBoolean("showAllCategories", true));
			Set<Long> displayedItemsState = TaskListView.parseIds(getActivity(), getArguments().getString("displayedCategories"));
			for (int i = 0; i < categoryList.getCount(); i++) {
				// Each row is checked when its Category id is in the parsed set.
				categoryList.setItemChecked(i, displayedItemsState.contains(((Category) categoryAdapter.getItem(i)).getId()));
			}
			// Row 0 is then overwritten with the without-category flag, so whether its category id
			// is in the set makes no difference.
			categoryList.setItemChecked(0, getArguments().getBoolean("showTasksWithoutCategory", true));
			updateButtonStates();
		}

		return contentView;
	}

	@Override
	public final void onContentReady() {
		super.onContentReady();
		// Hides the select and deselect buttons in landscape on small or normal screens, and shows
		// them otherwise.
		deSelectButtonsLayout.setVisibility(DisplayUtils.isLandscape(getActivity())
				&& (DisplayUtils.isSmallScreenSize(getActivity()) || DisplayUtils.isNormalScreenSize(getActivity())) ? View.GONE
				: View.VISIBLE);
	}

	/**
	 * Enables the select / deselect buttons depending on the current selection.
	 */
	protected final void updateButtonStates() {
		// enabled only drives the deselect button and stays false while show-all is checked, so
		// both buttons are off in that case.
		boolean enabled = false;
		if (showAllCategoriesCheckBox.isChecked()) {
			selectButton.setEnabled(false);
		} else {
			int totalItems = categoryList.getCount();
			// getCheckedItemCount exists from Honeycomb on; older platforms count the checked rows
			// one by one. For example, with 5 rows and 2 checked both buttons are enabled, with 5
			// checked select is disabled, and with 0 checked deselect is disabled.
			int checkedItems = SdkVersion.isAtLeastHoneycomb() ? categoryList.getCheckedItemCount() : 0;
			if (!SdkVersion.isAtLeastHoneycomb()) {
				for (int i = 0; i < categoryList.getCount(); i++) {
					checkedItems += categoryList.isItemChecked(i) ? 1 : 0;
				}
			}
			selectButton.setEnabled(checkedItems < totalItems);
			enabled = checkedItems > 0;
		}
		deselectButton.setEnabled(enabled);
	}

	public final boolean isShowAllCategories() {
		return showAllCategoriesCheckBox.isChecked();
	}

	public final boolean isShowTasksWithoutCategory() {
		return categoryList.isItemChecked(0);
	}

	public final String getDisplayedCategories() {
		// Returns the checked row ids joined with commas, such as 3,7,12, or an empty string when
		// no row is checked.
		long[] checkedItemIds = categoryList.getCheckedItemIds();
		StringBuilder sb = new StringBuilder("");
		for (long id : checkedItemIds) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(id);
		}
		return sb.toString();
	}
}
