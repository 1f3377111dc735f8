/*
 * Runs one account's sync at a time. onPerformSync checks that the requested account is the
 * configured one, shows an ongoing notification and builds a session through createSyncer. It then
 * calls the subclass's performSync followed by the session's own performSync. Failures are sorted
 * by type in handleSyncError into SyncResult fields and, for manual syncs, into an error
 * notification; I/O and JSON failures also push the next sync back by a growing delay. The session
 * is closed and cleared in the outer finally on every exit, including early returns.
 */
package com.solroria.taskstodo.sync;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.SQLException;
import android.os.Build;
import android.os.Bundle;

import com.solroria.crash.CrashHandler;
import com.solroria.taskstodo.R;
import com.solroria.taskstodo.sync.gtasks.adapter.GTasksSyncException;
import com.solroria.toodledo.ToodledoException;
import com.solroria.toodledo.ToodledoIoException;
import com.solroria.toodledo.WifiLoginException;
import com.solroria.util.AppLog;
import com.solroria.util.IoUtils;
import com.solroria.util.SdkVersion;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.MessageFormat;

import org.json.JSONException;

@SuppressWarnings("rawtypes")
public abstract class BaseSyncAdapter<S extends SyncSession> extends AbstractThreadedSyncAdapter {
	/**
	 * Caps the retry exponent, so the delay stops growing at 60 * 2^5 = 1920 seconds.
	 */
	private static final int MAX_SYNC_RETRY_EXPONENT = 5;
	/**
	 * True while the current sync was started manually; error notifications are shown only then.
	 * It is reset from the extras at the start of each sync.
	 */
	private boolean forced = false;
	/**
	 * Counts consecutive I/O or JSON failures for the backoff; it goes back to 0 after a sync that
	 * ends without being stopped.
	 */
	private int retryCount = 0;

	/**
	 * Static, so a single lock is shared by every instance of every subclass and their syncs run
	 * one after another.
	 */
	private static Object syncLock = new Object();
	protected final Context context;
	/**
	 * Session of the sync in progress, or null between syncs; onSyncCanceled and setSyncDelay both
	 * check for null.
	 */
	protected S syncer;
	protected Notification syncNotification = null;

	public BaseSyncAdapter(final Context context) {
		// The true argument asks the framework to auto-initialize the adapter.
		super(context, true);
		this.context = context;
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	@Override
	public void onSyncCanceled() {
		// The field is read into a local once, because the sync thread may set it to null while
		// this cancel call runs on another thread.
		S session = syncer;
		if (session != null) {
			AppLog.info("Canceling sync for " + session.getDescription());
			session.stop();
			if (SdkVersion.isAtLeastFroyo()) {
				// not supported by eclair
				super.onSyncCanceled();
			}
		} else {
			AppLog.info("Ignoring cancel sync; not synching");
		}
	}

	@Override
	public final void onPerformSync(final Account account,
			final Bundle extras, final String authority,
			final ContentProviderClient provider, final SyncResult syncResult) {
		synchronized (syncLock) {

			try {
				try {
					// Manual syncs carry SYNC_EXTRAS_MANUAL; automatic ones lack it and default to
					// false.
					forced = extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, false);
					final Account expectedAccount = getAccount();

					if (account.equals(expectedAccount)) {
						AppLog.info("Started " + (forced ? "manual" : "auto") + " sync for " + SyncSession.describeAccount(account, authority));
					} else {
						AppLog.error("Tried to sync account " + account
								+ " but account "
								+ expectedAccount + " is configured");
						// Returns without creating a session; the outer finally still logs and
						// closes syncer, which is null here.
						return;
					}
					try {
						showSyncNotification();
						// Closes any session left from an earlier sync before it is replaced.
						IoUtils.closeQuietly(syncer);

						syncer = createSyncer(context, expectedAccount, authority, syncResult);
						if (syncer == null) {
							// Skip this sync
							return;
						}

						// The adapter's work runs before the session's own step, which for Google
						// Tasks records this sync's start and end for the next one.
						performSync(expectedAccount, authority);
						syncer.performSync();

						S session = syncer;
						// Only a sync that was not cancelled schedules the retry check and resets
						// the backoff.
						if (session != null && !session.isStopped()) {
							session.scheduleRetryCheck();
							retryCount = 0;
						}
					} finally {
						cancelSyncNotification();
					}
				} catch (final OperationCanceledException e) {
					handleSyncError(e, account, authority, syncResult);
				} catch (final AuthenticatorException e) {
					handleSyncError(e, account, authority, syncResult);
				} catch (final IOException e) {
					handleSyncError(e, account, authority, syncResult);
					// Only IOException and JSONException lengthen the backoff. If createSyncer
					// threw, syncer is null and setSyncDelay writes no delay.
					scheduleRetry();
				} catch (final JSONException e) {
					handleSyncError(e, account, authority, syncResult);
					scheduleRetry();
				} catch (final ToodledoException e) {
					handleSyncError(e, account, authority, syncResult);
				} catch (final GTasksSyncException e) {
					// GTasks failures and unexpected throwables are also sent to the crash
					// reporter before the usual handling.
					CrashHandler.reportError(context, e);
					handleSyncError(e, account, authority, syncResult);
				} catch (final Throwable e) {
					CrashHandler.reportError(context, e);
					handleSyncError(e, account, authority, syncResult);
				}
			} finally {
				// Runs after success, failure and early return alike, then drops the session so a
				// later cancel call sees no sync.
				AppLog.info("Finished sync for " + SyncSession.describeAccount(account, authority) + ". " + (syncer == null ? "" : syncer.syncResult));
				IoUtils.closeQuietly(syncer);
				syncer = null;
			}
		}
	}

	private void handleSyncError(final Throwable t, final Account account, final String authority, final SyncResult syncResult) {
		// The first matching instanceof wins, so reordering branches changes which counter and
		// message an exception gets.
		if (t instanceof OperationCanceledException) {
			AppLog.warning("Canceled sync for " + SyncSession.describeAccount(account, authority), t);
		} else if (t instanceof AuthenticatorException) {
			syncResult.stats.numAuthExceptions++;
			AppLog.error("Terminating sync for "
					+ SyncSession.describeAccount(account, authority)
					+ " due to an authentication error", t);
			showErrorIfForced(R.string.adapter_terminated_authentication, t.getMessage());
		} else if (t instanceof WifiLoginException) {
			syncResult.stats.numIoExceptions++;
			AppLog.error("Terminating sync for "
					+ SyncSession.describeAccount(account, authority)
					+ " due to a wifi hotspot logon", t);
			showErrorIfForced(R.string.adapter_terminated_wifi_hotspot, t.getMessage());
		} else if (t instanceof ToodledoIoException) {
			// Unlike the other branches this one touches no SyncResult counter and passes an empty
			// detail.
			AppLog.error("Terminating sync for " + SyncSession.describeAccount(account, authority) + " because the network is not available", t);
			showErrorIfForced(R.string.ToodledoSyncNow_NoNetConnection, "");
		} else if (t instanceof IOException) {
			syncResult.stats.numIoExceptions++;
			AppLog.error("Terminating sync for "
					+ SyncSession.describeAccount(account, authority)
					+ " due to an i/o error", t);
			showErrorIfForced(R.string.adapter_terminated_io, t.getMessage());
		} else if (t instanceof ToodledoException) {
			syncResult.stats.numIoExceptions++;
			AppLog.error("Terminating sync for "
					+ SyncSession.describeAccount(account, authority)
					+ " due to an toodledo error", t);
			showErrorIfForced(R.string.login_activity_toodledo_exception, t.getMessage());
		} else if (t instanceof SQLException) {
			// SQL failures set the databaseError flag instead of an error counter.
			syncResult.databaseError = true;
			AppLog.error("Terminating sync for " + SyncSession.describeAccount(account, authority) + " due to an sql error", t);
			showErrorIfForced(R.string.adapter_terminated_sql, t.getMessage());
		} else {
			syncResult.stats.numIoExceptions++;
			AppLog.error("Terminating sync for "
					+ SyncSession.describeAccount(account, authority)
					+ " due to an unexpected error", t);
			showErrorIfForced(R.string.adapter_terminated_unexpected, t.getMessage());
		}
	}

	private void showErrorIfForced(int errorText, String errorDetail) {
		if (forced) {
			showError(errorText, errorDetail);
		}
	}

	/** Creates an account specific sync agent or returns null to skip the sync. Can throw an exception to abort the sync in progress. */
	protected abstract S createSyncer(Context context, Account account, String authority, SyncResult syncResult) throws AuthenticatorException, OperationCanceledException, IOException;

	public abstract void performSync(Account account, String authority) throws AuthenticatorException, ToodledoException, IOException, JSONException, GTasksSyncException;

	/** Reschedule next sync. Only works for api lvl >= 8. */
	private void scheduleRetry() {
		// Example: the first failure gives retryCount 1 and 120 s, then 240, 480, 960 and 1920 s,
		// which stays the delay for every later failure.
		retryCount = Math.min(MAX_SYNC_RETRY_EXPONENT, retryCount + 1);
		long delayInSeconds = 60 * (long) Math.pow(2, retryCount);
		setSyncDelay(delayInSeconds);
	}

	protected final void setSyncDelay(final long delayInSeconds) {
		// The delay is written into the active session's SyncResult, so nothing happens without a
		// session or below Froyo.
		if (syncer == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			return;
		}
		try {
			// delayUntil is reached by reflection and takes seconds; any failure, such as a
			// missing field, is logged and ignored.
			Field delayField = SyncResult.class.getField("delayUntil");
			delayField.set(syncer.syncResult, delayInSeconds);
			AppLog.info("Set sync to repeat in " + delayInSeconds + " seconds");
		} catch (final Exception e) {
			AppLog.ignored(e);
		}
	}

	/**
	 * Show a notification for a sync in progress. Updated the syncNotification
	 * variable.
	 */
	@SuppressWarnings("deprecation")
	private synchronized void showSyncNotification() {
		// The notification is built once and reused until cancelSyncNotification clears it.
		if (syncNotification == null) {
			syncNotification = new Notification(R.drawable.ic_action_reload_dark_small, null, System.currentTimeMillis());
			final Intent notificationIntent = new Intent();
			final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

			final CharSequence contentTitle = context.getText(R.string.sync_adapter_synching);
			syncNotification.setLatestEventInfo(context, contentTitle, null, contentIntent);
			// The ongoing flag keeps the notification from being dismissed while the sync runs.
			syncNotification.flags |= Notification.FLAG_ONGOING_EVENT;
		}

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting under the same id replaces any earlier sync notification from this adapter.
		notificationManager.notify(getNotificationId(), syncNotification);
	}

	private synchronized void cancelSyncNotification() {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(getNotificationId());
		// Cleared so the next sync builds a fresh notification.
		syncNotification = null;
	}

	protected final void showError(final int titleTextResId, final String detailText) {
		showErrorWithIntent(titleTextResId, detailText, new Intent());
	}

	@SuppressWarnings("deprecation")
	protected final void showErrorWithIntent(final int titleTextResId,
											 final String detailText, final Intent intent) {
		final String notificationTitle = context
				.getString(R.string.adapter_terminated);
		final Notification notification = new Notification(
				R.drawable.app_small,
				notificationTitle,
				System.currentTimeMillis());

		final PendingIntent contentIntent = PendingIntent.getActivity(context,
				0, intent, 0);

		notification.setLatestEventInfo(context, notificationTitle,
				MessageFormat.format(
						context.getString(titleTextResId), detailText),
				contentIntent);
		notification.defaults = Notification.DEFAULT_LIGHTS;
		// Tapping the notification launches the intent and removes it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Every error uses the same id, so a newer error replaces the one shown before.
		notificationManager.notify(getErrorNotificationId(), notification);
	}

	/** Get the account to sync. */
	protected abstract Account getAccount();

	/** An id identifying notifications made by this sync. */
	protected abstract int getNotificationId();

	/** An id identifying error notifications made by this sync. */
	protected abstract int getErrorNotificationId();
}
