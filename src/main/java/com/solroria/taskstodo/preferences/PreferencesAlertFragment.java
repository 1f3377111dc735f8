/*
 * Fragment counterpart of the alert preference activity: it loads the same preferences_alert
 * resource and updates its summaries with an AlertSummaryUpdater.
 */
package com.solroria.taskstodo.preferences;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;

import com.solroria.taskstodo.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PreferencesAlertFragment extends AbstractPreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_alert);
    }

    @Override
    protected final SummaryUpdater createController() {
        // Called from onStart, so getPreferenceScreen already holds the preferences loaded in
        // onCreate.
        return new AlertSummaryUpdater(getPreferenceScreen());
    }
}
