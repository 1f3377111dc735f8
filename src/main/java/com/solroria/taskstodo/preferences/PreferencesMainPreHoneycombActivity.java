package com.solroria.taskstodo.preferences;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceScreen;

import com.solroria.taskstodo.R;
import com.solroria.util.AppConfig;

public class PreferencesMainPreHoneycombActivity
	extends AbstractPreferenceActivity {

    private PreferenceScreen toodledoScreen;
    private PreferenceScreen gtasksScreen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_main);

	// The keys must match preferences_main. A missing key leaves the field null, and
	// enableSyncScreens then fails in pro builds.
	toodledoScreen = (PreferenceScreen) getPreferenceScreen().findPreference("toodledoSyncScreen");

	gtasksScreen = (PreferenceScreen) this.getPreferenceScreen().findPreference("gtasksSyncScreen");

	enableSyncScreens();
    }

    @Override
    protected final SummaryUpdater createController() {
        // The main screen shows no summaries, so refresh does nothing.
        return new NoOpController();
    }

    public static final class NoOpController
         implements SummaryUpdater
    {
	@Override
	public final void updateSummaries(Context context) { }
    }

    private void enableSyncScreens() {
	// In pro builds the sync screens are enabled. Otherwise they keep the state set in the XML.
	if (AppConfig.isPro()) {
	    toodledoScreen.setSelectable(true);
	    toodledoScreen.setEnabled(true);

	    gtasksScreen.setSelectable(true);
	    gtasksScreen.setEnabled(true);
	}
    }

    @Override
    public void onResume() {
	super.onResume();

	// Applied again on every resume, not only in onCreate.
	enableSyncScreens();
    }
}
