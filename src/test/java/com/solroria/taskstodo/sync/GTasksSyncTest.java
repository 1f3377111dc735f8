/*
 * Runs the Google Tasks sync adapter against a local stub server and checks each sync from both
 * sides: the local TaskDatabase, and the server as read by a separate Tasks client that sends the
 * same bearer token. setUp starts a fresh stub per test, stores its URL under the syncServer
 * preference, registers the account and stores under SCOPE the token the stub accepts; tearDown
 * stops the stub. Each sync goes through the static sync helper, which runs the adapter's own
 * step, then the syncer's, and always closes the syncer. The Toodledo test reuses that helper.
 */
package com.solroria.taskstodo.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.tasks.Tasks;
import com.google.api.services.tasks.model.TaskList;
import com.solroria.stubs.GTasksServer;
import com.solroria.taskstodo.R;
import com.solroria.taskstodo.db.Category;
import com.solroria.taskstodo.db.Task;
import com.solroria.taskstodo.db.TaskDatabase;
import com.solroria.taskstodo.db.TasksContentProvider;
import com.solroria.taskstodo.sync.gtasks.adapter.GTasksSyncAdapter;
import com.solroria.taskstodo.sync.gtasks.adapter.GTasksSyncSession;
import com.solroria.taskstodo.ui.dialog.datetime.DateTimeButtons;
import com.solroria.taskstodo.ui.task.TaskActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Syncs a Google account against the replacement server, through the adapter's sync steps (the
 * free build's check sits in front of them).
 */
@RunWith(RobolectricTestRunner.class)
public class GTasksSyncTest {
    /**
     * Registered with the shadow AccountManager in setUp; every sync, token store and token lookup
     * in these tests uses this one account.
     */
    private final Account account = new Account("user@example.com", "com.google");
    private GTasksServer server;
    /**
     * The test's own client for the stub, so assertions read server state without going through
     * the adapter.
     */
    private Tasks remote;
    private Context context;
    private TaskDatabase db;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new GTasksServer(0, "token-1");
        server.start();
        // commit() writes synchronously, so the stub's URL is stored before any test body runs.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("syncServer", server.getUrl()).commit();
        shadowOf(AccountManager.get(context)).addAccount(account);
        // token-1 is the token the stub takes, as the refusal test shows by getting a 401 for any
        // other; that test overwrites it.
        AccountManager.get(context).setAuthToken(account, SCOPE, "token-1");
        // The initializer sets the Authorization header on every request of this client, and
        // setRootUrl aims it at the stub.
        remote = new Tasks.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(),
                request -> request.getHeaders().setAuthorization("Bearer token-1"))
                .setRootUrl(server.getUrl()).build();
        db = TaskDatabase.getInstance(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The token type tokens are stored and peeked under; the refusal test checks that the refused
     * token is gone from this type after a failed sync.
     */
    private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/tasks";

    /**
     * One sync of a fresh Google adapter for the test's account, returning the counters it filled.
     */
    private SyncResult sync() throws Exception {
        return sync(new GTasksSyncAdapter(context), context, account);
    }

    /** The adapter's sync steps as onPerformSync runs them behind the free build's check. */
    static <S extends SyncSession> SyncResult sync(final BaseSyncAdapter<S> adapter, final Context context,
            final Account account) throws Exception {
        // Order matters: the syncer is stored in the adapter's field before performSync, the
        // adapter's step runs before the syncer's, and close runs in finally, so a failing sync
        // still closes the syncer and its exception reaches the caller.
        final SyncResult result = new SyncResult();
        // The result is handed to createSyncer and returned unchanged by this method, so any
        // counts in it come from the adapter's side.
        adapter.syncer = adapter.createSyncer(context, account, TasksContentProvider.authority, result);
        try {
            adapter.performSync(account, TasksContentProvider.authority);
            adapter.syncer.performSync();
        } finally {
            adapter.syncer.close();
        }
        return result;
    }

    /**
     * Matches a remote list by exact title and returns its id, or null when no list has that
     * title.
     */
    private String listId(final String title) throws Exception {
        for (final TaskList list : remote.tasklists().list().execute().getItems()) {
            if (title.equals(list.getTitle())) {
                return list.getId();
            }
        }
        return null;
    }

    /**
     * Returns null when no local task carries the remote id, which the deletion check at the end
     * of the first test relies on.
     */
    private Task local(final String gtasksId) {
        return db.getTasksByGtasksId(gtasksId).first();
    }

    @Test
    public void syncPushesNewTaskAndCategoryFetchesServerTaskPushesEditAndDeletion() throws Exception {
        // A category and a task in it, neither linked to the server yet.
        final Category work = new Category("Work");
        db.saveCategory(context, work);
        final Task milk = Task.createDefault(context);
        milk.setTitle("Buy milk");
        milk.setCategory(work);
        db.saveTask(context, milk);

        sync();
        final String workList = listId("Work");
        assertNotNull(workList);
        final com.google.api.services.tasks.model.Task pushed =
                remote.tasks().list(workList).execute().getItems().get(0);
        assertEquals("Buy milk", pushed.getTitle());
        // The first sync wrote the new remote id onto the local row; the later edit is matched
        // through it.
        assertEquals(pushed.getId(), db.getTask(milk.getId()).getGTasksId());
        // the server's default list became a local category
        assertNotNull(listId("Tasks"));
        // Exactly one local category links to the server's default list.
        assertEquals(1, db.getCategoriesByGtasksId(listId("Tasks")).toList().size());

        // Created straight on the server with a due date at midnight UTC, for the next sync to
        // fetch.
        final com.google.api.services.tasks.model.Task call = remote.tasks().insert(workList,
                new com.google.api.services.tasks.model.Task().setTitle("Call Bob").setStatus("needsAction")
                        .setDue("2026-12-20T00:00:00.000Z")).execute();
        // A one-element array lets the anonymous observer set a flag the test reads; descendants
        // are included, so a change under any of the provider's URIs sets it.
        final boolean[] listsNotified = new boolean[1];
        context.getContentResolver().registerContentObserver(TasksContentProvider.baseUri, true,
                new ContentObserver(null) {
                    @Override
                    public void onChange(final boolean selfChange) {
                        listsNotified[0] = true;
                    }
                });
        sync();
        assertTrue(listsNotified[0]);
        final Task fetched = local(call.getId());
        assertEquals("Call Bob", fetched.getTitle());
        assertEquals("Work", fetched.getCategory().getName());
        // it opens in the editor like a local task, its due date without a time of day
        final TaskActivity editor = Robolectric.buildActivity(TaskActivity.class,
                new Intent(context, TaskActivity.class).putExtra("ITEM_TO_EDIT_ID", (long) fetched.getId())).setup().get();
        final EditText title = (EditText) editor.findViewById(R.id.EditTask_TitleField);
        // The title field fills in later than setup(): idles the main looper in 10 ms steps, at
        // most 200 times (about 2 s), until it has text.
        for (int i = 0; i < 200 && title.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("Call Bob", title.getText().toString());
        assertTrue(((DateTimeButtons) editor.findViewById(R.id.EditTask_DueField)).isAllDay());

        // The edit is made on a copy read back from the database, which carries the remote id the
        // first sync stored.
        final Task edited = db.getTask(milk.getId());
        edited.setTitle("Buy oat milk");
        edited.touch();
        db.saveTask(context, edited);
        // Deleted with the TasksToDo source, so the next sync pushes the deletion to the server.
        db.delete(fetched, TaskDatabase.SyncSource.TasksToDo);
        sync();
        assertEquals("Buy oat milk", remote.tasks().get(workList, pushed.getId()).execute().getTitle());
        // The server keeps the task with its deleted flag set, and the local row is gone.
        assertTrue(remote.tasks().get(workList, call.getId()).execute().getDeleted());
        assertNull(local(call.getId()));
    }

    @Test
    public void aTokenTheServerRefusesIsInvalidatedAndTheNextSyncGetsAFreshOne() throws Exception {
        final AccountManager accountManager = AccountManager.get(context);
        // Replaces the stored token with one the stub refuses.
        accountManager.setAuthToken(account, SCOPE, "expired");
        try {
            // The 401 escapes the sync as HttpResponseException; the helper's finally still closes
            // the syncer.
            sync();
            fail("the server refuses the expired token");
        } catch (final HttpResponseException e) {
            assertEquals(401, e.getStatusCode());
        }
        // The refused token has been invalidated, so nothing is cached under SCOPE.
        assertNull(accountManager.peekAuthToken(account, SCOPE));

        // the token the authenticator hands out next
        accountManager.setAuthToken(account, SCOPE, "token-1");
        sync();
        assertNotNull(listId("Tasks"));
    }

    @Test
    public void aSyncWithoutATokenEndsCountedAsAnAuthenticationError() {
        // the account the free build's check keeps back, and a session that fails as the Google
        // one does without a token
        final BaseSyncAdapter<GTasksSyncSession> adapter = new BaseSyncAdapter<GTasksSyncSession>(context) {
            protected GTasksSyncSession createSyncer(Context c, Account a, String authority, SyncResult r)
                    throws AuthenticatorException {
                throw new AuthenticatorException("No Google Tasks access granted for " + a.name);
            }
            public void performSync(Account a, String authority) { }
            protected Account getAccount() { return account; }
            protected int getNotificationId() { return -100; }
            protected int getErrorNotificationId() { return -101; }
        };
        final SyncResult result = new SyncResult();
        // The real entry point rather than the helper, so the exception passes through
        // onPerformSync, with a null provider client.
        adapter.onPerformSync(account, new Bundle(), TasksContentProvider.authority, null, result);
        // The failure is counted rather than thrown: one auth exception in stats, which
        // SyncResult.hasError() reports as an error.
        assertEquals(1, result.stats.numAuthExceptions);
        assertTrue(result.hasError());
    }
}
