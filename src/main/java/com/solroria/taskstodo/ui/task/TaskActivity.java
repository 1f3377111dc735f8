/*
 * Main screen holding a pager of task list pages, a drawer listing the same lists, the main menu
 * and optional ads. A loader over the visible task list views feeds one cursor to both the pager
 * adapter and the drawer, so drawer rows line up with pages. Widget and search intents can arrive
 * before the pages exist, so they are parked in pendingTaskListViewId and pendingSearch and
 * retried after each load; the search retry runs one step later through the handler. PagerPane is
 * the master pane and forwards list actions to whichever page is current.
 */
package com.solroria.taskstodo.ui.task;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.solroria.dialog.ALSDialogFragmentConfirmLicense;
import com.solroria.dialog.ALSDialogFragmentHTML;
import com.solroria.dialog.GoProDialog;
import com.solroria.dialog.NagDialog;
import com.solroria.taskstodo.R;
import com.solroria.taskstodo.db.Task;
import com.solroria.taskstodo.db.TasksContentProvider;
import com.solroria.taskstodo.preferences.PreferencesMainPreHoneycombActivity;
import com.solroria.taskstodo.preferences.PreferencesMainSinceHoneycombActivity;
import com.solroria.taskstodo.search.SearchListener;
import com.solroria.taskstodo.sync.SyncModule;
import com.solroria.taskstodo.sync.SyncType;
import com.solroria.taskstodo.ui.category.CategoryActivity;
import com.solroria.taskstodo.ui.common.MasterPane;
import com.solroria.taskstodo.ui.common.TTDListFragment;
import com.solroria.taskstodo.ui.common.TTDMasterDetailsActivity;
import com.solroria.taskstodo.ui.dialog.BackupMenuListener;
import com.solroria.taskstodo.ui.tasklistview.TaskListViewActivity;
import com.solroria.taskstodo.widget.TaskWidgetConfiguratorActivity;
import com.solroria.util.AdMgr;
import com.solroria.util.AppConfig;
import com.solroria.util.NumberUtils;
import com.solroria.util.ResourceUtils;
import com.solroria.util.SdkVersion;
import com.solroria.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The main screen: a page per visible task list view, the task editor as details pane, a drawer
 * listing the task list views and the main menu.
 */
public class TaskActivity extends TTDMasterDetailsActivity<Task> implements LoaderManager.LoaderCallbacks<Cursor>
{
  private ViewPager pager;
  private TaskListPagerAdapter pagerAdapter;
  private ListView drawer;
  private TaskListCursorAdapter drawerAdapter;
  /**
   * Set only when ads are enabled; onDestroy releases adView through adMgr.
   */
  private AdMgr adMgr = null;
  private View adView = null;
  // Applied once the pages are loaded: the list view to show and the search to run.
  private int pendingTaskListViewId = -1;
  /**
   * A search intent not yet applied because no current page could take it.
   */
  private Intent pendingSearch = null;
  /**
   * Posts work to this thread's queue, so it runs after the current callback returns.
   */
  private final Handler handler = new Handler();

  @Override
  protected int getLayoutId()
  {
    return R.layout.task_activity;
  }

  @Override
  public Integer getNewItemTitle()
  {
    return R.string.TaskList_NewTask;
  }

  @Override
  protected boolean isHomeUp()
  {
    // Here the home button opens the drawer instead of closing the screen.
    return false;
  }

  /**
   * Shared text becomes a new task: the subject (or else the text) is its title, and the text is
   * its note when there is a subject.
   */
  @Override
  protected Task itemFromIntent(Intent intent)
  {
    final Task task = Task.createDefault(this);
    final String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
    final String text = intent.getStringExtra(Intent.EXTRA_TEXT);
    // Subject "Buy milk" with text "2 litres" gives that title and note. A blank subject makes "2
    // litres" the title, with no note.
    if (StringUtils.isBlank(subject)) {
      task.setTitle(text);
    }
    else {
      task.setTitle(subject);
      task.setNote(text);
    }
    return task;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // The pages must exist before the base handles the intent.
    super.onCreate(savedInstanceState);
    // Keeps the home button clickable even though isHomeUp gives false, so it can toggle the
    // drawer.
    getSupportActionBar().setHomeButtonEnabled(true);

    pager = (ViewPager)findViewById(R.id.pager);
    pagerAdapter = new TaskListPagerAdapter(getSupportFragmentManager());
    pager.setAdapter(pagerAdapter);

    drawer = (ListView)findViewById(R.id.drawer);
    drawerAdapter = new TaskListCursorAdapter(this);
    drawer.setAdapter(drawerAdapter);
    drawer.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        // Row 0 opens the list view screen, the last row creates a new view, and row n opens page
        // n - 1. With five rows, row 4 creates a new view and row 2 opens page 1.
        if (position == 0) {
          startActivity(new Intent(TaskActivity.this, TaskListViewActivity.class));
        }
        else if (position == drawerAdapter.getCount() - 1) {
          startActivity(new Intent(TaskActivity.this, TaskListViewActivity.class).setAction("com.solroria.taskstodo.action.NEW_ITEM"));
        }
        else {
          pager.setCurrentItem(position - 1);
        }
        // Any choice closes the drawer.
        drawer.setVisibility(View.GONE);
      }
    });

    // Runs only on a fresh start, not when the activity is recreated from saved state.
    if (savedInstanceState == null) {
      handlePageIntent(getIntent());
      showStartDialogs();
    }
    // Loader 0 feeds onLoadFinished, which applies whatever handlePageIntent left pending.
    getSupportLoaderManager().initLoader(0, null, this);

    // The ad view goes into adContainer and starts loading at once.
    if (AppConfig.isAdsEnabled()) {
      adMgr = AppConfig.getAdMgr();
      adView = adMgr.createAdView(this);
      ((ViewGroup)findViewById(R.id.adContainer)).addView(adView);
      adMgr.loadAd(adView);
    }
  }

  @Override
  protected void onDestroy()
  {
    if (adView != null) {
      // Frees the ad view before the activity tears down.
      adMgr.destroyAd(adView);
    }
    super.onDestroy();
  }

  @Override
  protected void onNewIntent(Intent intent)
  {
    // Stored first, so later getIntent calls see the newest intent.
    setIntent(intent);
    super.onNewIntent(intent);
    // Unlike in onCreate, this runs for every new intent, even when the pages are already loaded.
    handlePageIntent(intent);
  }

  /**
   * The licence until its current version is accepted, then in the free build the nag dialog.
   */
  private void showStartDialogs()
  {
    final String license = ResourceUtils.readRawResource(this, AppConfig.isPro() ? R.raw.license_pro : R.raw.license_free);
    final Matcher matcher = Pattern.compile("<!--\\s*license version (\\d+)\\s*-->", Pattern.CASE_INSENSITIVE).matcher(license);
    // The version comes from a marker such as <!-- license version 3 --> in the raw text, in any
    // case. No marker gives -1.
    final int version = matcher.find() ? Integer.parseInt(matcher.group(1)) : -1;
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    // Nothing stored reads as -2, which is below any version, so the licence shows on first start
    // even without a marker. Example: accepted 2 and text version 3 shows it again.
    if (prefs.getInt("licenseAccepted", -2) < version) {
      new ALSDialogFragmentConfirmLicense().show(getSupportFragmentManager(), "license");
    }
    else if (!AppConfig.isPro()) {
      NagDialog.showOnce(getSupportFragmentManager());
    }
  }

  /**
   * A widget's list opens its list view's page; a search runs on the current page, and a chosen
   * suggestion opens its task.
   */
  private void handlePageIntent(Intent intent)
  {
    if ("com.solroria.taskstodo.action.TASKLIST_FROM_GLOBAL".equals(intent.getAction())) {
      final int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
      if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
        // Maps the widget to its task list view id. showPendingPage may not find that page yet;
        // onLoadFinished retries.
        pendingTaskListViewId = TaskWidgetConfiguratorActivity.getTaskListId(this, widgetId);
        showPendingPage();
      }
    }
    else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
      // When parseLongOrNull yields a number, a suggestion was picked and its task opens directly.
      // Otherwise the query goes to the current page.
      final Long suggestedTaskId = NumberUtils.parseLongOrNull(intent.getStringExtra(SearchManager.EXTRA_DATA_KEY));
      if (suggestedTaskId != null) {
        openItem(null, suggestedTaskId, false);
      }
      else {
        // Kept until a page that accepts searches is current.
        pendingSearch = intent;
        applyPendingSearch();
      }
    }
  }

  private void showPendingPage()
  {
    // The lookup runs even for -1, but the -1 check below discards the result.
    final int position = pagerAdapter.findPositionById(pendingTaskListViewId);
    if (pendingTaskListViewId != -1 && position != TaskListPagerAdapter.POSITION_NONE) {
      pager.setCurrentItem(position);
      // Cleared only on success, so a page not loaded yet is retried on the next load.
      pendingTaskListViewId = -1;
    }
  }

  private void applyPendingSearch()
  {
    // A null page or a page without search support leaves pendingSearch for the next try.
    final Fragment page = pagerAdapter.getCurrentFragment();
    if (pendingSearch != null && page instanceof SearchListener) {
      ((SearchListener)page).applySearch(pendingSearch, pendingSearch.getStringExtra(SearchManager.QUERY));
      pendingSearch = null;
    }
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args)
  {
    // Only list views with A_VISIBLE nonzero, ordered by A_ORDER, so page and drawer positions
    // follow that column.
    return new CursorLoader(this, TasksContentProvider.tasklistviewsUri, null, "A_VISIBLE <> 0", null, "A_ORDER");
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
  {
    // Both adapters take the same cursor, which keeps drawer rows and pages in step.
    pagerAdapter.swapCursor(cursor);
    drawerAdapter.setCursor(cursor);
    showPendingPage();
    // The pager sets its current page when it lays out the new pages.
    handler.post(new Runnable()
    {
      @Override
      public void run()
      {
        applyPendingSearch();
      }
    });
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader)
  {
    // Drops the cursor from both adapters before the loader closes it.
    pagerAdapter.swapCursor(null);
    drawerAdapter.setCursor(null);
  }

  // Ids of the main menu items
  private static final int MENU_SEARCH = 1001;
  private static final int MENU_TASK_LIST_VIEWS = 1002;
  private static final int MENU_EDIT_TASK_LIST_VIEW = 1003;
  private static final int MENU_CATEGORIES = 1004;
  private static final int MENU_SYNC = 1005;
  private static final int MENU_BACKUP = 1006;
  private static final int MENU_SETTINGS = 1007;
  private static final int MENU_HELP = 1008;

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // Each item's order value equals its id, so items appear in id order. Search shows in the
    // action bar when there is room.
    menu.add(Menu.NONE, MENU_SEARCH, MENU_SEARCH, R.string.Search).setIcon(R.drawable.ic_action_search)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    menu.add(Menu.NONE, MENU_TASK_LIST_VIEWS, MENU_TASK_LIST_VIEWS, R.string.TaskListViews);
    menu.add(Menu.NONE, MENU_EDIT_TASK_LIST_VIEW, MENU_EDIT_TASK_LIST_VIEW, R.string.EditTaskListView);
    menu.add(Menu.NONE, MENU_CATEGORIES, MENU_CATEGORIES, R.string.Categories);
    // Sync is listed only when some sync type is available.
    if (SyncModule.getInstance().hasSyncTypes(this)) {
      menu.add(Menu.NONE, MENU_SYNC, MENU_SYNC, R.string.SyncNow);
    }
    menu.add(Menu.NONE, MENU_BACKUP, MENU_BACKUP, R.string.BackupRestore);
    menu.add(Menu.NONE, MENU_SETTINGS, MENU_SETTINGS, R.string.Settings);
    menu.add(Menu.NONE, MENU_HELP, MENU_HELP, R.string.Help);
    if (!AppConfig.isPro()) {
      // The order MENU_HELP + 1 places it after Help, while the item keeps its own id.
      menu.add(Menu.NONE, GoProDialog.goProId, MENU_HELP + 1, R.string.GoPro_Menu);
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    final int itemId = item.getItemId();
    if (itemId == android.R.id.home) {
      // Home toggles the drawer, since isHomeUp is false.
      drawer.setVisibility(drawer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
    else if (itemId == MENU_SEARCH) {
      onSearchRequested();
    }
    else if (itemId == MENU_TASK_LIST_VIEWS) {
      startActivity(new Intent(this, TaskListViewActivity.class));
    }
    else if (itemId == MENU_EDIT_TASK_LIST_VIEW) {
      // -1 from getTaskListId means no list view, so the screen opens without an item to edit.
      final int taskListViewId = pagerAdapter.getTaskListId(pager.getCurrentItem());
      final Intent intent = new Intent(this, TaskListViewActivity.class);
      if (taskListViewId != -1) {
        // Widened to long for the ITEM_TO_EDIT_ID extra.
        intent.putExtra("ITEM_TO_EDIT_ID", (long)taskListViewId);
      }
      startActivity(intent);
    }
    else if (itemId == MENU_CATEGORIES) {
      startActivity(new Intent(this, CategoryActivity.class));
    }
    else if (itemId == MENU_SYNC) {
      SyncModule.getInstance().startSync(this, SyncType.NotSpecified);
    }
    else if (itemId == MENU_BACKUP) {
      new AlertDialog.Builder(this).setTitle(R.string.BackupRestore)
          .setItems(new CharSequence[]{getText(R.string.Backup), getText(R.string.Restore)}, new BackupMenuListener(this))
          .show();
    }
    else if (itemId == MENU_SETTINGS) {
      // Picks the settings screen built for the running SDK level.
      startActivity(new Intent(this, SdkVersion.isAtLeastHoneycomb() ? PreferencesMainSinceHoneycombActivity.class
                                                                     : PreferencesMainPreHoneycombActivity.class));
    }
    else if (itemId == MENU_HELP) {
      final ALSDialogFragmentHTML help = new ALSDialogFragmentHTML();
      help.withArgs("TitleTextResource", R.string.Help, "HtmlResource", R.raw.help);
      help.show(getSupportFragmentManager(), "help");
    }
    else if (itemId == GoProDialog.goProId) {
      GoProDialog.openProStore(this, getSupportFragmentManager());
    }
    else {
      // Other items go to the base class; each item handled above returns true.
      return super.onOptionsItemSelected(item);
    }
    return true;
  }

  /**
   * The master pane of the main screen: the pager of task lists with the drawer. Selection and
   * highlighting go to the current page.
   */
  public static final class PagerPane extends Fragment implements MasterPane
  {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
      return inflater.inflate(R.layout.task_list_pager, container, false);
    }

    /**
     * Null when the adapter is not set yet or the current page is not a TTDListFragment. Each
     * method below then does nothing.
     */
    private MasterPane currentPage()
    {
      final TaskActivity activity = (TaskActivity)getActivity();
      final Fragment page = activity.pagerAdapter == null ? null : activity.pagerAdapter.getCurrentFragment();
      return page instanceof TTDListFragment ? (MasterPane)page : null;
    }

    @Override
    public void showList(Integer animationResourceId)
    {
      // Shows the whole pager pane; when an animation is given, it plays on the pane.
      getView().setVisibility(View.VISIBLE);
      if (animationResourceId != null) {
        getView().startAnimation(AnimationUtils.loadAnimation(getActivity(), animationResourceId));
      }
    }

    @Override
    public void collapseList()
    {
      getView().setVisibility(View.GONE);
    }

    @Override
    public boolean isListVisible()
    {
      return getView().getVisibility() == View.VISIBLE;
    }

    @Override
    public void highlightItem(Long itemId)
    {
      if (currentPage() != null) {
        currentPage().highlightItem(itemId);
      }
    }

    @Override
    public void unhighlightItem(Long itemId)
    {
      if (currentPage() != null) {
        currentPage().unhighlightItem(itemId);
      }
    }

    @Override
    public void resetList()
    {
      if (currentPage() != null) {
        currentPage().resetList();
      }
    }

    @Override
    public void suspendSelection()
    {
      if (currentPage() != null) {
        currentPage().suspendSelection();
      }
    }

    @Override
    public void refreshSelection()
    {
      if (currentPage() != null) {
        currentPage().refreshSelection();
      }
    }
  }
}
