/*
 * Single-choice list dialog for picking a Category. It is titled with the task-category string and
 * lists entries from a CategoryAdapter that is created lazily on first request.
 */
package com.solroria.taskstodo.ui.task;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ListAdapter;

import com.solroria.dialog.ALSDialogFragmentSingleChoiceList;
import com.solroria.taskstodo.R;
import com.solroria.taskstodo.db.Category;
import com.solroria.taskstodo.ui.CategoryAdapter;

public class DialogFragmentChooseCategory extends ALSDialogFragmentSingleChoiceList<Category> {

    /**
     * Argument key read in onCreateDialog; when it is true, the dialog gets a positive button
     * labelled for editing categories.
     */
    public static String allowEditCategoriesKey = "AllowEditCategories";

    private CategoryAdapter categoryAdapter = null;

    public DialogFragmentChooseCategory() {
        super();
        withArgs("TitleTextResource", R.string.EditTask_Category);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A missing key counts as false, and then 0 is passed as the button text resource.
        withArg("PositiveButtonTextResource", getArguments().getBoolean(allowEditCategoriesKey, false) ? R.string.EditCategory_EditCategories : 0);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    protected final ListAdapter getAdapter() {
        if (categoryAdapter == null) {
            categoryAdapter = new CategoryAdapter(getActivity());
        }
        return categoryAdapter;
    }

    @Override
    protected final int findItemPosition(String name) {
        // Relies on getAdapter having created the adapter first; before that, categoryAdapter is
        // still null.
        return categoryAdapter.findItemPosition(name);
    }

}
