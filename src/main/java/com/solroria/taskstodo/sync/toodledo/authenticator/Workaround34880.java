package com.solroria.taskstodo.sync.toodledo.authenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.solroria.taskstodo.sync.AccountSyncModule;
import com.solroria.taskstodo.sync.SyncModule;
import com.solroria.taskstodo.sync.SyncType;
import com.solroria.util.AppLog;
import com.solroria.util.BundleBuilder;

/**
 * Works around platform issue 34880, where the accounts of the app's own authenticator can be
 * lost (e.g. on an app update): the login data is kept in the app's preferences too, and the
 * account is added again when no account of the type is left.
 */
public final class Workaround34880 {
    private static final String TYPE = "com.solroria.taskstodo.toodledo.account";

    public static void storeAccount(final Context context, final String userId, final String accountName,
            final String password) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("toodledoUserId", userId)
                .putString("toodledoAccountName", accountName)
                .putString("toodledoPassword", password)
                .commit();
    }

    /**
     * Adds the stored account again when it is gone; enableSync switches its sync on, syncNow
     * starts one.
     */
    public static void apply(final Activity activity, final boolean enableSync, final boolean syncNow) {
        final AccountManager accountManager = AccountManager.get(activity);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        final String name = prefs.getString("toodledoAccountName", null);
        if (name == null || accountManager.getAccountsByType(TYPE).length > 0) {
            return;
        }
        final Account account = new Account(name, TYPE);
        accountManager.addAccountExplicitly(account, prefs.getString("toodledoPassword", null),
                BundleBuilder.of("com.solroria.taskstodo.toodledo.user_id", prefs.getString("toodledoUserId", null)));
        AppLog.info("Restored account " + name);
        if (enableSync) {
            AccountSyncModule.enableSync(activity, account);
        }
        if (syncNow) {
            SyncModule.getInstance().startSync(activity, SyncType.Toodledo);
        }
    }
}
