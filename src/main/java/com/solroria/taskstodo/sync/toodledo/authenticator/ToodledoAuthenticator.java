/*
 * Connects the remote task service to the platform account manager. Adding an account, updating
 * credentials, and confirming credentials without a password all return a bundle whose intent
 * opens AuthenticatorActivity, with the account name and a confirm flag as extras. getAuthToken
 * reads the password and user id stored with the account, fetches a session token and hashes them
 * into the service key. authenticate turns an email and password into that user id. Service or
 * JSON failures fall back to the login screen or a false result, and I/O failures are rethrown as
 * NetworkErrorException.
 */
package com.solroria.taskstodo.sync.toodledo.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solroria.toodledo.ToodledoClient;
import com.solroria.toodledo.ToodledoException;
import com.solroria.util.AppLog;
import com.solroria.util.HashUtils;
import com.solroria.util.StringUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account authenticator of the remote task service: new accounts and credential checks go
 * through AuthenticatorActivity; the auth token is the service key, made from the password, the
 * app token and a session token the service hands out for the account's user id.
 */
public final class ToodledoAuthenticator extends AbstractAccountAuthenticator {
    /**
     * Workaround34880 uses the same string as its TYPE, so an account it restores belongs to this
     * authenticator.
     */
    public static final String ACCOUNT_TYPE = "com.solroria.taskstodo.toodledo.account";
    public static final String AUTH_TOKEN_TYPE = "com.solroria.taskstodo.toodledo.auth_token";
    /**
     * Key of the account's user data that holds the service user id read by getAuthToken;
     * Workaround34880 writes the same key when it re-adds an account.
     */
    public static final String USER_ID = "com.solroria.taskstodo.toodledo.user_id";
    /** This app's id and token at the service. */
    public static final String APP_ID = "taskstodo";
    /**
     * Serves both as input to every sig parameter and as the middle part of the key hash.
     */
    public static final String APP_TOKEN = "local";

    /**
     * Kept for AccountManager lookups, the login intents and the service clients.
     */
    private final Context context;

    public ToodledoAuthenticator(final Context context) {
        super(context);
        this.context = context;
    }

    /** Checks the login at the service and gives the account's user id. */
    public static String authenticate(final Context context, final String user, final String password)
            throws ToodledoException, IOException, JSONException {
        // The lookup is signed over the email plus app token, and parameters are joined by
        // semicolons. Email and password are URL-encoded because they travel in the query. The
        // cast expects a JSON object reply.
        final JSONObject answer = (JSONObject) new ToodledoClient(null, context).sendRequest(
                "2/account/lookup.php?appid=" + APP_ID + ";sig=" + HashUtils.md5Hex(user, APP_TOKEN)
                        + ";email=" + StringUtils.urlEncode(user) + ";pass=" + StringUtils.urlEncode(password),
                null, true);
        // A reply without a userid field throws JSONException, which callers treat like a rejected
        // login.
        return answer.getString("userid");
    }

    /** The service key: md5(md5(password) + app token + a session token the service gives for the user id). */
    private static String getKey(final Context context, final String userId, final String password)
            throws ToodledoException, IOException, JSONException {
        // Unlike the lookup, this request is signed over the user id, not the email.
        final JSONObject answer = (JSONObject) new ToodledoClient(null, context).sendRequest("2/account/token.php?userid="
                + userId + ";appid=" + APP_ID + ";sig=" + HashUtils.md5Hex(userId, APP_TOKEN), null, true);
        // A new session token is requested on each call, so no key is cached here.
        return HashUtils.md5Hex(HashUtils.md5Hex(password), APP_TOKEN, answer.getString("token"));
    }

    /**
     * The returned bundle makes the account manager launch the login activity instead of giving a
     * result; the response travels in the intent so the activity can answer the original request.
     */
    private Bundle loginIntent(final AccountAuthenticatorResponse response, final String username,
            final boolean confirmCredentials) {
        final Intent intent = new Intent(context, AuthenticatorActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        intent.putExtra("username", username);
        intent.putExtra("confirmCredentials", confirmCredentials);
        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle addAccount(final AccountAuthenticatorResponse response, final String accountType,
            final String authTokenType, final String[] requiredFeatures, final Bundle options) {
        // A new account starts with no name filled in and not in confirm mode.
        return loginIntent(response, null, false);
    }

    @Override
    public Bundle confirmCredentials(final AccountAuthenticatorResponse response, final Account account,
            final Bundle options) throws NetworkErrorException {
        // Without a password in the options the user has to type it, so the login screen opens in
        // confirm mode for this account.
        if (options == null || options.getString(AccountManager.KEY_PASSWORD) == null) {
            return loginIntent(response, account.name, true);
        }
        final Bundle result = new Bundle();
        try {
            // Success is simply getting a user id back from the lookup.
            result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT,
                    authenticate(context, account.name, options.getString(AccountManager.KEY_PASSWORD)) != null);
        } catch (final ToodledoException | JSONException e) {
            // A rejection by the service or a malformed reply counts as wrong credentials, not as
            // an error.
            result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        } catch (final IOException e) {
            throw new NetworkErrorException(e);
        }
        return result;
    }

    /** The service key; a login that no longer works asks for the password again. */
    @Override
    public Bundle getAuthToken(final AccountAuthenticatorResponse response, final Account account,
            final String authTokenType, final Bundle options) throws NetworkErrorException {
        // The key is derived on each request from the stored password and user id.
        final AccountManager accountManager = AccountManager.get(context);
        final String password = accountManager.getPassword(account);
        final String userId = accountManager.getUserData(account, USER_ID);
        try {
            final Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, ACCOUNT_TYPE);
            result.putString(AccountManager.KEY_AUTHTOKEN, getKey(context, userId, password));
            return result;
        } catch (final ToodledoException | JSONException e) {
            AppLog.error("No session token for " + account.name, e);
            // An account whose login no longer works gets the login screen, prefilled with its
            // name, rather than an error.
            return loginIntent(response, account.name, false);
        } catch (final IOException e) {
            throw new NetworkErrorException(e);
        }
    }

    @Override
    public String getAuthTokenLabel(final String authTokenType) {
        // No label is offered for the token type.
        return null;
    }

    @Override
    public Bundle editProperties(final AccountAuthenticatorResponse response, final String accountType) {
        // Account properties cannot be edited; callers get an exception.
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle updateCredentials(final AccountAuthenticatorResponse response, final Account account,
            final String authTokenType, final Bundle options) {
        // Updating credentials reuses the login screen with the account name filled in.
        return loginIntent(response, account.name, false);
    }

    @Override
    public Bundle hasFeatures(final AccountAuthenticatorResponse response, final Account account,
            final String[] features) {
        final Bundle result = new Bundle();
        // No features are supported, so the answer is false for any list.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
