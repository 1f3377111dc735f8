/*
 * Base list fragment that loads rows through LoaderManager loader 0 and binds them with a subclass
 * CursorAdapter in a single-choice ListView. It forwards taps to the hosting activity, which is
 * cast to MasterDetailsHost everywhere without a check. A long press switches to a multi-select
 * action mode with built-in Select All and Delete items, and a confirmed delete calls the subclass
 * deleteItems. The SelectionCallback and the start, stop, suspend and refresh methods share
 * actionModeState. That state decides whether finishing the mode clears the checked rows or keeps
 * them so the mode can be restarted later.
 */
package com.solroria.taskstodo.ui.common;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.solroria.dialog.ALSDialogFragment;
import com.solroria.dialog.ALSDialogFragmentMessage;
import com.solroria.taskstodo.R;
import com.solroria.taskstodo.db.DbItem;
import com.solroria.taskstodo.preferences.AppPreferences;
import com.solroria.taskstodo.search.SearchListener;
import com.solroria.util.AppLog;
import com.solroria.util.NumberUtils;
import com.solroria.util.SdkVersion;
import com.solroria.widget.VisibilityChangedCallbackLinearLayout;

import java.text.MessageFormat;

public abstract class TTDListFragment<ItemType extends DbItem<ItemType>> extends TTDCheckedListFragment<ItemType>
    implements LoaderManager.LoaderCallbacks, AdapterView.OnItemLongClickListener, SearchListener,
    MasterPane, VisibilityChangedCallbackLinearLayout.OnVisibilityChangedListener
{
  /**
   * Action-mode callback; it reads and changes the outer fragment's listView, actionModeState and
   * actionMode fields.
   */
  public final class SelectionCallback implements ActionMode.Callback
  {
    @Override
    public final boolean onCreateActionMode(ActionMode actionMode, Menu menu)
    {
      // Returning false without a list view tells ActionMode not to start the mode.
      boolean result = false;
      if (listView != null) {
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        menu.add(0, 800, 800, R.string.SelectAll)
            .setIcon(R.drawable.ic_action_select_all)
            .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        menu.add(0, 902, 902, R.string.delete)
            .setIcon(R.drawable.ic_action_discard)
            .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        // The subclass hook runs after the two built-in items are added, so it can add more or
        // adjust them.
        onSelectionMenuCreated(actionMode, menu);
        result = true;
      }
      return result;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode actionMode, Menu menu)
    {
      boolean all = true;
      final MenuItem selectAllMenu = menu.findItem(800);
      if (listView != null) {
        // An empty list leaves all true, so Select All is disabled when there are no rows.
        for (int p = 0; p < listView.getCount(); p++) {
          if (!listView.isItemChecked(p)) {
            all = false;
            break;
          }
        }
      }
      else {
        // Without a list view, Select All stays enabled.
        all = false;
      }
      selectAllMenu.setEnabled(!all);
      // Title shows the checked-row count followed by the localized word, for example 3 checked
      // rows give "3 " plus R.string.selected.
      actionMode.setTitle(String.valueOf(getSelectedCount()) + " " + getActivity().getString(R.string.selected));
      onSelectionMenuPrepared(actionMode, menu);
      return true;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem)
    {
      boolean result = false;
      switch (menuItem.getItemId()) {
        // Checks every row, then invalidate re-runs onPrepareActionMode, which disables Select All
        // and refreshes the count.
        case 800:
          if (listView != null) {
            for (int p = 0; p < listView.getCount(); p++) {
              listView.setItemChecked(p, true);
            }
          }
          actionMode.invalidate();
          result = true;
          break;

        case 902: {
          final ALSDialogFragmentMessage dialog = new ALSDialogFragmentMessage();
          dialog.withArgs("TitleTextResource", R.string.DeleteSelectedItems_Title,
              "MessageResource", R.string.DeleteSelectedItems_Question);
          dialog.setYesNoButtons();
          // The dialog reports back to this fragment with request code 7, which onPositiveClick
          // matches before deleting.
          dialog.setTargetFragment(TTDListFragment.this, REQUEST_DELETE_SELECTED_ITEMS_CONFIRMATION);
          dialog.showForTarget();
          result = true;
          break;
        }

        default:
          result = onSelectionItemClicked(actionMode, menuItem);
          break;
      }
      return result;
    }

    @Override
    public final void onDestroyActionMode(ActionMode actionMode)
    {
      // When suspended, the checks and multiple-choice mode are kept so refreshSelection can
      // restart the mode with the same rows; otherwise the list returns to single choice and
      // notifyDataSetChanged redraws the rows unchecked.
      if (actionModeState != ACTION_MODE_SUSPENDED) {
        actionModeState = ACTION_MODE_INACTIVE;
        if (listView != null) {
          listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
          listView.clearChoices();
          getCursorAdapter().notifyDataSetChanged();
        }
      }
      // Cleared in every case so startSelection and updateActionMode can open a new mode.
      TTDListFragment.this.actionMode = null;
    }
  }

  @Override
  public void onLoadFinished(Loader loader, Object data)
  {
    final Cursor cursor = (Cursor)data;
    if (getView() != null && listView != null) {
      // On Ice Cream Sandwich and later only the cursor is swapped; the older branch below carries
      // the selection across the swap by hand.
      if (SdkVersion.isAtLeastIceCreamSandwich()) {
        getCursorAdapter().swapCursor(cursor);
        // Posted rather than run inline so the list has taken the new cursor first; the getView()
        // check skips it if the view was destroyed meanwhile.
        handler.post(new Runnable()
        {
          @Override
          public void run()
          {
            if (getView() != null) {
              if (actionMode != null) {
                actionMode.invalidate();
              }
            }
          }
        });
      }
      else {
        // The checked row's _ID is read from the old cursor before the swap, since its position
        // may point at a different row afterwards.
        final int checkedPosition = listView.getCheckedItemPosition();
        final Cursor selectedItemCursor =
          (checkedPosition == ListView.INVALID_POSITION) ? null : (Cursor)getCursorAdapter().getItem(checkedPosition);

        Long selectedItemId = null;
        if (selectedItemCursor != null) {
          final int idIdx = selectedItemCursor.getColumnIndex(BaseColumns._ID);
          if (selectedItemCursor.getColumnCount() > idIdx) {
            try {
              selectedItemId = selectedItemCursor.getLong(idIdx);
            } catch (CursorIndexOutOfBoundsException e) {
              AppLog.ignored(e);
            }
          }
        }
        // With nothing checked, a pending ACTION_SEARCH intent supplies the row to highlight from
        // its EXTRA_DATA_KEY, parsed as a long or null. The intent is then cleared so later loads
        // do not reselect it.
        if (selectedItemId == null && checkedPosition == ListView.INVALID_POSITION && intent != null) {
          if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            selectedItemId = NumberUtils.parseLongOrNull(intent.getStringExtra(SearchManager.EXTRA_DATA_KEY));
            intent = null;
          }
        }

        // swapCursor returns the previous cursor, so this is false on the first load.
        final boolean hadOldCursor = getCursorAdapter().swapCursor(cursor) != null;

        // Copied into finals so the posted Runnable can capture them.
        final Long itemId = selectedItemId;
        final int position = checkedPosition;
        handler.post(new Runnable()
        {
          @Override
          public void run()
          {
            if (getView() != null) {
              // An id wins over a position; the bare position is restored only when an earlier
              // cursor existed.
              if (itemId != null) {
                highlightItem(itemId);
              }
              else if (position != ListView.INVALID_POSITION && hadOldCursor) {
                setCheckedPosition(position);
              }
              if (actionMode != null) {
                actionMode.invalidate();
              }
            }
          }
        });
      }

    }
  }

  // Values of actionModeState
  private static final int ACTION_MODE_INACTIVE = 0;
  /**
   * ACTIVE means the mode should be running. SUSPENDED means the mode was finished but its checked
   * rows are kept for a restart.
   */
  private static final int ACTION_MODE_ACTIVE = 1;
  private static final int ACTION_MODE_SUSPENDED = 2;

  /**
   * Optional on-screen new-item buttons; when a layout lacks them, onCreateOptionsMenu and
   * onPrepareOptionsMenu add menu items 241 and 242 instead.
   */
  private View newButtonText;
  private View newButtonSpeech;
  private ListView listView;

  protected ActionMode actionMode;
  /**
   * Created in onActivityCreated only when a list view exists; the scroll listener and
   * onLoadFinished post to it.
   */
  protected Handler handler = null;
  protected String searchQuery = null;
  protected Intent searchIntent = null;
  /**
   * Search intent set by applySearch and consumed once by the pre-Ice Cream Sandwich branch of
   * onLoadFinished.
   */
  protected Intent intent = null;
  protected int actionModeState = ACTION_MODE_INACTIVE;

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);

    newButtonText = view.findViewById(R.id.NewButtonText);
    newButtonSpeech = view.findViewById(R.id.NewButtonSpeech);

    if (newButtonText != null) {
      newButtonText.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View v)
        {
          showDetailsPane(false);
        }
      });
      // The text button is hidden when the host offers no new-item title; the speech button is
      // also hidden when voice recognition is off in preferences.
      if (((MasterDetailsHost<ItemType>)getActivity()).getNewItemTitle() == null) {
        newButtonText.setVisibility(View.GONE);
      }
    }
    if (newButtonSpeech != null) {
      newButtonSpeech.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View v)
        {
          showDetailsPane(true);
        }
      });
      if (((MasterDetailsHost<ItemType>)getActivity()).getNewItemTitle() == null || !AppPreferences.isVoiceRecognition(getActivity())) {
        newButtonSpeech.setVisibility(View.GONE);
      }
    }

    // The adapter is set before getListView so the list is bound from the start; getCursorAdapter
    // relies on it being a CursorAdapter.
    setListAdapter(createAdapter());

    listView = getListView();
    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    listView.setOnItemLongClickListener(this);
    listView.setFastScrollEnabled(true);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // Shows the fast scroll thumb while scrolling and hides it 1.5 s after scrolling stopped
      listView.setOnScrollListener(new AbsListView.OnScrollListener()
      {
        // The view whose thumb the delayed Runnable will hide; it is null when no hide is pending.
        protected AbsListView scrollingView;

        private final Runnable hideFastScroll = new Runnable()
        {
          @SuppressLint("NewApi")
          @Override
          public final void run()
          {
            if (scrollingView != null) {
              scrollingView.setFastScrollAlwaysVisible(false);
              scrollingView = null;
            }
          }
        };

        @SuppressLint("NewApi")
        @Override
        public final void onScrollStateChanged(AbsListView view, int scrollState)
        {
          if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            view.setFastScrollAlwaysVisible(true);
            // Cancelling the pending hide keeps the thumb visible if scrolling resumes within 1.5
            // s of stopping.
            handler.removeCallbacks(hideFastScroll);
          }
          else {
            scrollingView = view;
            handler.postDelayed(hideFastScroll, 1500);
          }
        }

        @Override
        public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
        }
      });
    }
  }

  @Override
  public final void onVisibilityChanged()
  {
    // refreshSelection depends on getView().isShown(), so a visibility change can restart or
    // suspend the action mode.
    refreshSelection();
  }

  /**
   * Returns true to consume the long press so no click follows; it returns false only when there
   * is no list view.
   */
  @Override
  public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id)
  {
    boolean result = false;
    if (listView != null) {
      if (actionModeState == ACTION_MODE_INACTIVE) {
        // The single-choice highlight is cleared so the pressed row is the only checked row when
        // the mode starts.
        listView.clearChoices();
        listView.setItemChecked(position, true);
        startSelection();
      }
      else {
        // While a mode is active or suspended, a long press toggles the row; unchecking the last
        // row ends the mode through updateActionMode.
        listView.setItemChecked(position, !listView.isItemChecked(position));
        updateActionMode();
      }
      result = true;
    }
    return result;
  }

  @Override
  public void onListItemClick(ListView listView, View view, int position, long id)
  {
    super.onListItemClick(listView, view, position, id);
    // Outside selection a tap opens the item in the host; during selection the tap has toggled the
    // row's check, so only the mode is refreshed.
    if (actionModeState == ACTION_MODE_INACTIVE) {
      ((MasterDetailsHost<ItemType>)getActivity()).selectItem(id);
    }
    else {
      updateActionMode();
    }
  }

  protected final int getSelectedCount()
  {
    // Before Honeycomb the count comes from the length of getCheckedItemIds(); with no list view
    // it is 0.
    return (listView == null) ? 0 : (SdkVersion.isAtLeastHoneycomb()) ? listView.getCheckedItemCount() : listView.getCheckedItemIds().length;
  }

  /**
   * Keeps the mode in step with the checks; for example, unchecking the only checked row gives a
   * count of 0, and stopSelection then ends the mode.
   */
  private void updateActionMode()
  {
    final boolean hasSelection = (getSelectedCount() > 0);
    if (hasSelection && actionModeState != ACTION_MODE_ACTIVE && actionMode == null) {
      startSelection();
    }
    else if (!hasSelection && actionModeState != ACTION_MODE_INACTIVE) {
      stopSelection();
    }
    if (actionMode != null) {
      actionMode.invalidate();
    }
  }

  public final boolean isSelecting()
  {
    return actionModeState != ACTION_MODE_INACTIVE;
  }

  /**
   * Closing the host's details pane first means a list selection never runs while details are
   * open.
   */
  private void startSelection()
  {
    // Starts nothing while a mode runs or canLeaveDetails is false. The state is set to ACTIVE
    // before the mode starts.
    if (actionMode == null && ((MasterDetailsHost<ItemType>)getActivity()).canLeaveDetails()) {
      ((MasterDetailsHost<ItemType>)getActivity()).closeDetails();
      actionModeState = ACTION_MODE_ACTIVE;
      actionMode = ((SherlockFragmentActivity)getActivity()).startActionMode(new SelectionCallback());
    }
  }

  /**
   * The state is set to INACTIVE before finish(), so onDestroyActionMode takes its clearing
   * branch.
   */
  public final void stopSelection()
  {
    if (actionModeState != ACTION_MODE_INACTIVE) {
      actionModeState = ACTION_MODE_INACTIVE;
      if (actionMode != null) {
        actionMode.finish();
      }
    }
  }

  /**
   * Setting SUSPENDED before finish() makes onDestroyActionMode keep the checked rows; the state
   * is not changed when it is already inactive.
   */
  @Override
  public final void suspendSelection()
  {
    if (actionModeState != ACTION_MODE_INACTIVE) {
      actionModeState = ACTION_MODE_SUSPENDED;
      if (actionMode != null) {
        actionMode.finish();
      }
    }
  }

  private static final int REQUEST_DELETE_SELECTED_ITEMS_CONFIRMATION = 7;

  /**
   * Subclasses delete the rows with the given ids and return how many were deleted.
   */
  protected abstract int deleteItems(long[] ids);

  @Override
  public void onPositiveClick(ALSDialogFragment dialog, int requestCode)
  {
    switch (requestCode) {
      case REQUEST_DELETE_SELECTED_ITEMS_CONFIRMATION: {
        dialog.dismiss();
        int count = 0;
        if (listView != null) {
          // Deletes every checked id. With a count of 0 the mode and checks stay as they were and
          // no toast is shown.
          count = deleteItems(listView.getCheckedItemIds());
        }
        if (count > 0) {
          stopSelection();
          // The count is passed as the first MessageFormat argument of the localized message.
          Toast.makeText(getActivity(), MessageFormat.format(getActivity().getString(R.string.DeleteSelectedItems_Deleted), count), Toast.LENGTH_SHORT).show();
        }
        break;
      }

      default:
        dialog.dismiss();
        break;
    }
  }

  @Override
  public final void onNegativeClick(ALSDialogFragment dialog, int requestCode)
  {
    dialog.dismiss();
  }

  @Override
  public final void onNeutralClick(ALSDialogFragment dialog)
  {
    dialog.dismiss();
  }

  @Override
  public final void onDismissed()
  {
  }

  @Override
  public final void onCancelled()
  {
  }

  /**
   * Called once from onViewCreated; the result must be a CursorAdapter because getCursorAdapter
   * casts the list adapter.
   */
  protected abstract CursorAdapter createAdapter();

  /**
   * Returning false reports that the action item was not handled.
   */
  public boolean onSelectionItemClicked(ActionMode actionMode, MenuItem menuItem)
  {
    return false;
  }

  public void onSelectionMenuCreated(ActionMode actionMode, Menu menu)
  {
  }

  /**
   * Runs after the title and Select All state have been updated for the current checks.
   */
  public void onSelectionMenuPrepared(ActionMode actionMode, Menu menu)
  {
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    super.onCreateOptionsMenu(menu, inflater);

    // Item 241 is added only when isSelectionInactive() is false, the layout has no text button,
    // the host has a title and details are hidden. The findItem check stops repeated menu builds
    // from adding it twice; the host opens a blank item for it.
    if (!isSelectionInactive()) {
      if (menu.findItem(241) == null) {
        if (newButtonText == null) {
          if (((MasterDetailsHost<ItemType>)getActivity()).getNewItemTitle() != null) {
            if (!((MasterDetailsHost<ItemType>)getActivity()).isDetailsShown()) {
              menu.add(Menu.NONE, 241, 241, ((MasterDetailsHost<ItemType>)getActivity()).getNewItemTitle())
                  .setIcon(R.drawable.ic_action_new)
                  .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            }
          }
        }
      }
    }
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu)
  {
    super.onPrepareOptionsMenu(menu);
    // Same conditions as item 241, plus voice recognition enabled. The host opens a new item with
    // voice input for item 242.
    if (!isSelectionInactive() && newButtonSpeech == null && ((MasterDetailsHost<ItemType>)getActivity()).getNewItemTitle() != null &&
        AppPreferences.isVoiceRecognition(getActivity()) && menu.findItem(242) == null)
    {
      if (!((MasterDetailsHost<ItemType>)getActivity()).isDetailsShown()) {
        menu.add(Menu.NONE, 242, 242, ((MasterDetailsHost<ItemType>)getActivity()).getNewItemTitle())
            .setIcon(R.drawable.ic_action_mic)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
      }
    }
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // The preference is read again on each resume so a change made elsewhere shows or hides the
    // speech button.
    if (newButtonSpeech != null) {
      newButtonSpeech.setVisibility(((MasterDetailsHost<ItemType>)getActivity()).getNewItemTitle() != null &&
                                    AppPreferences.isVoiceRecognition(getActivity()) ? View.VISIBLE : View.GONE);
    }
  }

  protected final void showDetailsPane(boolean voiceRecognition)
  {
    ((MasterDetailsHost<ItemType>)getActivity()).openNewItem(voiceRecognition);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    // Setup runs only when onViewCreated found a list view. initLoader with these callbacks starts
    // the query whose result reaches onLoadFinished.
    if (listView != null) {
      handler = new Handler();
      registerForContextMenu(listView);
      listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
      listView.setFastScrollEnabled(true);
      listView.setCacheColorHint(Color.TRANSPARENT);
      getLoaderManager().initLoader(0, null, this);
    }
  }

  public final CursorAdapter getCursorAdapter()
  {
    return (CursorAdapter)super.getListAdapter();
  }

  /**
   * For subclasses: restores the saved state, defaulting to INACTIVE, and then lets
   * refreshSelection restart or suspend the mode.
   */
  protected final void restoreSelection(Bundle savedInstanceState)
  {
    if (savedInstanceState != null) {
      actionModeState = savedInstanceState.getInt(STATE_ACTION_MODE_STATE, ACTION_MODE_INACTIVE);
      refreshSelection();
    }
  }

  @Override
  public final void refreshSelection()
  {
    // Open details take precedence: selection is ended and a BackNavigable activity is asked to
    // navigate back.
    if (((MasterDetailsHost<ItemType>)getActivity()).isDetailsShown()) {
      stopSelection();
      final FragmentActivity act = getActivity();
      if (act instanceof BackNavigable) {
        ((BackNavigable)act).navigateBack();
      }
    }
    else {
      if (actionModeState != ACTION_MODE_INACTIVE) {
        // A pending selection resumes only when the fragment view is on screen and
        // isSelectionInactive() is false; otherwise it is suspended so the checks survive.
        // getView() must be non-null here.
        if (getView().isShown() && !isSelectionInactive()) {
          if (actionMode == null) {
            startSelection();
          }
        }
        else {
          suspendSelection();
        }
      }
    }
  }

  private static final String STATE_ACTION_MODE_STATE = "action_mode_state";

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // The saved state is read back by restoreSelection.
    outState.putInt(STATE_ACTION_MODE_STATE, actionModeState);
    outState.putInt("orientation", getActivity().getResources().getConfiguration().orientation);
  }

  @Override
  public void applySearch(Intent intent, String query)
  {
    this.searchIntent = intent;
    this.intent = intent;
    this.searchQuery = query;
    // Restarting loader 0 re-runs the query with the new search; onLoadFinished then uses the
    // stored intent to pick the row to highlight.
    getLoaderManager().restartLoader(0, null, this);
  }

  public final String getSearchQuery()
  {
    return searchQuery;
  }

  @Override
  public void onLoaderReset(Loader loader)
  {
    // Swapping in null drops the adapter's reference to the cursor being reset.
    getCursorAdapter().swapCursor(null);
  }
}
