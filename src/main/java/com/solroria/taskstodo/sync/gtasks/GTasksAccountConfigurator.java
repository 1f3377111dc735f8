/*
 * Provides the activity that picks the Google account used for Google Tasks sync. If the device
 * has no Google account, it asks AccountManager to add one and then requests a Tasks OAuth2 token
 * for it. Otherwise it lists the accounts below a "no account" row. Choosing an account requests a
 * token. If the user must grant access first, the system intent is launched and pendingAccountName
 * holds the name until onActivityResult. A token or an approved result leads to activateAccount,
 * which stores the name, enables sync, starts a sync and broadcasts the change. Errors are shown
 * as toasts and close the activity.
 */
package com.solroria.taskstodo.sync.gtasks;

import com.google.api.client.googleapis.extensions.android.accounts.GoogleAccountManager;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.solroria.taskstodo.R;
import com.solroria.taskstodo.db.TasksContentProvider;
import com.solroria.taskstodo.sync.AccountSyncModule;
import com.solroria.taskstodo.sync.AddPeriodicSyncWrapper;
import com.solroria.taskstodo.sync.SyncModule;
import com.solroria.taskstodo.sync.SyncType;
import com.solroria.taskstodo.sync.gtasks.adapter.GTasksSyncSession;
import com.solroria.util.AppLog;
import com.solroria.util.ObjectUtils;

import java.io.IOException;
import java.text.MessageFormat;

public class GTasksAccountConfigurator extends SherlockListActivity {

    /**
     * Set only while the access-grant intent is open, and cleared in onActivityResult.
     */
    private String pendingAccountName = null;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, GTasksAccountConfigurator.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Account[] accounts = new GoogleAccountManager(this).getAccounts();

        if (accounts == null || accounts.length == 0) {
            // Passing this activity lets AccountManager start its own add-account screens. The
            // future resolves when the user finishes or cancels.
            final AccountManagerFuture<Bundle> future = new GoogleAccountManager(this).getAccountManager().addAccount(
                    "com.google",
                    "oauth2:https://www.googleapis.com/auth/tasks",
                    null,
                    null,
                    this,
                    null,
                    null);

            new AsyncTask<Void, Void, Exception>() {
                @Override
                protected Exception doInBackground(Void... unused) {
                    Exception error = null;
                    try {
                        // getResult() blocks until the add-account flow ends, which is why this
                        // runs in doInBackground.
                        Bundle bundle = future.getResult();
                        String accountName = bundle == null ? null : bundle.getString(AccountManager.KEY_ACCOUNT_NAME);

                        if (accountName != null) {
                            AppLog.info("Created account " + accountName);

                            Account account = new GoogleAccountManager(GTasksAccountConfigurator.this).getAccountByName(accountName);

                            // The new account starts with periodic and automatic sync turned off.
                            // They are switched on only in activateAccount, after a token has been
                            // obtained.
                            AddPeriodicSyncWrapper.removePeriodicSync(GTasksAccountConfigurator.this, SyncType.GTasks, account);
                            ContentResolver.setSyncAutomatically(account, TasksContentProvider.authority, false);

                            fetchAuthToken(GTasksAccountConfigurator.this, accountName);
                        } else {
                            // A missing result or name closes the activity without a message.
                            finish();
                        }
                    } catch (Exception e) {
                        error = e;
                    }
                    return error;
                }

                @Override
                protected void onPostExecute(Exception error) {
                    // On success the activity stays open until the fetchAuthToken callback
                    // finishes it. Exception types other than the three checked below close the
                    // activity without a toast.
                    if (error != null) {
                        AppLog.info(error);

                        if (error instanceof OperationCanceledException) {
                            Toast.makeText(GTasksAccountConfigurator.this, MessageFormat.format(getString(R.string.authentication_canceled), error.getMessage()), Toast.LENGTH_SHORT).show();
                        } else if (error instanceof AuthenticatorException) {
                            // The exact message "bind failure" is replaced with the
                            // gtasks_no_authenticator text. Any other message is shown as it is.
                            String errorMessage = "bind failure".equals(error.getMessage()) ?
                                    getString(R.string.gtasks_no_authenticator) :
                                    error.getMessage();
                            Toast.makeText(GTasksAccountConfigurator.this, MessageFormat.format(getString(R.string.
                                    authentication_error), errorMessage), Toast.LENGTH_LONG).show();
                        } else if (error instanceof IOException) {
                            Toast.makeText(GTasksAccountConfigurator.this, MessageFormat.format(getString(R.string.network_error), error.getMessage()), Toast.LENGTH_LONG).show();
                        }

                        finish();
                    }
                }
            }.execute();
        } else {
            int accountsLength = accounts.length;
            // Row 0 is "no account", and device account i goes in row i + 1. For example, with two
            // accounts where the stored name matches the second, selectedIndex becomes 2.
            String[] items = new String[accountsLength + 1];
            items[0] = getString(R.string.GTasksAccountPreference_NoAccount);

            int selectedIndex = 0;
            String selectedAccount = GTasksPrefs.getAccountName(this);

            for (int i = 0; i < accountsLength; i++) {
                String accountName = accounts[i].name;
                items[i + 1] = accountName;

                // When nothing matches, selectedIndex stays 0 and the "no account" row is
                // selected.
                if (ObjectUtils.equalsNullSafe(selectedAccount, accountName)) {
                    selectedIndex = i + 1;
                }
            }

            android.widget.ArrayAdapter<String> adapter = new android.widget.ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items);

            setListAdapter(adapter);

            setSelection(selectedIndex);
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Picking row 0 removes periodic sync and automatic sync from the current account. It also
        // deletes the stored name, since setAccountName with null removes the key.
        if (position == 0) {
            // no account
            Account account = GTasksPrefs.getAccount(this);
            if (account != null) {
                AddPeriodicSyncWrapper.removePeriodicSync(this, SyncType.GTasks, account);
                ContentResolver.setSyncAutomatically(account, TasksContentProvider.authority, false);
            }

            GTasksPrefs.setAccountName(this, null);
            AppLog.info("Google account deativated");

            SyncModule.notifyAccountsChanged(this);

            finish();
        } else {
            // The row's text is the account name that was used to build the list.
            fetchAuthToken(this, (String) getListView().getItemAtPosition(position));
        }
    }

    public final void fetchAuthToken(final Activity activity, final String accountName) {
        GoogleAccountManager accountManager = new GoogleAccountManager(activity);
        Account account = accountManager.getAccountByName(accountName);

        // With notifyAuthFailure set to false, a needed access grant comes back as KEY_INTENT in
        // the bundle and not as a notification. The null handler runs the callback on the main
        // thread.
        accountManager.getAccountManager().getAuthToken(
                account,
                "oauth2:https://www.googleapis.com/auth/tasks", false, new AccountManagerCallback<Bundle>() {
                    public final void run(AccountManagerFuture<Bundle> future) {
                        try {
                            Bundle bundle = future.getResult();
                            if (bundle.containsKey(AccountManager.KEY_INTENT)) {
                                pendingAccountName = accountName;

                                Intent intent = (Intent) bundle.getParcelable(AccountManager.KEY_INTENT);
                                // NEW_TASK is cleared so that startActivityForResult sends the
                                // real result back to this activity, and not an immediate cancel.
                                intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivityForResult(intent, 0);
                            } else {
                                if (bundle.containsKey(AccountManager.KEY_AUTHTOKEN)) {
                                    String authToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                                    if (authToken != null) {
                                        // The token itself is not stored here. Only a non-null
                                        // token leads to activation.
                                        activateAccount(activity, accountName);
                                    }

                                    finish();
                                }
                            }
                        } catch (final OperationCanceledException ex) {
                            AppLog.info(ex);
                            Toast.makeText(activity, MessageFormat.format(activity.getString(R.string.authentication_canceled), ""), Toast.LENGTH_SHORT).show();
                            finish();
                        } catch (final AuthenticatorException ex) {
                            AppLog.error(ex);
                            Toast.makeText(activity, MessageFormat.format(activity.getString(R.string.authentication_error), ex.getMessage()), Toast.LENGTH_LONG).show();
                            finish();
                        } catch (final IOException ex) {
                            AppLog.error(ex);
                            Toast.makeText(activity, MessageFormat.format(activity.getString(R.string.network_error), ex.getMessage()), Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                }, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is the only one used. Any result other than RESULT_OK leaves the account
        // inactive, and the activity closes in every case.
        switch (requestCode) {
            case 0:
                if (pendingAccountName != null) {
                    if (resultCode == RESULT_OK) {
                        activateAccount(this, pendingAccountName);
                    }
                    pendingAccountName = null;
                }
                break;
        }

        finish();
    }

    /**
     * Nothing happens if the name is null or no longer matches an account on the device. The name
     * is stored first so that the showAccountChooser call below can find the account through
     * GTasksPrefs.
     */
    protected final void activateAccount(Activity activity, String accountName) {
        if (accountName != null) {
            Account account = new GoogleAccountManager(activity).getAccountByName(accountName);
            if (account != null) {
                GTasksPrefs.setAccountName(activity, accountName);

                GTasksSyncSession.resetSyncState(activity);
                AccountSyncModule.enableSync(activity, account);
                // With showNoAccountDialog set to false, this starts a sync if GTasksPrefs gives
                // back the account, and shows no dialog otherwise.
                SyncModule.getInstance().showAccountChooser(activity, SyncType.GTasks, false);

                AppLog.info("Google account " + accountName + " activated");

                SyncModule.notifyAccountsChanged(this);
            }
        }
    }

}
