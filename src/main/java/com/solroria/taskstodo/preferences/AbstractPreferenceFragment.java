/*
 * Fragment version of the preference base: onStart creates the subclass's SummaryUpdater, onResume
 * refreshes the summaries and registers a change listener, and onPause removes it. Each change
 * refreshes the summaries and then broadcasts an intent through the hosting activity.
 */
package com.solroria.taskstodo.preferences;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.solroria.util.StringUtils;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class AbstractPreferenceFragment
        extends PreferenceFragment {

    /**
     * Null until onStart, so refresh does nothing before the first start.
     */
    @SuppressWarnings("deprecation")
    private SummaryUpdater controller = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected abstract SummaryUpdater createController();

    @SuppressWarnings("deprecation")
    @Override
    public void onStart() {
        super.onStart();

	// Rebuilt on every start, after onCreate has loaded the preferences that the subclass's
	// updater reads.
	this.controller = this.createController();
    }

    @SuppressWarnings("deprecation")
    public final void refresh() {
	if (this.controller != null) {
	    // Summaries are updated with the hosting activity as the Context.
	    this.controller.updateSummaries(this.getActivity());
	}
    }

    private final SharedPreferences.OnSharedPreferenceChangeListener changeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public final void onSharedPreferenceChanged(
		SharedPreferences sharedPreferences, String key) {

            refresh();

            // notify the activity about the change
            Activity activity = AbstractPreferenceFragment.this.getActivity();
            // getActivity is null while the fragment is detached, and the broadcast is then
            // skipped instead of failing.
            if (activity != null) {
                activity.sendBroadcast(new Intent("com.solroria.taskstodo."+StringUtils.capitalize(key)+"Changed"));
            }
    	}
    };

    @SuppressWarnings("deprecation")
    @Override
    public void onResume() {
    	super.onResume();

    	this.refresh();
    	// Refresh first so that values changed while paused are shown, then listen for further
    	// changes.
    	this.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(changeListener);
    }

    @Override
    public void onPause() {
	super.onPause();

	// Pairs with the registration in onResume.
	this.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this.changeListener);
    }
}
