/*
 * Reads and writes the Google Tasks sync settings kept in the default SharedPreferences. The
 * account name is stored under "gTasksAccount" and the interval under "gTasksSyncInterval". The
 * name is turned into an Account through GoogleAccountManager, and the automatic-sync flag is read
 * from ContentResolver for the tasks authority.
 */
package com.solroria.taskstodo.sync.gtasks;

import com.google.api.client.googleapis.extensions.android.accounts.GoogleAccountManager;
import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.solroria.taskstodo.R;
import com.solroria.taskstodo.db.TasksContentProvider;
import com.solroria.util.AppConfig;
import com.solroria.util.StringUtils;

public final class GTasksPrefs {

    public static void setAccountName(Context context, String accountName) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        // A blank name removes the key, so getAccountName gives null afterwards.
        if (!StringUtils.isBlank(accountName)) {
            editor.putString("gTasksAccount", accountName);
        } else {
            editor.remove("gTasksAccount");
        }

        // commit() writes before returning, so a read right after it, as in activateAccount, sees
        // the new value.
        editor.commit();
    }

    public static String getAccountName(Context context) {
        // Outside the pro configuration no name is returned, so GTasks never counts as
        // configured.
        if (AppConfig.isPro()) {
            return PreferenceManager.getDefaultSharedPreferences(context).getString("gTasksAccount", null);
        }

        return null;
    }

    public static Account getAccount(Context context) {
        return new GoogleAccountManager(context).getAccountByName(
                getAccountName(context));
    }

    public static int getSyncInterval(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        int interval;
        try {
            // A missing preference makes parseInt(null) throw NumberFormatException, which leads
            // to the fallback. The default string resource is an index into
            // ToodledoSyncInterval_Entries. For example, a default of "2" uses entries[2]. Any
            // failure in the fallback gives 60.
            interval = Integer.parseInt(preferences.getString("gTasksSyncInterval", null));
        } catch (NumberFormatException ignore) {
            try {
                String valueIndexString = context.getString(R.string.GTasksSyncInterval_Default);
                int valueIndex = Integer.parseInt(valueIndexString);
                String[] entries = context.getResources().getStringArray(R.array.ToodledoSyncInterval_Entries);
                interval = Integer.parseInt(entries[valueIndex]);
            } catch (Exception ignore2) {
                interval = 60;
            }
        }

        return interval;
    }

    public static boolean isSyncAutomatic(Context context) {
        return ContentResolver.
                getSyncAutomatically(getAccount(context), TasksContentProvider.authority);
    }

}
