/*
 * Base activity that keeps preference summaries in step with stored values. onStart gets a
 * SummaryUpdater from the subclass, onResume refreshes the summaries and starts listening, and
 * onPause stops listening, so changes are only handled while the screen is in the foreground.
 */
package com.solroria.taskstodo.preferences;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.solroria.util.StringUtils;

/**
 * Base for preference screens. The subclass supplies the SummaryUpdater. Summaries refresh on
 * resume and after every preference change, and each change is also broadcast as
 * "com.solroria.taskstodo." + capitalized key + "Changed".
 */
public abstract class AbstractPreferenceActivity
        extends SherlockPreferenceActivity {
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
    protected void onStart() {
        super.onStart();

	// A new controller is built on every start and replaces the previous one; subclasses build it
	// from getPreferenceScreen, which their onCreate fills before onStart runs.
	this.controller = this.createController();
    }

    @SuppressWarnings("deprecation")
    public final void refresh() {
	if (this.controller != null) {
	    this.controller.updateSummaries(this);
	}
    }

    /**
     * Kept in a field so that onPause unregisters the same instance that onResume registered.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener changeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public final void onSharedPreferenceChanged(
		SharedPreferences sharedPreferences, String key) {

            refresh();

            // notify the application about the change
            AbstractPreferenceActivity.this.sendBroadcast(new Intent("com.solroria.taskstodo."+StringUtils.capitalize(key)+"Changed"));
    	}
    };

    @SuppressWarnings("deprecation")
    @Override
    public void onResume() {
    	super.onResume();

    	// Refreshing before registering shows values that changed while the screen was paused.
    	this.refresh();
    	this.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(changeListener);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPause() {
	super.onPause();

	// Pairs with the registration in onResume, so no change callbacks arrive while paused.
	this.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this.changeListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	return super.onOptionsItemSelected(item);
    }
}
