/*
 * Runs manual and automatic sync for a Toodledo account and a Google Tasks account through
 * Android's account sync framework. It finds each account through ToodledoSettings and
 * GTasksPrefs. startSync and showAccountChooser choose accounts by SyncType and pass each one to
 * syncAccount. syncAccount checks that the server can be reached on a background thread and then
 * asks ContentResolver for a sync on the TasksContentProvider authority. getServerUrl lets a
 * preference replace the host used for that check. enableSync switches on automatic and periodic
 * sync, and stopSyncType clears the stored sync state.
 */
package com.solroria.taskstodo.sync;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.solroria.taskstodo.R;
import com.solroria.taskstodo.db.TasksContentProvider;
import com.solroria.taskstodo.sync.gtasks.GTasksAccountConfigurator;
import com.solroria.taskstodo.sync.gtasks.GTasksPrefs;
import com.solroria.taskstodo.sync.gtasks.adapter.GTasksSyncSession;
import com.solroria.taskstodo.sync.toodledo.AccountCreator;
import com.solroria.taskstodo.sync.toodledo.ToodledoSettings;
import com.solroria.taskstodo.sync.toodledo.adapter.ToodledoAdapterSetup;
import com.solroria.taskstodo.sync.toodledo.authenticator.Workaround34880;
import com.solroria.util.NetworkUtils;
import com.solroria.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public final class AccountSyncModule extends SyncModule {

    @Override
    public final boolean isConfigured(Context context) {
        // Either account is enough to count as configured. GTasksPrefs gives a name only in the
        // pro configuration, so outside it only Toodledo can make this true.
        return ToodledoSettings.getAccount(context) != null ||
                GTasksPrefs.getAccount(context) != null;
    }

    @Override
    public final List<SyncType> getSyncTypes(Context context) {
        // Toodledo always comes before GTasks in the list. The list is empty when neither account
        // resolves, which SyncModule.hasSyncTypes reports as false.
        List<SyncType> syncTypes = new ArrayList<SyncType>();

        if (ToodledoSettings.getAccount(context) != null) {
            syncTypes.add(SyncType.Toodledo);
        }
        if (GTasksPrefs.getAccount(context) != null) {
            syncTypes.add(SyncType.GTasks);
        }

        return syncTypes;
    }

    @Override
    public final void startSync(Context context, SyncType syncType) {
        // Any other type, which here means NotSpecified, syncs both accounts one after the other.
        // An account that is not set up is skipped without any message.
        switch (syncType) {
            case Toodledo: {
                Account account = ToodledoSettings.getAccount(context);
                if (account != null) {
                    // The URL is used only for the reachability check in syncAccount. It does not
                    // choose where the sync adapter connects.
                    syncAccount(context, account, "http://www.toodledo.com");
                }

                break;
            }

            case GTasks: {
                Account account = GTasksPrefs.getAccount(context);
                if (account != null) {
                    syncAccount(context, account, "http://www.google.com");
                }

                break;
            }

            default: {
                Account account;

                account = ToodledoSettings.getAccount(context);
                if (account != null) {
                    syncAccount(context, account, "http://www.toodledo.com");
                }

                account = GTasksPrefs.getAccount(context);
                if (account != null) {
                    syncAccount(context, account, "http://www.google.com");
                }

                break;
            }
        }
    }

    @Override
    public final void showAccountChooser(final Activity activity, SyncType syncType, boolean showNoAccountDialog) {
        Workaround34880.apply(activity, true, false);

        switch (syncType) {
            case Toodledo: {
                Account account = ToodledoSettings.getAccount(activity);
                if (account != null) {
                    syncAccount(activity, account, "http://www.toodledo.com");
                } else if (showNoAccountDialog) {
                    // Unlike startSync, a missing account can start account setup here, but only
                    // when showNoAccountDialog is true. With false, nothing happens.
                    AccountCreator.createAccount(activity);
                }

                break;
            }

            case GTasks: {
                Account account = GTasksPrefs.getAccount(activity);
                if (account != null) {
                    syncAccount(activity, account, "http://www.google.com");
                } else if (showNoAccountDialog) {
                    GTasksAccountConfigurator.launch(activity);
                }

                break;
            }

            default: {
                Account toodledoAccount = ToodledoSettings.getAccount(activity);
                if (toodledoAccount != null) {
                    syncAccount(activity, toodledoAccount, "http://www.toodledo.com");
                }
                Account gtasksAccount = GTasksPrefs.getAccount(activity);
                if (gtasksAccount != null) {
                    syncAccount(activity, gtasksAccount, "http://www.google.com");
                }

                // The account-type dialog appears only when neither account exists, and
                // showNoAccountDialog is not checked in this branch. The item order gives which =
                // 0 for Toodledo creation and which = 1 for the Google account chooser.
                if (toodledoAccount == null && gtasksAccount == null) {
                    new AlertDialog.Builder(activity).
                            setTitle(R.string.dialog_select_account_type).
                            setItems(new CharSequence[]{activity.getString(R.string.account_label), activity.getString(R.string.gtasks_account_label)}, new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            AccountCreator.createAccount(activity);
                                            break;

                                        case 1:
                                            GTasksAccountConfigurator.launch(activity);
                                            break;
                                    }
                                }
                            }).
                            setNegativeButton(android.R.string.cancel, null).
                            show();
                }

                break;
            }
        }
    }

    /**
     * Each call starts its own AsyncTask, so the network check never runs on the main thread. A
     * false result means the server could not be reached. A null account returns true, so it
     * neither syncs nor shows a toast.
     */
    private static void syncAccount(final Context context, final Account account, final String domain) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected final Boolean doInBackground(final Void... params) {
                if (account != null) {
                    // When the "syncServer" preference is set, the check goes to that server and
                    // not to the domain given.
                    if (!NetworkUtils.isOnline(context, getServerUrl(context, domain))) {
                        return false;
                    } else {
                        final Bundle bundle = new Bundle();
                        // The manual flag marks the request as started by the user, so the
                        // framework runs it even when automatic sync is off.
                        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                        ContentResolver.requestSync(account, TasksContentProvider.authority, bundle);
                    }
                }

                return true;
            }

            @Override
            protected final void onPostExecute(final Boolean result) {
                // onPostExecute runs on the main thread, where a Toast can be shown.
                if (!result) {
                    Toast.makeText(context, R.string.ToodledoSyncNow_NoNetConnection, Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * The "syncServer" setting (e.g. http://127.0.0.1:8080, a local replacement server) stands in
     * for every remote service's host; unset, realUrl is used.
     */
    public static String getServerUrl(Context context, String realUrl) {
        String server = PreferenceManager.getDefaultSharedPreferences(context).getString("syncServer", null);
        return StringUtils.isBlank(server) ? realUrl : server;
    }

    /**
     * The account is first marked syncable (1) for the tasks authority, then set to sync on its
     * own, then given a periodic schedule. GTasksAccountConfigurator.activateAccount calls this
     * after a Google account is chosen.
     */
    public static void enableSync(Context context, Account account) {
        ContentResolver.setIsSyncable(account, TasksContentProvider.authority, 1);
        ContentResolver.setSyncAutomatically(account, TasksContentProvider.authority, true);

        AddPeriodicSyncWrapper.addPeriodicSync(context, account);
    }

    @Override
    public final void stopSyncType(Context context, SyncType syncType) {
        // NotSpecified resets both services, GTasks first. The Toodledo reset always receives the
        // current account from ToodledoSettings, which may be null.
        switch (syncType) {
            case Toodledo: {
                ToodledoAdapterSetup.resetSyncState(context, ToodledoSettings.getAccount(context));
                break;
            }

            case GTasks: {
                GTasksSyncSession.resetSyncState(context);
                break;
            }

            case NotSpecified: {
                GTasksSyncSession.resetSyncState(context);
                ToodledoAdapterSetup.resetSyncState(context, ToodledoSettings.getAccount(context));
                break;
            }
        }
    }

}
