/*
 * Lets the user configure one home-screen or lockscreen task widget and stores the choices in the
 * default shared preferences, each under a fixed key prefix followed by the widget id. onCreate
 * reads the widget id from the launching intent, picks a layout for the widget kind, and loads
 * each stored value into its spinner or check view. The positive button writes the values back
 * through savePreferences, redraws the widget through the HC or classic provider, and returns
 * RESULT_OK with the id. The static readers are what the widget providers call when rendering, so
 * they and savePreferences must agree on keys and defaults.
 */
package com.solroria.taskstodo.widget;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.Spinner;

import com.solroria.taskstodo.R;
import com.solroria.taskstodo.db.TasksContentProvider;
import com.solroria.util.AppConfig;
import com.solroria.util.AppLog;
import com.solroria.util.IoUtils;
import com.solroria.util.SdkVersion;
import com.solroria.webview.ResourcePageClient;

public class TaskWidgetConfiguratorActivity extends FragmentActivity {
	/**
	 * Each key is a prefix with the widget id appended, e.g. themeKey with id 42 gives
	 * "widget_hc_theme42", so every widget instance keeps its own values.
	 */
	private static String taskListKey = "widget_hc_taskListView";
	private static String themeKey = "widget_hc_theme";
	private static String fontSizeKey = "widget_hc_fontSize";
	private static String settingsShownKey = "widget_hc_settingsShown";
	private static String syncShownKey = "widget_hc_syncShown";
	private static String newTaskSpeechShownKey = "widget_hc_newTaskSpeechShown";
	private static String newTaskTextShownKey = "widget_hc_newTaskTextShown";
	private static String priorityShownKey = "widget_hc_priorityShown";
	private static String statusShownKey = "widget_hc_statusShown";
	private static String categoryShownKey = "widget_hc_categoryShown";
	private static String dateShownKey = "widget_hc_dateShown";
	private static String alertShownKey = "widget_hc_alertShown";
	private static String repetitionShownKey = "widget_hc_repetitionShown";
	private static String touchActionBackgroundKey = "widget_hc_touchActionBackground";
	private static String touchActionTaskEntryKey = "widget_hc_touchActionTaskEntry";
	private static String touchActionTaskStateKey = "widget_hc_touchActionTaskState";
	
/////////////////////////////////////////////////////////////////////////////////////////////////////

	protected int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	/**
	 * Shown and filled with the pro-version page only when AppConfig.isPro() is false.
	 */
	private WebView buyProVersionText = null;
	private Spinner taskListSpinner = null;
	private Spinner themeSpinner = null;
	private Spinner fontSizeSpinner = null;
	private CheckedTextView showSettingsCheck = null;
	private CheckedTextView showSyncCheck = null;
	private CheckedTextView showNewSpeechCheck = null;
	private CheckedTextView showNewTextCheck = null;
	private CheckedTextView priorityCheck = null;
	private CheckedTextView statusCheck = null;
	private CheckedTextView categoryCheck = null;
	private CheckedTextView dateCheck = null;
	private CheckedTextView alertCheck = null;
	private CheckedTextView repetitionCheck = null;
	private Spinner backgroundActionSpinner = null;
	private Spinner entryActionSpinner = null;
	private Spinner statusActionSpinner = null;
	
	/**
	 * The neutral button finishes without saving, so the RESULT_CANCELED set in onCreate is what
	 * the caller receives.
	 */
	private Button neutralButton = null;
	private Button positiveButton = null;
	
/////////////////////////////////////////////////////////////////////////////////////////////////////

	/** closes the activity when the screen is turned off */
	private final BroadcastReceiver screenOffReceiver =
		new BroadcastReceiver() {
			@Override
			public final void onReceive(Context context, Intent intent) {
				// Only registered for lockscreen widgets, so that the activity shown over the
				// keyguard does not stay open once the screen goes off.
				if(Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
					finish();
			}
		};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Uses the same keyguard check that onCreate used to register the receiver, so
		// registration and unregistration stay paired.
		if(WidgetUtil.isKeyguardWidget(this, appWidgetId))
			unregisterReceiver(screenOffReceiver);
		// The task list cursor is set up only past the widget id check in onCreate.
		if(taskListSpinner != null)
			IoUtils.closeQuietly(((SimpleCursorAdapter)taskListSpinner.getAdapter()).getCursor());
	}
	
	/**
	 * Walks the cursor from its first row and returns the position of the first row whose _id
	 * equals id, or -1 when the cursor is null, empty or has no match; e.g. rows with _id 1000,
	 * 1001, 1005 and id 1005 give 2. The cursor is left on the matched row or past the end.
	 */
	private static int findCursorPosition(Cursor cursor, int id) {
		int result = -1;
		
		if(cursor != null) {
			final int idIndex = cursor.getColumnIndex("_id");
			if(cursor.moveToFirst()) {
				do {
					// The int id widens to long for the comparison, so ids stored as long match as
					// long as they fit in an int.
					if(cursor.getLong(idIndex) == id) {
						result = cursor.getPosition();
						break;
					}
				} while(cursor.moveToNext());
			}
		}
		return result;
	}
	
    @Override
	protected void onCreate(Bundle icicle) {
    	Bundle extras = getIntent().getExtras();
    	// Without extras the id stays INVALID and the next check ends the activity.
    	if(extras != null)
    		appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    	if(appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
    		AppLog.error("Invalid app widget id");
    		// super.onCreate still has to run before finishing, because Android throws if an
    		// activity's onCreate returns without calling it.
    		super.onCreate(icicle);
    		finish();
    		return;
    	}

		// The window flag is added before super.onCreate and setContentView, so the window is set
		// up to show over the keyguard from the start.
		if(WidgetUtil.isKeyguardWidget(this, appWidgetId)) {
			AppLog.debug("Lockscreen");
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

			// listen to when screen is switched off to close the activity
	        final IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			registerReceiver(screenOffReceiver, filter);
		}
        
        super.onCreate(icicle);
        // Leaving by back, or by the neutral button, then reports cancellation to the widget host.
        setResult(RESULT_CANCELED);	// initialize result in case user presses back
        
        AppLog.debug(isHcWidget(this, appWidgetId) ? " HC widget" : " classic widget");
        // Classic widgets get task_widget_configuration; HC widgets get the lockscreen variant
        // when placed on the keyguard and task_widget_hc_configuration otherwise.
        setContentView(!isHcWidget(this, appWidgetId) ? R.layout.task_widget_configuration :
					WidgetUtil.isKeyguardWidget(this, appWidgetId) ? R.layout.task_widget_hc_configuration_lockscreen :
					R.layout.task_widget_hc_configuration);
    	
        buyProVersionText = (WebView)findViewById(R.id.BuyProVersionText);
        
		taskListSpinner = (Spinner)findViewById(R.id.TaskListView);
		// The adapter takes ownership of the cursor of task list views, ordered by A_ORDER and
		// showing A_NAME; onDestroy closes it through the adapter.
		SimpleCursorAdapter taskListAdapter = new SimpleCursorAdapter(
				this,
				android.R.layout.simple_spinner_item, 
				getContentResolver().query(TasksContentProvider.tasklistviewsUri, null, null, null, "A_ORDER"),
				new String[] { "A_NAME" }, 
				new int[] { android.R.id.text1 }
				);
		taskListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		taskListSpinner.setAdapter(taskListAdapter);
		// Selects the row whose _id equals the stored list id, which defaults to 1000 when nothing
		// is saved for this widget.
		taskListSpinner.setSelection(findCursorPosition(taskListAdapter.getCursor(), getTaskListId(this, appWidgetId)));
				
		themeSpinner = (Spinner)findViewById(R.id.Theme);
		// Below Froyo the spinner is given the Widget_Theme_Entries strings here; on newer
		// versions it keeps the adapter the layout gave it.
		if(!SdkVersion.isAtLeastFroyo()) {
	        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
	        		this,
					android.R.layout.simple_spinner_item, 
					getResources().getStringArray(R.array.Widget_Theme_Entries)
					);
	        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			themeSpinner.setAdapter(adapter);
		}
		// The stored theme index is used directly as the spinner position, so the entry order must
		// match the indices the theme readers test (0, 1, 2, 3).
		themeSpinner.setSelection(readTheme(this, appWidgetId));
        
		fontSizeSpinner = (Spinner)findViewById(R.id.FontSize);
		// This view and the settings, sync, speech, text and status-action views may be missing
		// from the chosen layout, so each is null-checked here and again in savePreferences.
		if(fontSizeSpinner != null)
			fontSizeSpinner.setSelection(readFontSize(this, appWidgetId));
		
		showSettingsCheck = (CheckedTextView)findViewById(R.id.Widget_Show_Settings);
		if(showSettingsCheck != null)
			showSettingsCheck.setChecked(isSettingsShown(this, appWidgetId));
		
		showSyncCheck = (CheckedTextView)findViewById(R.id.Widget_Show_Sync);
		if(showSyncCheck != null)
			showSyncCheck.setChecked(isSyncShown(this, appWidgetId));
		
		showNewSpeechCheck = (CheckedTextView)findViewById(R.id.Widget_Show_New_Speech);
		if(showNewSpeechCheck != null)
			showNewSpeechCheck.setChecked(isNewSpeechShown(this, appWidgetId));
		
		showNewTextCheck = (CheckedTextView)findViewById(R.id.Widget_Show_New_Text);
		if(showNewTextCheck != null)
			showNewTextCheck.setChecked(isNewTextShown(this, appWidgetId));
		
		// The priority, status, category, date, alert and repetition checks and the background and
		// entry spinners are used without null checks, so every layout variant must contain them.
		priorityCheck = (CheckedTextView)findViewById(R.id.Priority);
		priorityCheck.setChecked(isPriorityShown(this, appWidgetId));
		
		statusCheck = (CheckedTextView)findViewById(R.id.Status);
		statusCheck.setChecked(isStatusShown(this, appWidgetId));
		
		categoryCheck = (CheckedTextView)findViewById(R.id.Category);
		categoryCheck.setChecked(isCategoryShown(this, appWidgetId));
		
		dateCheck = (CheckedTextView)findViewById(R.id.Date);
		dateCheck.setChecked(isDateShown(this, appWidgetId));
		
		alertCheck = (CheckedTextView)findViewById(R.id.Alert);
		alertCheck.setChecked(isAlertShown(this, appWidgetId));
		
		repetitionCheck = (CheckedTextView)findViewById(R.id.Repetition);
		repetitionCheck.setChecked(isRepetitionShown(this, appWidgetId));
		
		backgroundActionSpinner = (Spinner)findViewById(R.id.BackgroundAction);
		backgroundActionSpinner.setSelection(getTouchActionBackground(this, appWidgetId));
		
		entryActionSpinner = (Spinner)findViewById(R.id.EntryAction);
		entryActionSpinner.setSelection(getTouchActionEntry(this, appWidgetId));
		
		statusActionSpinner = (Spinner)findViewById(R.id.StatusAction);
		if(statusActionSpinner != null)
			statusActionSpinner.setSelection(getTouchActionState(this, appWidgetId));
        
        // When AppConfig.isPro() is false, everything except the task list and theme is disabled
        // and the pro-version page is shown. The disabled views still hold the loaded values, and
        // they are saved as they are.
        if(!AppConfig.isPro()) {
    		AppLog.debug("Deactivating configuration");
    		if(fontSizeSpinner != null)
    			fontSizeSpinner.setEnabled(false);
    		if(showSettingsCheck != null)
    			showSettingsCheck.setEnabled(false);
    		if(showSyncCheck != null)
    			showSyncCheck.setEnabled(false);
    		if(showNewSpeechCheck != null)
    			showNewSpeechCheck.setEnabled(false);
    		if(showNewTextCheck != null)
    			showNewTextCheck.setEnabled(false);
    		priorityCheck.setEnabled(false);
    		statusCheck.setEnabled(false);
    		categoryCheck.setEnabled(false);
    		dateCheck.setEnabled(false);
    		alertCheck.setEnabled(false);
    		repetitionCheck.setEnabled(false);
    		backgroundActionSpinner.setEnabled(false);
    		entryActionSpinner.setEnabled(false);
    		if(statusActionSpinner != null)
    			statusActionSpinner.setEnabled(false);
    		
        	// Not null-checked, so every layout must contain BuyProVersionText whenever
        	// AppConfig.isPro() is false.
        	buyProVersionText.setVisibility(View.VISIBLE);
    		ResourcePageClient.show(this, buyProVersionText, R.raw.limited_buy_pro_version, null);
        }
        
        // Only the neutral and positive buttons are used; the negative one is hidden.
        findViewById(R.id.NegativeButton).setVisibility(View.GONE);
        neutralButton = (Button)findViewById(R.id.NeutralButton);
        neutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
    			finish();
            }
		});
        positiveButton = (Button)findViewById(R.id.PositiveButton);
        positiveButton.setOnClickListener(new View.OnClickListener() {
	            @SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
	            	// Saving comes first because the update calls below read the new values back
	            	// through the static readers of this class.
	            	savePreferences();
	            	final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(TaskWidgetConfiguratorActivity.this);
	            	// The same provider check as in onCreate decides which provider redraws the
	            	// widget.
	            	if(isHcWidget(TaskWidgetConfiguratorActivity.this, appWidgetId))
	            		TaskWidgetHC.updateWidget(TaskWidgetConfiguratorActivity.this, appWidgetManager, appWidgetId);
	            	else
	            		TaskWidget.updateWidget(TaskWidgetConfiguratorActivity.this, null, appWidgetManager, appWidgetId);
	        		// The result must carry the widget id with RESULT_OK for the host to accept
	        		// the configuration.
	        		Intent resultValue = new Intent();
	        		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
	        		setResult(RESULT_OK, resultValue);
	            	finish();
	            }
			});
	}

    /**
     * Returns false when the manager has no provider info for the id (e.g. an unknown id),
     * otherwise true only when the widget's provider class is TaskWidgetHC.
     */
    public static boolean isHcWidget(Context context, int appWidgetId) {
    	final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    	final AppWidgetProviderInfo appWidgetProviderInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
    	if(appWidgetProviderInfo == null)
    		return false;
    	else    		
    		return (TaskWidgetHC.class.getName().equals(appWidgetProviderInfo.provider.getClassName()));
	}
    
	/**
	 * Every value is written under its prefix plus appWidgetId; views absent from the layout are
	 * skipped, so their previously stored values remain. commit writes synchronously, so the
	 * widget update that follows reads the new values.
	 */
	protected final void savePreferences() {
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
    	final SharedPreferences.Editor prefs = settings.edit();
    	
    	// Stores the selected row's _id as given by the cursor adapter, not the spinner position,
    	// so reordering the lists does not change which list a widget shows.
    	prefs.putLong(taskListKey + appWidgetId, taskListSpinner.getAdapter().getItemId(taskListSpinner.getSelectedItemPosition()));
    	
    	prefs.putInt(themeKey + appWidgetId, themeSpinner.getSelectedItemPosition());
		if(fontSizeSpinner != null)
			prefs.putInt(fontSizeKey + appWidgetId, fontSizeSpinner.getSelectedItemPosition());
		if(showSettingsCheck != null)
			prefs.putBoolean(settingsShownKey + appWidgetId, showSettingsCheck.isChecked());
		if(showSyncCheck != null)
			prefs.putBoolean(syncShownKey + appWidgetId, showSyncCheck.isChecked());
		if(showNewSpeechCheck != null)
			prefs.putBoolean(newTaskSpeechShownKey + appWidgetId, showNewSpeechCheck.isChecked());
		if(showNewTextCheck != null)
			prefs.putBoolean(newTaskTextShownKey + appWidgetId, showNewTextCheck.isChecked());
		prefs.putBoolean(priorityShownKey + appWidgetId, priorityCheck.isChecked());
		prefs.putBoolean(statusShownKey + appWidgetId, statusCheck.isChecked());
		prefs.putBoolean(categoryShownKey + appWidgetId, categoryCheck.isChecked());
		prefs.putBoolean(dateShownKey + appWidgetId, dateCheck.isChecked());
		prefs.putBoolean(alertShownKey + appWidgetId, alertCheck.isChecked());
		prefs.putBoolean(repetitionShownKey + appWidgetId, repetitionCheck.isChecked());
		
		prefs.putInt(touchActionBackgroundKey + appWidgetId, backgroundActionSpinner.getSelectedItemPosition());
		prefs.putInt(touchActionTaskEntryKey + appWidgetId, entryActionSpinner.getSelectedItemPosition());
		if(statusActionSpinner != null)
			prefs.putInt(touchActionTaskStateKey + appWidgetId, statusActionSpinner.getSelectedItemPosition());
		
		prefs.commit();
	}

	/**
	 * Stored as a long and narrowed to int; an unset value yields 1000.
	 */
	public static int getTaskListId(Context context, int appWidgetId) {
    	final SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return (int)defaultPrefs.getLong(taskListKey + appWidgetId, 1000);
	}

	/**
	 * Theme index as stored from the spinner position, 0 when unset.
	 */
	private static int readTheme(Context context, int appWidgetId) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(themeKey + appWidgetId, 0);
	}
    /**
     * Only index 0 counts as default; the HC provider uses this to pick light rather than dark
     * background colors.
     */
    public static boolean isDefaultTheme(Context context, int appWidgetId) {
    	return readTheme(context, appWidgetId) == 0;
    }
    /**
     * Indices 0 and 2 are light; e.g. 1 is dark and opaque, 3 is dark and transparent.
     */
    public static boolean isLightTheme(Context context, int appWidgetId) {
    	final int theme = readTheme(context, appWidgetId);
    	return theme == 0 || theme == 2;
    }
    /**
     * Indices 2 and 3 are transparent, 0 and 1 opaque.
     */
    public static boolean isTransparentTheme(Context context, int appWidgetId) {
    	return readTheme(context, appWidgetId) >= 2;
    }
    
	/**
	 * Font size index, 1 when unset, which getFontScale maps to 1.0.
	 */
	private static int readFontSize(Context context, int appWidgetId) {
		final SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return defaultPrefs.getInt(fontSizeKey + appWidgetId, 1);
	}
	/**
	 * Index 0 gives 0.85, 2 gives 1.15, 3 gives 1.3; 1 and any other value give 1.0.
	 */
	public static float getFontScale(Context context, int appWidgetId) {
		float result;
		switch(readFontSize(context, appWidgetId)) {
			case 0: result = 0.85f; break;
			case 2: result = 1.15f; break;
			case 3: result = 1.3f; break;
			default: result = 1f; break;
		}
		return result;
	}

	/**
	 * This and the other show flags below default to true when nothing is stored for the widget.
	 */
	public static boolean isSettingsShown(Context context, int appWidgetId) {
		final SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return defaultPrefs.getBoolean(settingsShownKey + appWidgetId, true);
	}
	/**
	 * The HC provider also uses this for its header visibility, so outside pro the sync option
	 * never keeps the header visible.
	 */
	public static boolean isSyncShown(Context context, int appWidgetId) {
		// The saved value is ignored whenever AppConfig.isPro() is false.
		if(!AppConfig.isPro())
			return false;
		else {
			final SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			return defaultPrefs.getBoolean(syncShownKey + appWidgetId, true);
		}
	}
	public static boolean isNewSpeechShown(Context context, int appWidgetId) {
		final SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return defaultPrefs.getBoolean(newTaskSpeechShownKey + appWidgetId, true);
	}
	public static boolean isNewTextShown(Context context, int appWidgetId) {
		final SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return defaultPrefs.getBoolean(newTaskTextShownKey + appWidgetId, true);
	}
	public static boolean isPriorityShown(Context context, int appWidgetId) {
		final SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return defaultPrefs.getBoolean(priorityShownKey + appWidgetId, true);
	}
	public static boolean isStatusShown(Context context, int appWidgetId) {
		final SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return defaultPrefs.getBoolean(statusShownKey + appWidgetId, true);
	}
	public static boolean isCategoryShown(Context context, int appWidgetId) {
		final SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return defaultPrefs.getBoolean(categoryShownKey + appWidgetId, true);
	}
	public static boolean isDateShown(Context context, int appWidgetId) {
		final SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return defaultPrefs.getBoolean(dateShownKey + appWidgetId, true);
	}
	public static boolean isAlertShown(Context context, int appWidgetId) {
		final SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return defaultPrefs.getBoolean(alertShownKey + appWidgetId, true);
	}
	public static boolean isRepetitionShown(Context context, int appWidgetId) {
		final SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return defaultPrefs.getBoolean(repetitionShownKey + appWidgetId, true);
	}
	
	/**
	 * The touch action readers return spinner positions; background defaults to 0, task entry and
	 * task state to 1.
	 */
	public static int getTouchActionBackground(Context context, int appWidgetId) {
		final SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return defaultPrefs.getInt(touchActionBackgroundKey + appWidgetId, 0);
	}
	public static int getTouchActionEntry(Context context, int appWidgetId) {
		final SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return defaultPrefs.getInt(touchActionTaskEntryKey + appWidgetId, 1);
	}
	public static int getTouchActionState(Context context, int appWidgetId) {
		final SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return defaultPrefs.getInt(touchActionTaskStateKey + appWidgetId, 1);
	}
}
