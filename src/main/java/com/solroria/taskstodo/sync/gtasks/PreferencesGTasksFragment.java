/*
 * Shows the same Google Tasks preference screen and GTasksPreferences controller as
 * PreferencesGTasksActivity, but as a fragment for API 11 and later. It uses the hosting activity
 * from getActivity() as the controller's context.
 */
package com.solroria.taskstodo.sync.gtasks;

import android.annotation.TargetApi;
import android.os.Bundle;

import com.solroria.taskstodo.R;
import com.solroria.taskstodo.preferences.AbstractPreferenceFragment;
import com.solroria.taskstodo.preferences.SummaryUpdater;

@TargetApi(11)
public class PreferencesGTasksFragment extends AbstractPreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences_gtasks);
    }

    @Override
    protected final SummaryUpdater createController() {
        return new GTasksPreferences(getActivity(), getPreferenceScreen());
    }

}
