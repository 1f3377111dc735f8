/*
 * Edits a single category. onCreateView binds the views, populateFields fills them from a
 * Category, and buildCategoryFromFields copies currentItem with the edited name and default flag.
 * On save, isEditorActive replaces the title with a unique one, compares the result with
 * currentItem while ignoring the change date, saves only real changes and shows a toast. Action 7
 * opens a delete confirmation whose positive answer returns here and deletes the category.
 * makeUniqueTitle checks names case-insensitively under two collations and adds a numeric suffix
 * until neither finds a clash.
 */
package com.solroria.taskstodo.ui.category;

import android.content.ContentUris;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.solroria.dialog.ALSDialogFragment;
import com.solroria.taskstodo.R;
import com.solroria.taskstodo.db.Category;
import com.solroria.taskstodo.db.CategoryCursor;
import com.solroria.taskstodo.db.DbItem;
import com.solroria.taskstodo.db.TaskDatabase;
import com.solroria.taskstodo.db.TasksContentProvider;
import com.solroria.taskstodo.ui.common.MasterDetailsHost;
import com.solroria.taskstodo.ui.common.TTDEditorFragment;
import com.solroria.util.AppLog;
import com.solroria.util.DisplayUtils;
import com.solroria.util.IoUtils;
import com.solroria.util.ObjectUtils;
import com.solroria.util.StringUtils;

import java.text.MessageFormat;
import java.util.Date;
import java.util.List;

public class CategoryEditorFragment extends TTDEditorFragment {
	protected EditText titleField;
	private ImageButton voiceButton;
	private TextView titleLabel;
	private TextView isDefaultLabel;
	private CheckBox isDefaultCheckBox;
	private TextView changedLabel;
	private TextView changedValue;
	private TextView createdLabel;
	private TextView createdValue;

	@Override
	protected final DbItem loadItemById(Context context, Long itemId) {
		List<Category> categories =
				new CategoryCursor(null,
						context.getContentResolver()
								.query(ContentUris.withAppendedId(TasksContentProvider.categoriesUri, itemId),
										null, null, null, null)).toList();
		return categories.isEmpty() ? null : categories.get(0);
	}

	@Override
	protected final void populateFields(DbItem item) {
		Category c = (Category)item;

		titleField.setText(c.getName());
		// The hint shows the unique default name that a blank title turns into on save.
		titleField.setHint(this.makeDefaultTitle());
		isDefaultCheckBox.setChecked(c.isDefaultCategory());

		changedValue.setText(c.formatChangedDate(getActivity()));
		createdValue.setText(c.formatCreatedDate(getActivity()));
	}

	@Override
	protected final DbItem getEditedItem() {
		return this.buildCategoryFromFields();
	}

	@Override
	protected final DbItem createNewItem() {
		return new Category();
	}

	@Override
	protected final View getEditorView() {
		return this.titleField;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.category_editor_fragment, container, false);

		titleLabel = (TextView)result.findViewById(R.id.EditCategory_Title);
		isDefaultLabel = (TextView)result.findViewById(R.id.EditCategory_IsDefault);
		changedLabel = (TextView)result.findViewById(R.id.Edit_Changed);
		createdLabel = (TextView)result.findViewById(R.id.Edit_Created);

		titleField = (EditText)result.findViewById(R.id.EditCategory_TitleField);
		voiceButton = (ImageButton)result.findViewById(R.id.EditCategory_TitleVoice);

		// use the one-line label text on extra-large screens
		if (DisplayUtils.isXLargeScreenSize(getActivity())) {
			// This is the same view as isDefaultLabel, only relabelled.
			TextView isDefaultText = (TextView)result.findViewById(R.id.EditCategory_IsDefault);
			isDefaultText.setText(R.string.EditCategory_IsDefault_OneLine);
		}

		isDefaultCheckBox = (CheckBox)result.findViewById(R.id.EditCategory_IsDefaultField);
		changedValue = (TextView)result.findViewById(R.id.Edit_ChangedField);
		createdValue = (TextView)result.findViewById(R.id.Edit_CreatedField);

		this.registerSpeechView(this.voiceButton, this.titleField, R.string.EditCategory_SpeechInputTitle);

		return result;
	}

	@Override
	protected final void setTextSizes(float metaSize, float labelSize, float inputSize) {
		titleLabel.setTextSize(labelSize);
		titleField.setTextSize(inputSize);

		isDefaultLabel.setTextSize(labelSize);
		isDefaultCheckBox.setTextSize(inputSize);

		changedLabel.setTextSize(metaSize);
		changedValue.setTextSize(metaSize);
		createdLabel.setTextSize(metaSize);
		createdValue.setTextSize(metaSize);
	}

	@Override
	public final void onActionSelected(int actionId, Bundle arguments) {
		switch (actionId) {
		case 7:
			DialogFragmentDeleteCategory dialog = new DialogFragmentDeleteCategory();
			// Target request code 7 makes the dialog's positive click arrive in onPositiveClick
			// with the same action id.
			dialog.setTargetFragment(this, 7);
			dialog.withArguments(arguments);
			// The name comes from the fields, so the dialog shows the edited text rather than the
			// stored name.
			dialog.withArg("CategoryName", buildCategoryFromFields().getName());
			dialog.showForTarget();
			break;
		}
	}

	@Override
	public final void onPositiveClick(ALSDialogFragment dialog, int actionId) {
		switch (actionId) {
		case 7:
			// Deletes a copy of currentItem carrying the edited fields; the activity must
			// implement MasterDetailsHost or the cast fails.
			DialogFragmentDeleteCategory.deleteCategory(getActivity(), taskDb, (MasterDetailsHost<?>)getActivity(), buildCategoryFromFields());
			dialog.dismiss();
			break;
		default:
			super.onPositiveClick(dialog, actionId);
			break;
		}
	}

	@Override
	protected final boolean isEditorActive() {
		// get current state of screen
		String title = titleField.getText() == null ? null : StringUtils.trimOrNull(titleField.getText().toString());
		// correct or accept input on screen
		if (StringUtils.isBlank(title)) {
			// A blank or null title becomes the default name, already made unique.
			titleField.setText(this.makeDefaultTitle());
		} else {
			titleField.setText(this.makeUniqueTitle(title));
		}

		Category categoryToSave = this.buildCategoryFromFields();

		// A category not yet in the database has its sync ids and timestamps cleared and is always
		// treated as updated, so it is always saved.
		boolean clearIds = !TaskDatabase.categoryExists(categoryToSave);
		if (clearIds) {
			categoryToSave.clearSyncIds();
			categoryToSave.clearTimestamps();
		}
		// ignore changes in version date
		Date categoryVersionDate = categoryToSave.getChanged();
		// The current change date is copied in briefly so that equalsContent ignores it, then the
		// new date is restored before saving.
		categoryToSave.setChanged(((Category)currentItem).getChanged());
		boolean categoryUpdated = clearIds || !((Category)currentItem).equalsContent(categoryToSave);
		categoryToSave.setChanged(categoryVersionDate);
		// The short-circuit skips the database when nothing changed; a failed save leaves
		// currentItem unchanged.
		boolean categorySaved = categoryUpdated && taskDb.saveCategory(getActivity(), categoryToSave);
		if (categorySaved) {
			currentItem = categoryToSave;
		}

		Toast.makeText(
				getActivity(),
				MessageFormat.format(getActivity().getString(categorySaved ? R.string.EditCategory_CategorySaved : R.string.EditCategory_CategoryNotChanged), categoryToSave.getName()),
				Toast.LENGTH_SHORT).show();
		// Always reports the editor as finished, whether or not anything was saved.
		return true;
	}

	private String makeDefaultTitle() {
		String title = getActivity().getString(R.string.EditCategory_NewCategory);
		return this.makeUniqueTitle(title);
	}

	/**
	 * Rows whose id equals currentItem's id are not clashes, so keeping one's own name is allowed.
	 * If "Work" belongs to another category, the loop tries "Work 1", then "Work 2", and so on;
	 * each suffix is added to the original title, not stacked. A null title searches for rows with
	 * a null name.
	 */
	private String makeUniqueTitle(String title) {
		String newTitle = title;
		int i = 0;
		while (true) {
			boolean alreadyExists = false;

			CategoryCursor categoriesWithSameName = this.queryByNameLocalized(newTitle);
			if (categoriesWithSameName != null) {
				for (Category category : categoriesWithSameName) {
					if (!ObjectUtils.equalsNullSafe(category.getId(), ((Category)currentItem).getId())) {
						alreadyExists = true;
						break;
					}
				}
			}
			IoUtils.closeQuietly(categoriesWithSameName);

			if (!alreadyExists) {
				// The unicode-collation query runs only when the localized query found no clash,
				// so a name is accepted only when both agree.
				categoriesWithSameName = this.queryByNameUnicode(newTitle);
				if (categoriesWithSameName != null) {
					for (Category category : categoriesWithSameName) {
						if (!ObjectUtils.equalsNullSafe(category.getId(), ((Category)currentItem).getId())) {
							alreadyExists = true;
							break;
						}
					}
				}
				IoUtils.closeQuietly(categoriesWithSameName);
			}

			if (!alreadyExists) {
				break;
			}
			newTitle = title + " " + (++i);
		}
		return newTitle;
	}

	private CategoryCursor queryByNameLocalized(String nameOrNull) {
		CategoryCursor categoriesWithSameName = null;
		try {
			String sql = "SELECT * FROM T_CATEGORY WHERE " +
					(nameOrNull == null ? " A_NAME is null " : " UPPER(A_NAME) = UPPER(?) collate localized");
			// On any query failure the error is logged and null is returned, which makeUniqueTitle
			// treats as no clash.
			categoriesWithSameName = new CategoryCursor(taskDb, TaskDatabase.query(sql, nameOrNull == null ? null : new String[]{"" + nameOrNull}));
		} catch (Exception e) {
			AppLog.ignored(e);
		}
		return categoriesWithSameName;
	}

	private CategoryCursor queryByNameUnicode(String nameOrNull) {
		CategoryCursor categoriesWithSameName = null;
		try {
			String sql = "SELECT * FROM T_CATEGORY WHERE " +
					(nameOrNull == null ? " A_NAME is null " : " UPPER(A_NAME) = UPPER(?) collate unicode");
			categoriesWithSameName = new CategoryCursor(taskDb, TaskDatabase.query(sql, nameOrNull == null ? null : new String[]{"" + nameOrNull}));
		} catch (Exception e) {
			AppLog.ignored(e);
		}
		return categoriesWithSameName;
	}

	@Override
	protected final void cancelEditing() {
		super.cancelEditing();
		// The toast names the category as it was before editing, taken from currentItem.
		Toast.makeText(getActivity(), MessageFormat.format(getActivity().getString(R.string.EditCategory_CategoryCanceled), ((Category)currentItem).getName()),
				Toast.LENGTH_SHORT).show();
	}

	private Category buildCategoryFromFields() {
		// The copy keeps currentItem's id and other fields; a blank name is trimmed to null.
		Category result = ((Category)this.currentItem).copy();
		result.setName(StringUtils.trimOrNull(titleField.getText().toString()));
		result.setDefaultCategory(isDefaultCheckBox.isChecked());
		return result;
	}

}
