/*
 * Static accessors for Toodledo sync settings, kept in the default shared preferences under the
 * same keys the preference screen uses, plus selection of the current account from AccountManager.
 */
package com.solroria.taskstodo.sync.toodledo;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.solroria.taskstodo.R;
import com.solroria.taskstodo.db.TasksContentProvider;
import com.solroria.util.AppConfig;
import com.solroria.util.ObjectUtils;

public final class ToodledoSettings
{
	/**
	 * Returns null unless the pro config is active or no account of this type exists. Order of
	 * choice: the account named in prefs with auto sync on, then any account with auto sync on,
	 * then the named account, then the first account.
	 */
	public static Account getAccount(Context context)
	{
		Account account = null;
		if(AppConfig.isPro())
		{
			AccountManager accountManager = AccountManager.get(context);
			Account[] accounts = accountManager.getAccountsByType("com.solroria.taskstodo.toodledo.account");
			
			String toodledoAccountName = PreferenceManager.getDefaultSharedPreferences(context).getString("toodledoCreateRemoveAccount", null);
			Account namedAccount = null, syncAccount = null;
			// Among accounts matching the stored name, the first with auto sync on wins and ends
			// the loop. One without auto sync is only remembered as namedAccount.
			if(toodledoAccountName != null)
			{
				for(Account tempAccount : accounts)
				{
					if(ObjectUtils.equalsNullSafe(toodledoAccountName, tempAccount.name))
					{
						if(ContentResolver.getSyncAutomatically(tempAccount, TasksContentProvider.authority))
						{
							syncAccount = tempAccount;
							break;
						}
						else
						{
							namedAccount = tempAccount;
						}
					}
				}
			}
			// Without a named account that syncs, the first account of the type with auto sync on
			// is taken.
			if(syncAccount == null)
			{
				for(Account tempAccount : accounts)
				{
					if(ContentResolver.getSyncAutomatically(tempAccount, TasksContentProvider.authority))
					{
						syncAccount = tempAccount;
						break;
					}
				}
			}
			
			// For example, with accounts A (stored name, auto sync off) and B (auto sync on), the
			// result is B; with both off it is A; with no stored name and none on, it is
			// accounts[0].
			if(syncAccount != null)
			{
				account = syncAccount;
			}
			else if(namedAccount != null)
			{
				account = namedAccount;
			}
			else if(accounts.length > 0)
			{
				account = accounts[0];
			}
		}
		return account;
	}
	
	public static int getSyncInterval(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int result;
		try
		{
			// A missing preference makes parseInt receive null, which throws NumberFormatException
			// just like a non-numeric value does.
			result = Integer.parseInt(prefs.getString("toodledoSyncInterval", null));
		}
		catch(NumberFormatException e)
		{
			try
			{
				// The default string is parsed as an index into the entries array, and that entry
				// is parsed as the interval. Any failure along this path yields 60.
				String intervalEntry = context.getResources().getStringArray(R.array.ToodledoSyncInterval_Entries)[Integer.parseInt(context.getString(R.string.ToodledoSyncInterval_Default))];
				result = Integer.parseInt(intervalEntry);
			}
			catch (Exception e2)
			{
				result = 60;
			}
		}
		return result;
	}
	
	public static boolean isAutoSyncEnabled(Context context)
	{
		final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPrefs.getBoolean("toodledoAutoSync", true);
	}
	
	public static void setAutoSyncEnabled(Context context, boolean enabled)
	{
		final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putBoolean("toodledoAutoSync", enabled);
		editor.commit();
	}
}
