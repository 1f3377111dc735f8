/*
 * Drives CategoryActivity in Robolectric through its editor pane and menu, checking the stored
 * categories through TaskDatabase after each step. edit() fills the name field and default box,
 * clicks menu item 905 and idles the main looper, so its effect is done before the database is
 * read; names() lists every stored category name. The first test follows one category through
 * creation, rename, becoming default, losing the flag and deletion; the second checks how clashing
 * and blank names are stored.
 */
package com.solroria.taskstodo.ui.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.solroria.taskstodo.R;
import com.solroria.taskstodo.db.Category;
import com.solroria.taskstodo.db.CategoryCursor;
import com.solroria.taskstodo.db.Task;
import com.solroria.taskstodo.db.TaskDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The category screen as a user works it: the editor pane saves through the save menu item, the
 * delete item asks for confirmation.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {
    private CategoryActivity activity;
    private TaskDatabase db;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        db = TaskDatabase.getInstance(activity);
    }

    /**
     * The pane must already show an item, opened with openNewItem or selectItem, before this fills
     * it.
     */
    private void edit(String name, boolean isDefault) {
        ((EditText) activity.findViewById(R.id.EditCategory_TitleField)).setText(name);
        ((CheckBox) activity.findViewById(R.id.EditCategory_IsDefaultField)).setChecked(isDefault);
        shadowOf(activity).clickMenuItem(905);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> names() {
        List<String> names = new ArrayList<String>();
        for (Category category : db.getCategories().toList()) {
            names.add(category.getName());
        }
        return names;
    }

    @Test
    public void createRenameSetDefaultAndDeleteACategory() {
        activity.openNewItem(false);
        edit("Work", false);
        // The cursor is closed once its first row has been read.
        CategoryCursor found = db.getCategoriesByName("Work");
        Category work = found.first();
        found.close();
        assertFalse(work.isDefaultCategory());

        // Selecting the saved category loads its name into the editor.
        activity.selectItem(work.getId());
        assertEquals("Work", ((EditText) activity.findViewById(R.id.EditCategory_TitleField)).getText().toString());
        edit("Office", true);
        Category office = db.getCategory(work.getId());
        assertEquals("Office", office.getName());
        assertTrue(office.isDefaultCategory());
        // a second default takes the flag from the first, and new tasks get the one chosen last
        activity.openNewItem(false);
        edit("Home", true);
        assertFalse(db.getCategory(work.getId()).isDefaultCategory());
        // createDefault picks the category flagged default last.
        assertEquals("Home", Task.createDefault(activity).getCategory().getName());

        activity.selectItem(work.getId());
        // Clicking 907 on the selected category opens the delete dialog, looked up by its tag.
        shadowOf(activity).clickMenuItem(907);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragmentDeleteCategory dialog = (DialogFragmentDeleteCategory) activity.getSupportFragmentManager()
                .findFragmentByTag(DialogFragmentDeleteCategory.tagFor(7));
        // The message names the category by its current name, Office.
        assertTrue(((TextView) dialog.getView().findViewById(R.id.message)).getText().toString().contains("Office"));
        dialog.getView().findViewById(R.id.PositiveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(db.getCategory(work.getId()));
        // After the deletion the details pane is no longer shown.
        assertFalse(activity.isDetailsShown());
    }

    @Test
    public void aTakenNameGetsANumberAndABlankNameTheDefaultName() {
        db.saveCategory(activity, new Category("Work"));
        activity.openNewItem(false);
        // Differs from the stored Work only in case and is still taken as a clash, so it is stored
        // as work 1.
        edit("work", false);
        activity.openNewItem(false);
        // A name of only a space is stored as the EditCategory_NewCategory string, giving three
        // categories in all.
        edit(" ", false);
        assertEquals(3, names().size());
        assertTrue(names().contains("work 1"));
        assertTrue(names().contains(activity.getString(R.string.EditCategory_NewCategory)));
    }
}
