package com.solroria.taskstodo.sync.toodledo.adapter;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.SyncResult;

import com.solroria.taskstodo.sync.SyncSession;
import com.solroria.taskstodo.sync.toodledo.authenticator.ToodledoAuthenticator;
import com.solroria.toodledo.TokenProvider;
import com.solroria.toodledo.ToodledoClient;

import java.io.IOException;

/**
 * One sync of an account of the remote task service: the client, which asks this session for the
 * service key (the account's auth token), and the time of the last finished sync, kept in the
 * account's user data and moved on to this sync's start when it ends.
 */
public final class ToodledoSyncSession extends SyncSession implements TokenProvider {
    final ToodledoClient client;
    /** Seconds; 0 before the first sync. */
    final long lastSync;
    /** Milliseconds; when the last finished sync ended, 0 before the first sync. */
    final long lastSyncEnd;
    private final long syncStart = System.currentTimeMillis() / 1000;
    private String token = null;

    public ToodledoSyncSession(final Context context, final Account account, final SyncResult syncResult) {
        super(context, account, "Toodledo", syncResult);
        client = new ToodledoClient(this, context);
        final String stored = accountManager.getUserData(account, ToodledoAdapterSetup.LAST_SYNC);
        lastSync = stored == null ? 0 : Long.parseLong(stored);
        final String end = accountManager.getUserData(account, ToodledoAdapterSetup.LAST_SYNC_END);
        lastSyncEnd = end == null ? 0 : Long.parseLong(end);
    }

    @Override
    public String getAuthToken() throws AuthenticatorException, OperationCanceledException, IOException {
        if (token == null) {
            token = accountManager.blockingGetAuthToken(account, ToodledoAuthenticator.AUTH_TOKEN_TYPE, true);
            if (token == null) {
                throw new AuthenticatorException("No key for " + account.name);
            }
        }
        return token;
    }

    @Override
    public void invalidateToken() {
        accountManager.invalidateAuthToken(account.type, token);
        token = null;
    }

    /**
     * Runs when the adapter's sync went through: the next one fetches what changed since this one
     * began, and counts a category as renamed locally when it changed after this one ended.
     */
    @Override
    public void performSync() {
        accountManager.setUserData(account, ToodledoAdapterSetup.LAST_SYNC, Long.toString(syncStart));
        accountManager.setUserData(account, ToodledoAdapterSetup.LAST_SYNC_END, Long.toString(System.currentTimeMillis()));
    }
}
