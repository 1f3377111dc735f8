/*
 * Starts the system add-account flow for the Toodledo account type and, once it finishes, wires
 * the new account into sync. The callback saves the returned account name under the same
 * preference key that ToodledoSettings.getAccount reads. It then looks the account up through
 * getAccount, runs adapter setup, enables sync, notifies the sync module and opens the account
 * chooser for a Toodledo sync. Cancellation is only logged; any other failure goes to the crash
 * handler.
 */
package com.solroria.taskstodo.sync.toodledo;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.solroria.crash.CrashHandler;
import com.solroria.taskstodo.sync.AccountSyncModule;
import com.solroria.taskstodo.sync.SyncModule;
import com.solroria.taskstodo.sync.SyncType;
import com.solroria.taskstodo.sync.toodledo.adapter.ToodledoAdapterSetup;
import com.solroria.util.AppLog;
import com.solroria.util.StringUtils;

public final class AccountCreator
{
	public static void createAccount(final Activity activity)
	{
		final boolean syncNow = true;
		AccountManager accountManager = AccountManager.get(activity);
		
		// Passing the activity lets AccountManager launch the authenticator's own screens. The
		// callback is posted through a Handler created here, so it runs on the calling thread's
		// looper.
		accountManager.addAccount("com.solroria.taskstodo.toodledo.account", "com.solroria.taskstodo.toodledo.auth_token", null, null, activity,
			new AccountManagerCallback<Bundle>()
			{
				@Override
				public void run(final AccountManagerFuture<Bundle> amfuture)
				{
					try
					{
						Bundle result = amfuture.getResult();
						String accountName = result.getString(AccountManager.KEY_ACCOUNT_NAME);
						SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
						SharedPreferences.Editor editor = sharedPrefs.edit();
						if(!StringUtils.isBlank(accountName))
						{
							editor.putString("toodledoCreateRemoveAccount", accountName);
						}
						else
						{
							editor.remove("toodledoCreateRemoveAccount");
						}
						// commit writes synchronously, so the getAccount call just below already
						// sees the stored name.
						editor.commit();
						
						// Setup adapter and sync data.
						Account account = ToodledoSettings.getAccount(activity);
						ToodledoAdapterSetup.setup(activity, account);
						AppLog.info("Created account " + accountName);
						
						AccountSyncModule.enableSync(activity, account);
						SyncModule.notifyAccountsChanged(activity);
						if(syncNow)
						{
							SyncModule.getInstance().showAccountChooser(activity, SyncType.Toodledo, false);
						}
					}
					catch(OperationCanceledException e)
					{
						AppLog.fine("Create account canceled");
					}
					catch(Exception e)
					{
						CrashHandler.reportError(activity, e);
					}
				}
			}, new Handler());
	}
}
