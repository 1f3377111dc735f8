/*
 * Yes/no confirmation for deleting a category, with a message built from the CategoryName
 * argument; deleteCategory does the deletion, closes the host's details and shows a toast.
 */
package com.solroria.taskstodo.ui.category;

import android.content.Context;
import android.widget.Toast;

import com.solroria.dialog.ALSDialogFragmentMessage;
import com.solroria.taskstodo.R;
import com.solroria.taskstodo.db.Category;
import com.solroria.taskstodo.db.TaskDatabase;
import com.solroria.taskstodo.ui.common.MasterDetailsHost;

import java.text.MessageFormat;

public class DialogFragmentDeleteCategory extends ALSDialogFragmentMessage {

	public DialogFragmentDeleteCategory() {
		super();
		this.withArgs("TitleTextResource", R.string.EditCategory_DeleteDialog_Title);
		this.setYesNoButtons();
	}

	@Override
	public final CharSequence getMessage() {
		// The category name fills the first placeholder of the question string.
		return MessageFormat.format(getString(R.string.EditCategory_DeleteDialog_Question), getArguments().getCharSequence("CategoryName"));
	}

	public static void deleteCategory(Context context, TaskDatabase db, MasterDetailsHost<?> host, Category category) {
		// A null category does nothing; a null host only skips closing the details.
		if (category != null) {
			db.delete(category, TaskDatabase.SyncSource.TasksToDo);
			if (host != null) {
				host.closeDetails();
			}
			Toast.makeText(context, MessageFormat.format(context.getString(R.string.EditCategory_CategoryDeleted), category.getName()),
					Toast.LENGTH_SHORT).show();
		}
	}

}
