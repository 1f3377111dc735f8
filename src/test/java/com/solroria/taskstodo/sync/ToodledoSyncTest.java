/*
 * Runs the Toodledo sync adapter against a local stub server that knows one user and password,
 * covering the login screen, key issuance by the authenticator service, two-way sync of tasks and
 * folders, and the parent id a subtask carries out. setUp starts the stub and points syncServer at
 * it. signIn logs in through the login screen, asks the authenticator service for a key as
 * AccountManager would, stores it under the account and returns a client of the test's own for
 * reading and changing the server directly. sync() reuses the Google test's helper, so the
 * adapter's and syncer's steps run in the same order there, then idles the main looper.
 */
package com.solroria.taskstodo.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.solroria.stubs.ToodledoServer;
import com.solroria.taskstodo.R;
import com.solroria.taskstodo.db.Category;
import com.solroria.taskstodo.db.Task;
import com.solroria.taskstodo.db.TaskDatabase;
import com.solroria.taskstodo.db.TaskState;
import com.solroria.taskstodo.sync.toodledo.adapter.TaskConverter;
import com.solroria.taskstodo.sync.toodledo.adapter.ToodledoSyncAdapter;
import com.solroria.taskstodo.sync.toodledo.authenticator.AuthenticationService;
import com.solroria.taskstodo.sync.toodledo.authenticator.AuthenticatorActivity;
import com.solroria.taskstodo.sync.toodledo.authenticator.ToodledoAuthenticator;
import com.solroria.toodledo.FolderApi;
import com.solroria.toodledo.FolderInfo;
import com.solroria.toodledo.TaskApi;
import com.solroria.toodledo.TokenProvider;
import com.solroria.toodledo.ToodledoClient;
import com.solroria.toodledo.ToodledoTask;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Logs in and syncs against the replacement task server, through the login screen and the sync
 * adapter's steps (the free build's check sits in front of them). The test plays the system's
 * part: it asks the authenticator service for the key, as AccountManager would.
 */
@RunWith(RobolectricTestRunner.class)
public class ToodledoSyncTest {
    /**
     * The one user the stub is created with, typed into the login form and used as the account
     * name.
     */
    private static final String EMAIL = "user@example.com";
    private ToodledoServer server;
    private Context context;
    private AccountManager accountManager;
    /**
     * Built before any login; Account equality is by name and type, so it matches the account the
     * login screen adds.
     */
    private final Account account = new Account(EMAIL, ToodledoAuthenticator.ACCOUNT_TYPE);
    private TaskDatabase db;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The stub gets the authenticator's app token plus the one email and password it accepts.
        server = new ToodledoServer(0, ToodledoAuthenticator.APP_TOKEN, EMAIL, "secret");
        server.start();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("syncServer", server.getUrl()).commit();
        accountManager = AccountManager.get(context);
        db = TaskDatabase.getInstance(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Fills and submits the login form and returns the activity, so callers can check whether it
     * finished.
     */
    private AuthenticatorActivity login(final String password) throws Exception {
        final ActivityController<AuthenticatorActivity> controller = Robolectric.buildActivity(AuthenticatorActivity.class).setup();
        final AuthenticatorActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.username_edit)).setText(EMAIL);
        ((EditText) activity.findViewById(R.id.password_edit)).setText(password);
        activity.findViewById(R.id.ok_button).performClick();
        // Waits up to 200 rounds of 20 ms (about 4 s) for the latest dialog to close, idling the
        // main looper each round so the login result is delivered.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void loginChecksThePasswordAndStoresTheAccount() throws Exception {
        // A wrong password keeps the screen open and adds no account.
        assertTrue(!login("wrong").isFinishing());
        assertEquals(0, accountManager.getAccountsByType(ToodledoAuthenticator.ACCOUNT_TYPE).length);

        // The right password finishes the screen and stores exactly one account, with its password
        // and a user id in its user data.
        assertTrue(login("secret").isFinishing());
        final Account[] accounts = accountManager.getAccountsByType(ToodledoAuthenticator.ACCOUNT_TYPE);
        assertEquals(1, accounts.length);
        assertEquals(EMAIL, accounts[0].name);
        assertEquals("secret", accountManager.getPassword(accounts[0]));
        assertNotNull(accountManager.getUserData(accounts[0], ToodledoAuthenticator.USER_ID));
    }

    /** What AccountManager does for getAuthToken: binds the authenticator service and asks it. */
    private String keyFromAuthenticator(final Account account) throws Exception {
        // The authenticator's binder checks that its caller holds ACCOUNT_MANAGER, so the
        // permission is granted first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        // The service is created but not started; its binder is cast to the authenticator
        // interface.
        final IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.buildService(AuthenticationService.class).create().get().onBind(new Intent()));
        // The response writes into a one-element array read right after the call, so an error, or
        // an answer given later, leaves answer[0] null.
        final Bundle[] answer = new Bundle[1];
        authenticator.getAuthToken(new IAccountAuthenticatorResponse.Stub() {
            public void onResult(final Bundle value) { answer[0] = value; }
            public void onRequestContinued() { }
            public void onError(final int code, final String message) { }
        }, account, ToodledoAuthenticator.AUTH_TOKEN_TYPE, new Bundle());
        return answer[0].getString(AccountManager.KEY_AUTHTOKEN);
    }

    /**
     * After the sync, runs up to 10 s of scheduled main-looper work, so whatever the sync posted
     * there is done before assertions.
     */
    private void sync() throws Exception {
        GTasksSyncTest.sync(new ToodledoSyncAdapter(context), context, account);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    /** An account logged in through the login screen, and a client of the test's own. */
    private ToodledoClient signIn() throws Exception {
        // Logs in with the right password, which creates the account the field describes.
        login("secret");
        final String key = keyFromAuthenticator(account);
        // Stored under the account's token type, where AccountManager hands it out on later
        // requests.
        accountManager.setAuthToken(account, ToodledoAuthenticator.AUTH_TOKEN_TYPE, key);
        // The provider returns the same key every time and does nothing on invalidation.
        return new ToodledoClient(new TokenProvider() {
            public String getAuthToken() { return key; }
            public void invalidateToken() { }
        }, context);
    }

    /**
     * Saves a default task with the given title and category, which may be null; the save gives
     * the returned object its id.
     */
    private Task saveTask(final String title, final Category category) {
        final Task task = Task.createDefault(context);
        task.setTitle(title);
        task.setCategory(category);
        db.saveTask(context, task);
        return task;
    }

    @Test
    public void syncPushesNewTaskIntoFolderFetchesServerTaskPushesEditAndDeletion() throws Exception {
        final ToodledoClient remote = signIn();
        final Category work = new Category("Work");
        db.saveCategory(context, work);
        final Task milk = saveTask("Buy milk", work);
        // Runs the work queued by the saves before the first sync.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        sync();
        // Only one folder exists on the server at this point, so index 0 is Work.
        final List<FolderInfo> folders = FolderApi.getFolders(remote, false);
        assertEquals("Work", folders.get(0).name);
        ToodledoTask pushed = TaskApi.getTasks(remote, false, null, null, null, null, TaskApi.FIELDS).tasks.get(0);
        assertEquals("Buy milk", pushed.title);
        assertEquals(folders.get(0).id, (long) pushed.folderId);
        // The pushed task's remote id is now on the local row.
        assertEquals(pushed.taskId, db.getTask(milk.getId()).getToodledoId());

        // A folder and a task in it, added straight on the server; the task's remote id comes from
        // the first add result.
        final FolderInfo home = FolderApi.addFolder(remote, false, "Home");
        final Long callId = TaskApi.addTasks(remote, false, Arrays.asList(new ToodledoTask(null, "Call Bob", null,
                home.id, null, null, null, null, null, null, null, null, null, null, null, false))).get(0).task.taskId;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        sync();
        final Task call = db.getTasksByToodledoId(callId).first();
        assertEquals("Call Bob", call.getTitle());
        assertEquals("Home", call.getCategory().getName());
        assertEquals(TaskState.TODO, call.getState());

        final Task edited = db.getTask(milk.getId());
        edited.setTitle("Buy oat milk");
        edited.touch();
        db.saveTask(context, edited);
        // Deleted locally with the TasksToDo source, so the sync pushes the deletion.
        db.delete(call, TaskDatabase.SyncSource.TasksToDo);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        sync();
        // The server keeps only the edited task and lists the deleted one's id among deletions
        // since time 0.
        final List<ToodledoTask> left = TaskApi.getTasks(remote, false, null, null, null, null, TaskApi.FIELDS).tasks;
        assertEquals(1, left.size());
        assertEquals("Buy oat milk", left.get(0).title);
        assertEquals(Arrays.asList(callId), TaskApi.getDeletedTasks(remote, false, 0).toodledoIds);
        assertNull(db.getTasksByToodledoId(callId).first());
    }

    @Test
    public void serverDeletionsAndRenamesComeDownAndALocalEditWinsOverTheServers() throws Exception {
        final ToodledoClient remote = signIn();
        final Category home = new Category("Home");
        db.saveCategory(context, home);
        db.saveCategory(context, new Category("Old"));
        final Task gone = saveTask("Water plants", home);
        final Task both = saveTask("Pay rent", home);
        // Links both tasks and both folders to remote ids.
        sync();

        // Server-side changes: one task deleted, the other retitled, folder Old deleted and every
        // other folder renamed Yard; Home is the only other folder, so it becomes Yard.
        TaskApi.deleteTasks(remote, false, Arrays.asList(db.getTask(gone.getId()).getToodledoId()));
        final Long bothId = db.getTask(both.getId()).getToodledoId();
        TaskApi.editTasks(remote, false, Arrays.asList(new ToodledoTask(bothId, "Pay rent (server)", null,
                null, null, null, null, null, null, null, null, null, null, null, null, false)));
        for (final FolderInfo folder : FolderApi.getFolders(remote, false)) {
            if ("Old".equals(folder.name)) {
                FolderApi.deleteFolder(remote, false, folder.id);
            } else {
                FolderApi.editFolder(remote, false, folder.id, "Yard", null, null);
            }
        }
        // The same task is retitled locally too, so both sides have changed it since the last
        // sync.
        final Task local = db.getTask(both.getId());
        local.setTitle("Pay rent (local)");
        local.touch();
        db.saveTask(context, local);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        sync();

        assertNull(db.getTask(gone.getId()));
        // The local title wins locally and is pushed over the server's.
        assertEquals("Pay rent (local)", db.getTask(both.getId()).getTitle());
        assertEquals("Pay rent (local)", TaskApi.getTasks(remote, false, null, bothId, null, null).tasks.get(0).title);
        // The server's folder deletion removes the local category, and its rename reaches the
        // task's category and stays on the server.
        assertTrue(db.getCategoriesByName("Old").toList().isEmpty());
        assertEquals("Yard", db.getTask(both.getId()).getCategory().getName());
        assertEquals("Yard", FolderApi.getFolders(remote, false).get(0).name);
    }

    /**
     * Conversion only, no server: mergeTask fills a blank remote task from the local child.
     */
    @Test
    public void aSubtaskGoesOutWithItsParentsRemoteId() {
        final Task parent = saveTask("Move house", null);
        // The parent gets a remote id directly, without a sync.
        parent.setToodledoId(501L);
        db.saveTask(context, parent);
        final Task child = saveTask("Pack books", null);
        // The parent link is set by raw SQL on T_TASK.
        TaskDatabase.execute("UPDATE T_TASK SET A_PARENT = ? WHERE _id = ?", new Object[] {parent.getId(), child.getId()});
        final ToodledoTask sent = TaskConverter.mergeTask(context, db, new ToodledoTask(null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null, false), db.getTask(child.getId()));
        // The outgoing parentId is the parent's remote id, 501, not its local row id.
        assertEquals(Long.valueOf(501L), sent.parentId);
    }
}
