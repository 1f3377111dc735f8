/*
 * Binds the Toodledo preference screen to account and sync state. The constructor looks up five
 * preferences by key and, given an activity in the pro config, attaches click handlers. The
 * account entry creates an account or, after confirmation, removes it; the auto-sync checkbox
 * pushes its value to the system sync flag; the two sync entries open the Toodledo account
 * chooser. updateSummaries redraws titles and summaries from ToodledoSettings, enables the sync
 * entries only when an account exists, and registers or removes the periodic sync to match the
 * auto-sync preference.
 */
package com.solroria.taskstodo.sync.toodledo;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.solroria.crash.CrashHandler;
import com.solroria.taskstodo.R;
import com.solroria.taskstodo.db.TasksContentProvider;
import com.solroria.taskstodo.preferences.SummaryUpdater;
import com.solroria.taskstodo.sync.AddPeriodicSyncWrapper;
import com.solroria.taskstodo.sync.SyncModule;
import com.solroria.taskstodo.sync.SyncType;
import com.solroria.taskstodo.sync.toodledo.adapter.ToodledoAdapterSetup;
import com.solroria.util.AppConfig;
import com.solroria.util.AppLog;

import java.text.MessageFormat;

/**
 * Links the Toodledo preference screen to account, auto-sync and periodic-sync state. Click
 * handlers are only attached in the pro config with a non-null activity. Otherwise the screen
 * stays as declared in XML.
 */
public final class ToodledoPreferenceHandler implements SummaryUpdater
{
	/**
	 * Each preference is looked up once by key, and updateSummaries calls methods on all five, so
	 * the XML must declare every key.
	 */
	private final Preference accountPreference;
	private final CheckBoxPreference autoSyncPreference;
	private final ListPreference syncIntervalPreference;
	private final Preference syncNowPreference;
	private final Preference fullSyncNowPreference;
	
	public ToodledoPreferenceHandler(final Activity activity, PreferenceScreen preferenceScreen)
	{
		accountPreference = preferenceScreen.findPreference("toodledoCreateRemoveAccount");
		autoSyncPreference = (CheckBoxPreference) preferenceScreen.findPreference("toodledoAutoSync");
		syncIntervalPreference = (ListPreference) preferenceScreen.findPreference("toodledoSyncInterval");
		syncNowPreference = preferenceScreen.findPreference("toodledoSyncNow");
		fullSyncNowPreference = preferenceScreen.findPreference("toodledoFullSyncNow");
		
		if(activity != null && AppConfig.isPro())
		{
			// The cast requires the toodledoSyncScreen key to name a nested PreferenceScreen.
			PreferenceScreen syncScreen = (PreferenceScreen) preferenceScreen.findPreference("toodledoSyncScreen");
			syncScreen.setSelectable(true);
			syncScreen.setEnabled(true);
			
			accountPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				@Override
				public boolean onPreferenceClick(Preference preference)
				{
					final Account account = ToodledoSettings.getAccount(activity);
					// With no account yet the entry acts as create; otherwise it acts as remove,
					// behind a confirmation dialog that names the account.
					if(account == null)
					{
						AccountCreator.createAccount(activity);
					}
					else
					{
						final SummaryUpdater updater = ToodledoPreferenceHandler.this;
						final AccountManager accountManager = AccountManager.get(activity);
						new AlertDialog.Builder(activity)
							.setTitle(R.string.ToodledoCreateRemoveAccount_Title_Configured)
							.setMessage(MessageFormat.format(activity.getString(R.string.ReallyRemoveAccount), account.name))
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
							{
								@SuppressWarnings("deprecation")
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// With a null handler, AccountManager runs the callback on the
									// main thread, where preference views may be updated.
									accountManager.removeAccount(account, new AccountManagerCallback<Boolean>()
									{
										@Override
										public void run(AccountManagerFuture<Boolean> future)
										{
											try
											{
												// getResult is true only when the account was
												// actually removed. Summaries are refreshed in both
												// cases, so the screen matches whatever account
												// remains.
												if(future.getResult())
												{
													AddPeriodicSyncWrapper.removeAllPeriodicSyncs(activity, SyncType.Toodledo);
													AppLog.info("Removed account " + account.name);
													SyncModule.notifyAccountsChanged(activity);
												}
												if(updater != null)
												{
													updater.updateSummaries(activity);
												}
											}
											catch(Exception e)
											{
												CrashHandler.reportError(activity, e);
											}
										}
									}, null);
								}
							})
							.setNegativeButton(android.R.string.cancel, null)
							.show();
					}
					// Returning true marks the click as handled.
					return true;
				}
			});
			
			autoSyncPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				@Override
				public boolean onPreferenceClick(Preference preference)
				{
					Account account = ToodledoSettings.getAccount(activity);
					// The checkbox stores its toggled value before this listener runs, so the
					// freshly clicked state is what gets copied to the system flag.
					// updateSummaries enables this entry only when an account exists.
					ContentResolver.setSyncAutomatically(account, TasksContentProvider.authority, ToodledoSettings.isAutoSyncEnabled(activity));
					return true;
				}
			});
			
			syncNowPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				@Override
				public boolean onPreferenceClick(Preference preference)
				{
					SyncModule.getInstance().showAccountChooser(activity, SyncType.Toodledo, false);
					return true;
				}
			});
			
			fullSyncNowPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				@Override
				public boolean onPreferenceClick(Preference preference)
				{
					Account account = ToodledoSettings.getAccount(activity);
					// Differs from sync now only by running adapter setup for the current account
					// before opening the chooser.
					ToodledoAdapterSetup.setup(activity, account);
					SyncModule.getInstance().showAccountChooser(activity, SyncType.Toodledo, false);
					return true;
				}
			});
		}
	}
	
	@Override
	public final void updateSummaries(Context context)
	{
		// A null context leaves every preference untouched.
		if(context != null)
		{
			Account account = ToodledoSettings.getAccount(context);
			accountPreference.setTitle(context.getString(account == null ? R.string.ToodledoCreateRemoveAccount_Title_Unconfigured : R.string.ToodledoCreateRemoveAccount_Title_Configured));
			// The account name fills the format argument, or an empty string when there is no
			// account.
			accountPreference.setSummary(MessageFormat.format(context.getString(account == null ? R.string.ToodledoCreateRemoveAccount_Summary_Unconfigured
				: R.string.ToodledoCreateRemoveAccount_Summary_Configured), (account == null ? "" : account.name)));
			
			autoSyncPreference.setEnabled(account != null);
			autoSyncPreference.setSelectable(account != null);
			// isAutoSyncEnabled defaults to true, so a preference that was never set shows as
			// checked.
			autoSyncPreference.setChecked(ToodledoSettings.isAutoSyncEnabled(context));
			autoSyncPreference.setSummary(ToodledoSettings.isAutoSyncEnabled(context) ? R.string.ToodledoAutoSync_Summary_Active : R.string.ToodledoAutoSync_Summary_Inactive);
			
			// Entries and values are parallel arrays. The stored interval is turned into a string
			// and matched against values, and the entry at the same index becomes the summary. For
			// example, an interval of 60 matches the values element "60" at index i and shows
			// entries[i]; with no match the summary is cleared to null.
			CharSequence result = null;
			String[] entries = context.getResources().getStringArray(R.array.ToodledoSyncInterval_Entries);
			String[]values = context.getResources().getStringArray(R.array.ToodledoSyncInterval_Values);
			String intervalStr = ToodledoSettings.getSyncInterval(context) + "";
			for (int i = 0; i < values.length; i++)
			{
				if(intervalStr.equals(values[i]))
				{
					result = entries[i];
					break;
				}
			}
			syncIntervalPreference.setSummary(result);
			syncIntervalPreference.setEnabled(account != null);
			syncIntervalPreference.setSelectable(account != null);
			
			// Every summary refresh also brings the periodic sync registration in line with the
			// auto-sync preference. With no account, nothing is registered or removed.
			if(account != null)
			{
				if(ToodledoSettings.isAutoSyncEnabled(context))
				{
					AddPeriodicSyncWrapper.addPeriodicSync(context, account);
				}
				else
				{
					AddPeriodicSyncWrapper.removePeriodicSync(context, SyncType.Toodledo, account);
				}
			}
			
			syncNowPreference.setEnabled(account != null);
			syncNowPreference.setSelectable(account != null);
			
			fullSyncNowPreference.setEnabled(account != null);
			fullSyncNowPreference.setSelectable(account != null);
		}
	}
}
