/*
 * Fragment form of the Toodledo preference screen, targeted at Honeycomb and later. It loads the
 * same XML, creates a ToodledoPreferenceHandler for its activity, and on resume copies the current
 * account's system auto-sync flag into the toodledoAutoSync preference.
 */
package com.solroria.taskstodo.sync.toodledo;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.os.Build;
import android.os.Bundle;

import com.solroria.taskstodo.R;
import com.solroria.taskstodo.db.TasksContentProvider;
import com.solroria.taskstodo.preferences.AbstractPreferenceFragment;
import com.solroria.taskstodo.preferences.SummaryUpdater;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PreferencesToodledoFragment extends AbstractPreferenceFragment
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.preferences_toodledo);
	}
	
	@Override
	protected final SummaryUpdater createController()
	{
		return new ToodledoPreferenceHandler(getActivity(), getPreferenceScreen());
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		Activity activity = getActivity();
		// getActivity returns null while the fragment is detached; the sync flag is then left
		// unchanged.
		if(activity != null)
		{
			Account account = ToodledoSettings.getAccount(activity);
			ToodledoSettings.setAutoSyncEnabled(activity, account != null && ContentResolver.getSyncAutomatically(account, TasksContentProvider.authority));
		}
	}
}
