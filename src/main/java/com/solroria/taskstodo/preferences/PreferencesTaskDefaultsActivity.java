/*
 * Activity that shows the task default preferences from preferences_task_defaults and refreshes
 * their summaries with a DefaultTaskSummaryUpdater.
 */
package com.solroria.taskstodo.preferences;

import android.os.Bundle;

import com.solroria.taskstodo.R;

public class PreferencesTaskDefaultsActivity extends AbstractPreferenceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_task_defaults);
    }

    @Override
    protected final SummaryUpdater createController() {
        // Called from onStart, after onCreate has loaded the screen this updater reads.
        return new DefaultTaskSummaryUpdater(getPreferenceScreen());
    }
}
