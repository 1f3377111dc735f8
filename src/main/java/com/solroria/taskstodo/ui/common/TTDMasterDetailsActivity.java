/*
 * Base activity that pairs a list fragment (MasterPane) and a details fragment (DetailsPane) from
 * the subclass layout. It routes incoming intents to a new item, a shared item or an item by id.
 * With split pane enabled both panes stay visible; otherwise the list collapses while details are
 * open. currentItemId tracks the item in the details pane, and the saved "Details_open" flag
 * restores the pane layout after recreation.
 */
package com.solroria.taskstodo.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import com.actionbarsherlock.view.MenuItem;
import com.solroria.crash.CrashHandler;
import com.solroria.taskstodo.App;
import com.solroria.taskstodo.R;
import com.solroria.taskstodo.db.DbItem;
import com.solroria.taskstodo.db.Task;
import com.solroria.taskstodo.db.TaskDatabase;
import com.solroria.taskstodo.preferences.AppPreferences;
import com.solroria.util.AppLog;
import com.solroria.util.ObjectUtils;

import java.util.List;

public abstract class TTDMasterDetailsActivity<ItemType extends DbItem<ItemType>> extends TTDFragmentActivity
  implements MasterDetailsHost<ItemType>
{
  protected MasterPane masterFragment;
  protected DetailsPane<ItemType> detailsFragment;
  /**
   * Id of the item in the details pane, or null for none or a blank new item; openItem compares
   * against it and closeDetails unhighlights it.
   */
  protected Long currentItemId = null;

  protected abstract int getLayoutId();

  protected abstract ItemType itemFromIntent(Intent intent);

  @Override
  public final void selectItem(Long itemId)
  {
    openItem(null, itemId, false);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(getLayoutId());
    // Both fragments must be in the layout; every method except isDetailsShown uses them without
    // null checks.
    masterFragment = (MasterPane)getSupportFragmentManager().findFragmentById(R.id.masterFragment);
    detailsFragment = (DetailsPane<ItemType>)getSupportFragmentManager().findFragmentById(R.id.detailsFragment);
    // On recreation the intent is not replayed; onRestoreInstanceState restores the pane layout
    // instead.
    if (savedInstanceState == null) {
      handleIntent(getIntent());
    }
  }

  @Override
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    handleIntent(intent);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    applyDetailsState(detailsFragment.isShown());
  }

  @Override
  protected void onSaveInstanceState(Bundle savedInstanceState)
  {
    super.onSaveInstanceState(savedInstanceState);
    savedInstanceState.putBoolean("Details_open", detailsFragment.isShown());
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
    if (savedInstanceState != null) {
      applyDetailsState(savedInstanceState.getBoolean("Details_open"));
    }
  }

  private void applyDetailsState(boolean isShown)
  {
    // In split pane the list is always shown and only details toggle; otherwise exactly one of the
    // two panes is shown.
    if (AppPreferences.isSplitPaneEnabled(this)) {
      masterFragment.showList(null);
      if (isShown) {
        detailsFragment.showDetails(null);
      }
      else {
        detailsFragment.hideDetails(null);
      }
    }
    else {
      if (isShown) {
        masterFragment.collapseList();
        detailsFragment.showDetails(null);
      }
      else {
        masterFragment.showList(null);
        detailsFragment.hideDetails(null);
      }
    }
  }

  public static boolean hasVoiceExtra(Intent intent)
  {
    // False for a null intent or when the extra is absent.
    return (intent != null && intent.getBooleanExtra("START_VOICE_RECOGNITION_EXTRA", false));
  }

  private void handleIntent(Intent intent)
  {
    try {
      // Any Throwable thrown while routing the intent is reported and the activity finishes.
      CrashHandler.sendErrorReport(this);
      if ("com.solroria.taskstodo.action.NEW_ITEM".equals(intent.getAction()) || Intent.ACTION_SEARCH_LONG_PRESS.equals(intent.getAction())) {
        openNewItem(hasVoiceExtra(intent));
      }
      else if (Intent.ACTION_SEND.equals(intent.getAction())) {
        final ItemType newTask = itemFromIntent(intent);
        openItem(newTask, null, hasVoiceExtra(intent));
      }
      else {
        Long itemId = -1L;
        final long alarmNotificationId = intent.getLongExtra("ITEM_TO_EDIT_ALARM_NOTIFICATION_ID", -1L);
        // An alarm-notification id takes precedence: the notification is dismissed and the first
        // task with that id is opened. When no task matches, ITEM_TO_EDIT_ID is used.
        if (alarmNotificationId != -1L) {
          ((App)getApplicationContext()).dismissAlarmNotification(alarmNotificationId);
          final List<Task> tasks = TaskDatabase.getInstance(this)
              .getTasksByAlarmNotificationId(alarmNotificationId)
              .toList(true);
          if (!tasks.isEmpty()) {
            final Task task = tasks.get(0);
            if (task != null) {
              itemId = task.getId();
            }
          }
        }
        if (itemId.longValue() == -1L) {
          itemId = intent.getLongExtra("ITEM_TO_EDIT_ID", -1L);
        }
        if (itemId.longValue() != -1L) {
          openItem(null, itemId, hasVoiceExtra(intent));
        }
        else { //We do not have any item to edit/display
          // Details are closed unless they are already shown and the intent is MAIN,
          // TASKLIST_FROM_GLOBAL or carries KEEP_DETAILS_OPEN.
          final boolean closeDetails = ((Intent.ACTION_MAIN.equals(intent.getAction()) || "com.solroria.taskstodo.action.TASKLIST_FROM_GLOBAL".equals(
              intent.getAction()) || intent.getBooleanExtra("KEEP_DETAILS_OPEN", false)) &&
                                       detailsFragment.isShown());
          if (!closeDetails) {
            closeDetails();
          }

          if (!detailsFragment.isShown() || AppPreferences.isSplitPaneEnabled(this)) {
            masterFragment.showList(null);
          }
        }
      }
    } catch (Throwable t) {
      CrashHandler.reportError(this, t);
      finish();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean result = true;
    switch (item.getItemId()) {
      // 241 and 242 are the new-item and voice new-item menu items added by TTDListFragment.
      case 241:
        openNewItem(false);
        break;

      case 242:
        openNewItem(true);
        break;

      default:
        result = super.onOptionsItemSelected(item);
        break;
    }
    return result;
  }

  @Override
  public final void openNewItem(boolean voiceRecognition)
  {
    // The list is reset before the blank item opens.
    masterFragment.resetList();
    openItem(null, null, voiceRecognition);
  }

  public final void openItem(ItemType item, Long itemId, boolean voiceRecognition)
  {
    // The id comes from the item when one is given, else from itemId. Work is skipped only for a
    // non-null item whose id equals currentItemId. For example, item null with itemId 5 and
    // currentItemId 5 still reopens the item.
    final Long myItemId = (item == null) ? itemId : item.getId();
    if (myItemId == null || item == null || !ObjectUtils.equalsNullSafe(currentItemId, myItemId)) {
      // If the open details refuse to be left, they stay open and currentItemId is unchanged; only
      // the highlight below is re-applied to that current item.
      if (canLeaveDetails()) {
        if (AppPreferences.isSplitPaneEnabled(this)) {
          if (detailsFragment.isShown()) {
            detailsFragment.hideDetails(null);
          }
          masterFragment.showList(null);
          detailsFragment.showItem(this, R.anim.fadein, item, itemId, voiceRecognition);
        }
        else {
          // In single-pane mode the list collapses and details slide in with push_left_in; in
          // split pane they fade in beside the list.
          masterFragment.collapseList();
          detailsFragment.showItem(this, R.anim.push_left_in, item, itemId, voiceRecognition);
        }
        currentItemId = myItemId;
      }
      masterFragment.highlightItem(currentItemId);
    }
  }

  @Override
  public final void closeDetails()
  {
    // IllegalStateException from the fragment or window calls is logged and ignored, so the later
    // steps are then skipped.
    try {
      if (AppPreferences.isSplitPaneEnabled(this)) {
        if (detailsFragment.isShown()) {
          detailsFragment.hideDetails(R.anim.fadeout);
        }
        masterFragment.showList(null);
      }
      else {
        if (detailsFragment.isShown()) {
          detailsFragment.hideDetails(null);
        }
        if (!masterFragment.isListVisible()) {
          masterFragment.showList(R.anim.push_right_in);
        }
      }
      // The old item is unhighlighted and the id cleared before the soft keyboard is hidden from
      // the content view's window.
      masterFragment.unhighlightItem(currentItemId);
      currentItemId = null;
      ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).
          hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
    } catch (IllegalStateException e) {
      AppLog.ignored(e);
    }
  }

  @Override
  public void onBackPressed()
  {
    // With details open, Back closes them when allowed. In single-pane mode it goes no further; in
    // split pane it also performs the default back.
    if (detailsFragment.isShown()) {
      if (canLeaveDetails()) {
        closeDetails();
      }
      if (!AppPreferences.isSplitPaneEnabled(this)) {
        return;
      }
    }
    super.onBackPressed();
  }

  @Override
  public final boolean isDetailsShown()
  {
    return (detailsFragment != null && detailsFragment.isShown());
  }

  @Override
  public final boolean canLeaveDetails()
  {
    // Details that are not shown can always be left.
    return detailsFragment.isShown() ? detailsFragment.canLeave() : true;
  }
}
