/*
 * Dialog preference for choosing the default category. Opening the dialog builds a
 * CategoryAdapter, preselects the current default and lists the categories as single choices.
 * Tapping a row stores the choice in the database, closes the dialog and rewrites the summary.
 */
package com.solroria.taskstodo.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.solroria.taskstodo.R;
import com.solroria.taskstodo.db.Category;
import com.solroria.taskstodo.db.TaskDatabase;
import com.solroria.taskstodo.ui.CategoryAdapter;

import java.text.MessageFormat;

public class CategoryPreference
        extends DialogPreference {

    protected CategoryAdapter adapter = null;

    public CategoryPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);

        // The adapter is rebuilt each time the dialog opens, so the list reflects the categories
        // as they are now.
        adapter = new CategoryAdapter(getContext(), (byte) 0);
        // The first row is preselected when there is no default category.
        Integer selectedIndex = 0;
        Category selectedCategory = DefaultTaskPreferences.getDefaultCategory(getContext());
        if (selectedCategory != null) {
            selectedIndex = adapter.positionOf(selectedCategory);
        }
        builder.setSingleChoiceItems(adapter, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A tap saves the choice and closes the dialog at once, with no confirmation step.
                selectCategory(which);
                dialog.dismiss();
            }
        })
        .setTitle(R.string.DefaultCategory_Title);
        // Removing the positive button leaves a row tap as the only way to choose.
        builder.setPositiveButton(null, null);
    }

    /**
     * position must be a valid row of the adapter built in onPrepareDialogBuilder, so this is only
     * meaningful after the dialog has been prepared.
     */
    public final void selectCategory(Integer position) {
        Category category = (Category) adapter.getItem(position);
        Context context = getContext();
        // A category without an id stands for the "no default" choice.
        Category defaultCategory = (category.getId() == null) ? null : category;

        TaskDatabase db = TaskDatabase.getInstance(context);
        if (defaultCategory != null) {
            defaultCategory.setDefaultCategory(true);
            db.saveCategory(context, defaultCategory);
        }
        else {
            // Choosing "no default" clears the flag on every category row.
            TaskDatabase.execute("UPDATE T_CATEGORY SET A_DEFAULTCATEGORY = 0", new Object[0]);
        }

        // The summary shows the chosen category's name, which is filled into the
        // DefaultCategory_Summary text.
        setSummary(MessageFormat.format(
                getContext().getString(R.string.DefaultCategory_Summary),
                (category == null) ? getContext().getString(R.string.DefaultCategory_NoCategory) : category.getName()));
    }
}
