/*
 * Activity that shows the alert preferences from preferences_alert and keeps their summaries up to
 * date with an AlertSummaryUpdater.
 */
package com.solroria.taskstodo.preferences;

import android.os.Bundle;

import com.solroria.taskstodo.R;

public class PreferencesAlertActivity extends AbstractPreferenceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_alert);
    }

    @Override
    protected final SummaryUpdater createController() {
        // Called from onStart, after onCreate has loaded the screen this updater reads.
        return new AlertSummaryUpdater(getPreferenceScreen());
    }
}
