/*
 * Shows the Google Tasks preference screen from R.xml.preferences_gtasks as an activity, with
 * GTasksPreferences as the controller that updates summaries for that screen.
 */
package com.solroria.taskstodo.sync.gtasks;

import android.os.Bundle;

import com.solroria.taskstodo.R;
import com.solroria.taskstodo.preferences.AbstractPreferenceActivity;
import com.solroria.taskstodo.preferences.SummaryUpdater;

public class PreferencesGTasksActivity extends AbstractPreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences_gtasks);
    }

    @Override
    protected final SummaryUpdater createController() {
        return new GTasksPreferences(this, getPreferenceScreen());
    }

}
