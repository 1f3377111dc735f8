/*
 * Fragment counterpart of the appearance preference activity: it loads preferences_appearance and
 * keeps its summaries current with an AppearanceSummaryUpdater.
 */
package com.solroria.taskstodo.preferences;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;

import com.solroria.taskstodo.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PreferencesAppearanceFragment extends AbstractPreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_appearance);
    }

    @Override
    protected final SummaryUpdater createController() {
        // Called from onStart, so the screen loaded in onCreate is already available.
        return new AppearanceSummaryUpdater(getPreferenceScreen());
    }
}
