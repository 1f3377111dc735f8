package com.solroria.taskstodo.sync.gtasks.adapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;

import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.HttpStatusCodes;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.tasks.Tasks;
import com.google.api.services.tasks.model.Task;
import com.google.api.services.tasks.model.TaskList;
import com.solroria.taskstodo.sync.AccountSyncModule;
import com.solroria.util.TimeUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The Google Tasks calls of a sync session, made with the account's token from the AccountManager
 * against the service, or the server the "syncServer" setting names. Failures other than an HTTP
 * error answer come as UncheckedIOException; the sync adapter turns them back into IOException.
 */
public final class GoogleTasksClient {

    static final String SCOPE = "oauth2:https://www.googleapis.com/auth/tasks";

    /** Pairs a task with the id of the list it was found in. */
    public static final class TaskWithList {
        public final String listId;
        public final Task task;

        TaskWithList(final String listId, final Task task) {
            this.listId = listId;
            this.task = task;
        }
    }

    private interface Call<T> {
        T run() throws IOException;
    }

    private final Tasks tasks;
    private final AccountManager accountManager;
    private final String accountType;
    private final String token;

    public GoogleTasksClient(final Context context, final Account account)
            throws AuthenticatorException, OperationCanceledException, IOException {
        accountManager = AccountManager.get(context);
        accountType = account.type;
        token = accountManager.blockingGetAuthToken(account, SCOPE, true);
        if (token == null) {
            throw new AuthenticatorException("No Google Tasks access granted for " + account.name);
        }
        tasks = new Tasks.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(),
                request -> request.getHeaders().setAuthorization("Bearer " + token))
                .setRootUrl(AccountSyncModule.getServerUrl(context, Tasks.DEFAULT_ROOT_URL))
                .setApplicationName("taskstodo").build();
    }

    /** A token the server refuses is invalidated, so the next sync gets a fresh one. */
    private <T> T http(final Call<T> call) throws HttpResponseException {
        try {
            return call.run();
        } catch (final HttpResponseException e) {
            if (e.getStatusCode() == HttpStatusCodes.STATUS_CODE_UNAUTHORIZED) {
                accountManager.invalidateAuthToken(accountType, token);
            }
            throw e;
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private <T> T unchecked(final Call<T> call) {
        try {
            return http(call);
        } catch (final HttpResponseException e) {
            throw new UncheckedIOException(e);
        }
    }

    public List<TaskList> listTaskLists() {
        final List<TaskList> lists = unchecked(() -> tasks.tasklists().list().execute().getItems());
        return lists == null ? new ArrayList<TaskList>() : lists;
    }

    public TaskList getTaskList(final String listId) {
        return unchecked(() -> tasks.tasklists().get(listId).execute());
    }

    /** Creates the list on the server. */
    public TaskList insertTaskList(final TaskList list) {
        return unchecked(() -> tasks.tasklists().insert(list).execute());
    }

    /** Stores the changed list on the server. */
    public TaskList updateTaskList(final String listId, final TaskList list) {
        return unchecked(() -> tasks.tasklists().update(listId, list).execute());
    }

    public void deleteTaskList(final String listId) {
        unchecked(() -> tasks.tasklists().delete(listId).execute());
    }

    /** Tasks of the list changed since updatedMin (millis), deleted and hidden ones included. */
    public List<Task> listTasks(final String listId, final long updatedMin) throws HttpResponseException {
        final List<Task> result = new ArrayList<Task>();
        String pageToken = null;
        do {
            final String page = pageToken;
            final com.google.api.services.tasks.model.Tasks answer = http(() -> tasks.tasks().list(listId)
                    .setUpdatedMin(TimeUtils.formatRfc3339(updatedMin)).setShowDeleted(true)
                    .setShowHidden(true).setPageToken(page).execute());
            if (answer.getItems() != null) {
                result.addAll(answer.getItems());
            }
            pageToken = answer.getNextPageToken();
        } while (pageToken != null);
        return result;
    }

    /** Creates the task in the list. */
    public Task insertTask(final String listId, final Task task) {
        return unchecked(() -> tasks.tasks().insert(listId, task).execute());
    }

    /** Stores the changed task in the list it is in. */
    public Task updateTask(final String listId, final String taskId, final Task task) throws HttpResponseException {
        return http(() -> tasks.tasks().update(listId, taskId, task).execute());
    }

    public void deleteTask(final String listId, final String taskId) throws HttpResponseException {
        http(() -> tasks.tasks().delete(listId, taskId).execute());
    }

    /**
     * Looks the task up in listId first (when given), then in every list. Null when no list holds
     * it.
     */
    public TaskWithList findTaskWithList(final String listId, final String taskId) throws HttpResponseException {
        if (listId != null) {
            final Task task = getTask(listId, taskId);
            if (task != null) {
                return new TaskWithList(listId, task);
            }
        }
        for (final TaskList list : listTaskLists()) {
            if (!list.getId().equals(listId)) {
                final Task task = getTask(list.getId(), taskId);
                if (task != null) {
                    return new TaskWithList(list.getId(), task);
                }
            }
        }
        return null;
    }

    /** Deletes the task from whichever list holds it; false when none does. */
    public boolean removeTaskFromAnyList(final String listId, final String taskId) throws HttpResponseException {
        final TaskWithList found = findTaskWithList(listId, taskId);
        if (found == null) {
            return false;
        }
        deleteTask(found.listId, taskId);
        return true;
    }

    private Task getTask(final String listId, final String taskId) throws HttpResponseException {
        try {
            return http(() -> tasks.tasks().get(listId, taskId).execute());
        } catch (final HttpResponseException e) {
            if (e.getStatusCode() == HttpStatusCodes.STATUS_CODE_NOT_FOUND) {
                return null;
            }
            throw e;
        }
    }
}
