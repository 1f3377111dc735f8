/*
 * Shows the task editor fragment as the whole content of its own activity, for one new or existing
 * task picked by the launching intent. The intent's action, or its ITEM_TO_EDIT_ID extra, decides
 * what to show, both on first creation and on each new intent. Every path ends in showItem on the
 * fragment. When the activity is launched with an appwidget id that WidgetUtil reports as a
 * keyguard widget, the window shows over the lockscreen and a screen-off receiver closes the
 * editor.
 */
package com.solroria.taskstodo.ui.task;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.WindowManager;

import com.actionbarsherlock.view.MenuItem;
import com.solroria.crash.CrashHandler;
import com.solroria.taskstodo.R;
import com.solroria.taskstodo.db.Task;
import com.solroria.taskstodo.preferences.AppPreferences;
import com.solroria.taskstodo.ui.common.MasterDetailsHost;
import com.solroria.taskstodo.ui.common.TTDBaseFragmentActivity;
import com.solroria.taskstodo.ui.common.TTDMasterDetailsActivity;
import com.solroria.taskstodo.widget.WidgetUtil;
import com.solroria.util.AppLog;

public class TaskEditorStandaloneActivity extends TTDBaseFragmentActivity implements MasterDetailsHost<Task> {

	private TaskEditorFragment detailsFragment = null;
	/**
	 * Stays INVALID_APPWIDGET_ID unless the intent extras carry an appwidget id; isLockscreen and
	 * onDestroy both read it.
	 */
	protected int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	@Override
	public final void selectItem(final Long itemId) {
		showItem(itemId, false);
	}

	@Override
	public final Integer getNewItemTitle() {
		return null;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		// Check if we are called from lockscreen
		final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // The lockscreen window flag and the screen-off receiver are set up before super.onCreate
        // and the content view.
        if(widgetId != AppWidgetManager.INVALID_APPWIDGET_ID && WidgetUtil.isKeyguardWidget(this, widgetId)) {
        	AppLog.debug("Lockscreen");
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        	final IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(screenOffReceiver, filter);
        }

		super.onCreate(savedInstanceState);

		setContentView(R.layout.task_editor_standalone_activity);

		// The fragment comes from the layout, so setContentView must run first.
		detailsFragment = (TaskEditorFragment)getSupportFragmentManager().findFragmentById(R.id.detailsFragment);
		// Standalone editing always turns off allowEditCategories in the fragment.
		detailsFragment.disallowCategoryEditing();

		// The intent is handled only when there is no saved state, so a recreated activity does
		// not open the item a second time.
		if (savedInstanceState == null) {
			// Initial creation of activity -- check intent
			handleIntent(getIntent());
		}
	}

	public final boolean isLockscreen() {
		return widgetId != AppWidgetManager.INVALID_APPWIDGET_ID && WidgetUtil.isKeyguardWidget(this, widgetId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(WidgetUtil.isKeyguardWidget(this, widgetId)) {
			unregisterReceiver(screenOffReceiver);
		}
	}

	@Override
	public final boolean isDetailsShown() {
		return detailsFragment != null && detailsFragment.isShown();
	}

	@Override
	public final boolean canLeaveDetails() {
		return detailsFragment.isShown() ? detailsFragment.canLeave() : true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the soft keyboard for the title field when the activity pauses.
		detailsFragment.hideKeyboard(detailsFragment.titleField);
	}

	@Override
	public final void closeDetails() {

		// Close details fragment
		if (detailsFragment.isShown()) {
			detailsFragment.hideDetails(R.anim.fadeout);
		}

		// The details fragment fills the activity, so finish it
		finish();
	}

	@Override
	public void onBackPressed() {
		if (detailsFragment.isShown()) {
			// If canLeaveDetails refuses, the editor stays shown. With split pane enabled the back
			// press ends here; otherwise super.onBackPressed runs as well.
			if (canLeaveDetails()) {
				closeDetails();
			}
			if(AppPreferences.isSplitPaneEnabled(this)) {
				return;
			}
		}
		super.onBackPressed();
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(final Intent intent) {

		try {
			if ("com.solroria.taskstodo.action.NEW_ITEM".equals(intent.getAction())) {
				showItem(null, TTDMasterDetailsActivity.hasVoiceExtra(intent));
			}
			else {
				// -1 means no item id was given, and then nothing is shown.
				Long id = intent.getLongExtra("ITEM_TO_EDIT_ID", -1L);
				AppLog.debug("id " + id);
				if (id.longValue() != -1L) {
					showItem(id, TTDMasterDetailsActivity.hasVoiceExtra(intent));
				}
			}
		}
		catch (final Throwable t) {
			CrashHandler.reportError(this, t);
			finish();
		}
	}

	private void showItem(final Long itemId, final boolean focusAudio) {
		// The shown item is hidden first only if the fragment allows leaving it; a null itemId
		// then opens a new task.
		if (detailsFragment.isShown() && detailsFragment.canLeave()) {
			detailsFragment.hideDetails(null);
		}
		detailsFragment.showItem(
			this, R.anim.fadein, null, itemId, focusAudio);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case 241: // add
				showItem(null, false);
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	@Override
	public final void openNewItem(final boolean voiceInputActive) {
		showItem(null, voiceInputActive);
	}

	/**
	 * Closes the editor as soon as the screen turns off; it is registered only in the lockscreen
	 * case.
	 */
	private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(final Context context, final Intent intent) {
			if(Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				closeDetails();
			}
		}
	};
}
