/*
 * Activity that shows the appearance preferences from preferences_appearance and refreshes their
 * summaries whenever a value changes.
 */
package com.solroria.taskstodo.preferences;

import android.os.Bundle;

import com.solroria.taskstodo.R;

public class PreferencesAppearanceActivity extends AbstractPreferenceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_appearance);
    }

    @Override
    protected final SummaryUpdater createController() {
        // Uses AppearanceSummaryUpdater, unlike the alert screens.
        return new AppearanceSummaryUpdater(getPreferenceScreen());
    }
}
