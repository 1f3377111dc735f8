/*
 * Binds four items of a settings screen to the Google Tasks sync. The constructor looks the items
 * up by key and installs their click handlers: one opens the account chooser, one starts a sync,
 * and one resets the sync state and then starts a sync. updateSummaries refreshes the summaries
 * and enabled state from the stored account and interval. While an account is set and syncing is
 * automatic, it also registers the periodic sync on every refresh.
 */
package com.solroria.taskstodo.sync.gtasks;

import android.accounts.Account;
import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.solroria.taskstodo.R;
import com.solroria.taskstodo.preferences.SummaryUpdater;
import com.solroria.taskstodo.sync.AddPeriodicSyncWrapper;
import com.solroria.taskstodo.sync.SyncModule;
import com.solroria.taskstodo.sync.SyncType;
import com.solroria.taskstodo.sync.gtasks.adapter.GTasksSyncSession;

/**
 * Links the Google Tasks settings to the account chooser and the sync module: the account item
 * opens the chooser, sync now starts a sync, full sync resets the sync state first. The interval
 * applies to the periodic sync of an account that syncs automatically.
 */
public final class GTasksPreferences implements SummaryUpdater {
    private final Preference accountPreference;
    private final Preference syncIntervalPreference;
    private final Preference syncNowPreference;
    private final Preference fullSyncNowPreference;

    public GTasksPreferences(final Context context, final PreferenceScreen preferenceScreen) {
        // All four keys must exist on the screen passed in, because the setters below are called
        // on whatever findPreference returns.
        accountPreference = preferenceScreen.findPreference("gTasksAccount");
        syncIntervalPreference = preferenceScreen.findPreference("gTasksSyncInterval");
        syncNowPreference = preferenceScreen.findPreference("gTasksSyncNow");
        fullSyncNowPreference = preferenceScreen.findPreference("gTasksFullSyncNow");

        accountPreference.setOnPreferenceClickListener(preference -> {
            GTasksAccountConfigurator.launch(context);
            // Returning true tells the framework the click was handled.
            return true;
        });
        syncNowPreference.setOnPreferenceClickListener(preference -> {
            SyncModule.getInstance().startSync(context, SyncType.GTasks);
            return true;
        });
        fullSyncNowPreference.setOnPreferenceClickListener(preference -> {
            // The state is reset before startSync, so the sync that starts begins from the reset
            // state rather than the previous one.
            GTasksSyncSession.resetSyncState(context);
            SyncModule.getInstance().startSync(context, SyncType.GTasks);
            return true;
        });
    }

    @Override
    public void updateSummaries(final Context context) {
        final Account account = GTasksPrefs.getAccount(context);
        accountPreference.setSummary(account == null
                ? context.getString(R.string.GTasksAccountPreference_NoAccount) : account.name);

        // Entries and values are parallel arrays, and the summary is the entry at the index whose
        // value matches the stored interval.
        final String[] entries = context.getResources().getStringArray(R.array.ToodledoSyncInterval_Entries);
        final String[] values = context.getResources().getStringArray(R.array.ToodledoSyncInterval_Values);
        // Appending "" turns the number into text, so 60 becomes "60" and can be compared with the
        // string values.
        final String interval = GTasksPrefs.getSyncInterval(context) + "";
        CharSequence summary = null;
        // The loop has no break, so if a value occurs twice the last match wins. With no match,
        // summary stays null and the summary is cleared.
        for (int i = 0; i < values.length; i++) {
            if (interval.equals(values[i])) {
                summary = entries[i];
            }
        }
        syncIntervalPreference.setSummary(summary);

        // Without an account, the interval and both sync actions are disabled, so their handlers
        // cannot start a sync.
        syncIntervalPreference.setEnabled(account != null);
        syncNowPreference.setEnabled(account != null);
        fullSyncNowPreference.setEnabled(account != null);
        if (account != null && GTasksPrefs.isSyncAutomatic(context)) {
            AddPeriodicSyncWrapper.addPeriodicSync(context, account);
        }
    }
}
