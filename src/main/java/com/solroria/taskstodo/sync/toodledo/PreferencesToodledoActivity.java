/*
 * Preference activity that loads the Toodledo preference XML and hands its screen to a
 * ToodledoPreferenceHandler as controller. On each resume it copies the current account's system
 * auto-sync flag into the toodledoAutoSync preference, so changes made in system settings show up;
 * with no account the flag is set to false.
 */
package com.solroria.taskstodo.sync.toodledo;

import android.accounts.Account;
import android.content.ContentResolver;
import android.os.Bundle;

import com.solroria.taskstodo.R;
import com.solroria.taskstodo.db.TasksContentProvider;
import com.solroria.taskstodo.preferences.AbstractPreferenceActivity;
import com.solroria.taskstodo.preferences.SummaryUpdater;

public class PreferencesToodledoActivity extends AbstractPreferenceActivity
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
		return new ToodledoPreferenceHandler(this, getPreferenceScreen());
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		Account account = ToodledoSettings.getAccount(this);
		ToodledoSettings.setAutoSyncEnabled(this, account != null && ContentResolver.getSyncAutomatically(account, TasksContentProvider.authority));
	}
}
