/*
 * Login screen used to add a Toodledo account, confirm its credentials or update its password.
 * onCreate reads the username, error message and confirmCredentials extras and shows a prompt in a
 * WebView. handleLogin authenticates off the UI thread behind progress dialog 0.
 * onAuthenticationResult then stores the confirmed credentials, replaces every existing account of
 * this type with a new one, or updates the password of the named account. Each successful path
 * ends with setAccountAuthenticatorResult, setResult and finish, and the username and password
 * fields carry the entered values between these methods.
 */
package com.solroria.taskstodo.sync.toodledo.authenticator;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.solroria.taskstodo.R;
import com.solroria.taskstodo.sync.AccountSyncModule;
import com.solroria.toodledo.ToodledoException;
import com.solroria.util.AppLog;
import com.solroria.util.BundleBuilder;
import com.solroria.util.StringUtils;

import java.io.IOException;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;

/*
 * This class implements the Login Activity (i.e. prompt) provided by
 * the Authenticator to be used when a user attempts to log in.
 */
public class AuthenticatorActivity extends AccountAuthenticatorActivity {
    protected AccountManager accountManager;
    protected String username;
    protected String password;
    protected String errorMessage;
    /**
     * Set in onCreate when no username extra was passed; only then is the username field read back
     * in handleLogin and a new account created.
     */
    protected boolean isNewAccount = false;
    protected EditText passwordEdit;
    private EditText usernameEdit;
    protected CheckBox showPasswordCheck;
    protected WebView messageView;
    protected TextView errorView;
    /**
     * Kept so the progress dialog's cancel listener can cancel the running login.
     */
    protected AsyncTask<String, Void, Object> loginTask;
    /**
     * When set, a successful login only stores the password and user id on the existing account
     * and reports a boolean result.
     */
    private Boolean confirmCredentials = false;
    /**
     * Created on the UI thread in onCreate, so the account-removal callbacks run there.
     */
    private Handler handler;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        handler = new Handler();
        accountManager = AccountManager.get(this);
        final Intent intent = getIntent();
        username = intent.getStringExtra("username");
        errorMessage = intent.getStringExtra("errorMessage");
        isNewAccount = username == null;
        confirmCredentials = intent.getBooleanExtra("confirmCredentials", false);

        setContentView(R.layout.login_activity);
        messageView = (WebView) findViewById(R.id.message);
        errorView = (TextView) findViewById(R.id.error);
        usernameEdit = (EditText) findViewById(R.id.username_edit);
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        showPasswordCheck = (CheckBox) findViewById(R.id.show_password);

        errorView.setText(errorMessage);
        errorView.setVisibility(StringUtils.isBlank(errorMessage) ? View.GONE : View.VISIBLE);

        usernameEdit.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        usernameEdit.setText(username);

        showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changing the input type resets the cursor, so the selection is saved first and
                // restored afterwards, clamped to the text length. Example: with 5 characters a
                // saved position of 7 becomes 5; when both positions are negative nothing is
                // restored.
                int pos0 = passwordEdit.getSelectionStart();
                int pos1 = passwordEdit.getSelectionEnd();
                int len = passwordEdit.getText().length();
                passwordEdit.setInputType((isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD) | InputType.TYPE_CLASS_TEXT);
                if (pos0 >= 0 || pos1 >= 0) {
                    passwordEdit.setSelection(Math.max(0, Math.min(pos0, len)), Math.max(0, Math.min(pos1, len)));
                }
            }
        });
        messageView.setBackgroundColor(Color.TRANSPARENT);
        // password is still null here, so a known username shows the missing-password message and
        // an unknown one shows the new-account prompt.
        showErrorPage(password);
    }

    /**
     * Handles onClick event on the Submit button. Sends username/password to
     * the server for authentication.
     *
     * @param view The Submit button for which this method is invoked
     */
    public void handleLogin(View view) {
        // For an existing account the username comes from the intent and the edit field is
        // ignored.
        if (isNewAccount) {
            username = usernameEdit.getText().toString();
        }
        password = passwordEdit.getText().toString();
        // Empty input shows the prompt again instead of contacting the server.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            showErrorPage(password);
        } else {
            // Show a progress dialog, and kick off a background task to perform
            // the user login attempt.
            showDialog(0);

            // The background task turns any exception into its return value, so onPostExecute
            // receives either the user id string or the exception.
            loginTask = new AsyncTask<String, Void, Object>() {
                @Override
                protected Object doInBackground(String[] params) {
                    return login(params);
                }

                private Object login(String... param) {
                    try {
                        return ToodledoAuthenticator.authenticate(AuthenticatorActivity.this, param[0], param[1]);
                    } catch (Exception ex) {
                        return ex;
                    }
                }

                @Override
                protected void onPostExecute(Object result) {
                    try {
                        onAuthenticationResult(result);
                    } catch (NullPointerException e) {
                        AppLog.ignored(e);
                    }
                }
            }.execute(username, password);
        }
    }

    /**
     * Called when the authentication process completes (see handleLogin()).
     */
    public final void onAuthenticationResult(Object result) {
        // dismissDialog throws IllegalArgumentException if dialog 0 was never shown; that case is
        // logged and ignored.
        try {
            dismissDialog(0);
        } catch (IllegalArgumentException e) {
            AppLog.ignored(e);
        }
        // A String result is the user id from ToodledoAuthenticator.authenticate; anything else is
        // handled as the exception that failed the login.
        if (result instanceof String) {
            // Hide the keyboard.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(usernameEdit.getWindowToken(), 0);

            String userId = (String) result;
            // Confirm mode stores the password and user id on the account and returns
            // KEY_BOOLEAN_RESULT without adding or removing accounts.
            if (confirmCredentials) {
                final Account account = new Account(username, "com.solroria.taskstodo.toodledo.account");
                if (userId != null) {
                    accountManager.setPassword(account, password);
                    accountManager.setUserData(account, "com.solroria.taskstodo.toodledo.user_id", userId);
                }
                final Intent intent = new Intent();
                intent.putExtra(AccountManager.KEY_BOOLEAN_RESULT, userId != null);
                setAccountAuthenticatorResult(intent.getExtras());
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // Copied into locals, so the removal callback below uses the values present at
                // this point.
                String user = username;
                String passwd = password;
                final Account account = new Account(username, "com.solroria.taskstodo.toodledo.account");
                if (isNewAccount) {
                    // Ensure that there is only one account of this type in the system.

                    final Account[] oldAccounts = accountManager.getAccountsByType("com.solroria.taskstodo.toodledo.account");

                    if (oldAccounts.length == 0) {
                        addAccount(userId, account, user, passwd);
                    } else {

                        // Remove all existing accounts, then add the new account.

                        final AtomicInteger runCounter = new AtomicInteger(0);

                        // Removals finish asynchronously. Each callback increments the counter,
                        // and only the one that brings it to the number of old accounts adds the
                        // new account, so the add follows every removal callback. Example: with
                        // two old accounts the second callback adds. Callbacks count whether or
                        // not the removal succeeded.
                        AccountManagerCallback<Boolean> callback = new AccountManagerCallback<Boolean>() {
                            @Override
                            public final void run(AccountManagerFuture<Boolean> future) {
                                int counter = runCounter.addAndGet(1);
                                if (counter == oldAccounts.length) {
                                    addAccount(userId, account, user, passwd);
                                }
                            }
                        };

                        for (Account oldAccount : oldAccounts) {
                            accountManager.removeAccount(oldAccount, callback, handler);
                        }
                    }
                } else {
                    // An existing account keeps its user data; only its password is replaced.
                    accountManager.setPassword(account, password);
                    final Intent intent = new Intent();
                    intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, username);
                    intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.solroria.taskstodo.toodledo.account");
                    setAccountAuthenticatorResult(intent.getExtras());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        } else {
            AppLog.error("onAuthenticationResult: failed to authenticate: " + result);
            Exception ex = (Exception) result;
            // Unrecognised exceptions keep the pattern {0}, so only the exception message is
            // shown.
            String text = "{0}";
            // UnknownHostException is checked before IOException because it is a subclass and
            // would otherwise get the generic I/O text.
            if (ex instanceof UnknownHostException) {
                text = getString(R.string.login_activity_unknown_host_exception);
            } else if (ex instanceof IOException) {
                text = getString(R.string.login_activity_io_exception);
            } else if (ex instanceof JSONException) {
                text = getString(R.string.login_activity_json_exception);
            } else if (ex instanceof ToodledoException) {
                // Error code 12 selects the login_activity_loginfail_text_both resource; every
                // other Toodledo error code gets the generic Toodledo text.
                switch (((ToodledoException) ex).errorCode) {
                    case 12:
                        text = getString(R.string.login_activity_loginfail_text_both);
                        break;
                    default:
                        text = getString(R.string.login_activity_toodledo_exception);
                        break;
                }
            }
            // Each text is a MessageFormat pattern that receives the exception message as {0}; the
            // result is placed in the HTML template and shown in the WebView.
            String message = MessageFormat.format(text, ex.getMessage());
            String html = MessageFormat.format(getString(R.string.login_activity_loginfail_text_html), message);
            messageView.loadDataWithBaseURL(null, html, "text/html", "utf-8", "about:blank");
        }
    }

    /**
     * Creates the account with the user id as user data, enables sync for it, passes the
     * credentials to Workaround34880.storeAccount and finishes with the account name and type as
     * the result. The name comes from the username field, which equals accountName at both call
     * sites.
     */
    protected final void addAccount(String userId, Account account, String accountName, String accountPassword) {
        accountManager.addAccountExplicitly(account, accountPassword, BundleBuilder.of(
                "com.solroria.taskstodo.toodledo.user_id", userId
        ));

        // Register the new account for sync.
        AccountSyncModule.enableSync(this, account);

        Workaround34880.storeAccount(this, userId, accountName, accountPassword);

        final Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, username);
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.solroria.taskstodo.toodledo.account");
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Shows the login prompt for a new account or the missing password message.
     */
    private void showErrorPage(String password) {
        // Picks the new-account prompt when no username is known, otherwise the missing-password
        // message when the password is empty. With both present, null is passed as the page data.
        String html = null;
        if (TextUtils.isEmpty(username)) {
            String message = getString(R.string.login_activity_newaccount_text);
            html = MessageFormat.format(getString(R.string.login_activity_login_text_html), message);
        } else if (TextUtils.isEmpty(password)) {
            String message = getString(R.string.login_activity_loginfail_text_pwmissing);
            html = MessageFormat.format(getString(R.string.login_activity_loginfail_text_html), message);
        }
        messageView.loadDataWithBaseURL(null, html, "text/html", "utf-8", "about:blank");
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Every dialog id gets the same progress dialog. Cancelling it interrupts the login task
        // and closes the activity; if no login task was started, cancel only logs.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getText(R.string.ui_activity_authenticating));
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                AppLog.info("dialog cancel has been invoked");
                if (loginTask != null) {
                    loginTask.cancel(true);
                    finish();
                }
            }
        });
        return dialog;
    }
}
