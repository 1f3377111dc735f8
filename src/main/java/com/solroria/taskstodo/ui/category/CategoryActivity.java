/*
 * Master-details host for categories that supplies the dual-pane layout and the title for a new
 * category, and never takes an item from the launching intent.
 */
package com.solroria.taskstodo.ui.category;

import android.content.Intent;

import com.solroria.taskstodo.R;
import com.solroria.taskstodo.db.DbItem;
import com.solroria.taskstodo.ui.common.TTDMasterDetailsActivity;

public class CategoryActivity extends TTDMasterDetailsActivity {

    @Override
    protected final DbItem itemFromIntent(Intent intent) {
        return null;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.category_activity_dual;
    }

    @Override
    public final Integer getNewItemTitle() {
        return R.string.EditCategory_NewCategory;
    }

}
