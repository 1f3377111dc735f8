/*
 * Configuration screen for the icons-only widget, and also the static store of its per-widget
 * settings. onCreate reads the widget id from the launching intent and fills the spinners and
 * check boxes from the stored values. On confirm, saveSettings writes them back under keys
 * suffixed with the id, and then TaskWidgetIconsOnly.updateWidget redraws the widget. The static
 * getters are what the provider reads on every redraw, and each returns a default when nothing has
 * been saved. For lockscreen widgets the screen shows over the keyguard and closes when the
 * display turns off.
 */
package com.solroria.taskstodo.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.Spinner;

import com.solroria.taskstodo.R;
import com.solroria.util.AppConfig;
import com.solroria.util.AppLog;
import com.solroria.util.SdkVersion;
import com.solroria.webview.ResourcePageClient;

public class TaskWidgetIconsOnlyConfiguratorActivity extends Activity {

    /**
     * Key prefixes with the widget id appended, so "add_task_widget_theme" for widget 42 is stored
     * as "add_task_widget_theme42" and widgets never share a value.
     */
    private static String keyOrientation = "add_task_widget_orientation";
    private static String keyTheme = "add_task_widget_theme";
    private static String keyHoloLines = "add_task_widget_holoLines";
    private static String keySettingsShown = "add_task_widget_settingsShown";
    private static String keySyncShown = "add_task_widget_syncShown";
    private static String keyNewSpeechShown = "add_task_widget_newTaskSpeechShown";
    private static String keyNewTextShown = "add_task_widget_newTaskTextShown";

    /**
     * Stays INVALID_APPWIDGET_ID when the launching intent carries no id, in which case onCreate
     * finishes at once.
     */
    protected int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    private WebView webView = null;
    private Spinner orientationSpinner = null;
    private Spinner themeSpinner = null;
    private CheckedTextView holoLinesCheck = null;
    protected CheckedTextView settingsCheck = null;
    protected CheckedTextView syncCheck = null;
    protected CheckedTextView newSpeechCheck = null;
    protected CheckedTextView newTextCheck = null;
    private Button neutralButton = null;
    protected Button positiveButton = null;

    /**
     * Registered only for keyguard widgets; onCreate and onDestroy test the same condition so
     * registration and unregistration pair up.
     */
    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the registration condition in onCreate, because unregistering a receiver that
        // was never registered throws IllegalArgumentException.
        if (WidgetUtil.isKeyguardWidget(this, widgetId)) {
            unregisterReceiver(screenOffReceiver);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            AppLog.error("Invalid app widget id");
            // super.onCreate must still run before finishing or Android raises
            // SuperNotCalledException; the result stays at its default, RESULT_CANCELED.
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        if (WidgetUtil.isKeyguardWidget(this, widgetId)) {
            AppLog.debug("Lockscreen");
            // Show the window on top of the lock screen
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

            // Listen to SCREEN_OFF to finish the activity
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(screenOffReceiver, intentFilter);
        }

        super.onCreate(savedInstanceState);
        // Reporting a cancel up front means that leaving by back or by the neutral button tells
        // the widget host the configuration was abandoned; only the positive button replaces it
        // with RESULT_OK.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.task_widget_icons_only_configuration);

        webView = (WebView) findViewById(R.id.BuyProVersionText);
        orientationSpinner = (Spinner) findViewById(R.id.Orientation);
        // Spinner positions are stored as they are, so the order of the layout's entries defines
        // the values: position 0 counts as vertical.
        orientationSpinner.setSelection(getOrientation(this, widgetId));
        themeSpinner = (Spinner) findViewById(R.id.Theme);
        // Below Froyo the theme spinner takes its entries from Widget_Theme_Entries; the adapter
        // is set before setSelection so that the stored index applies to this list.
        if (!SdkVersion.isAtLeastFroyo()) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(
                R.array.Widget_Theme_Entries));
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            themeSpinner.setAdapter(adapter);
        }
        // Theme positions: 0 is the light layout and background, 1 the dark layout and background,
        // 2 the light layout on transparent, and 3 the dark layout on transparent.
        themeSpinner.setSelection(getTheme(this, widgetId));

        holoLinesCheck = (CheckedTextView) findViewById(R.id.Widget_Show_HoloLines);
        holoLinesCheck.setChecked(areHoloLinesShown(this, widgetId));
        settingsCheck = (CheckedTextView) findViewById(R.id.Widget_Show_Settings);
        settingsCheck.setChecked(isSettingsShown(this, widgetId));
        syncCheck = (CheckedTextView) findViewById(R.id.Widget_Show_Sync);
        syncCheck.setChecked(isSyncShown(this, widgetId));
        newSpeechCheck = (CheckedTextView) findViewById(R.id.Widget_Show_New_Speech);
        newSpeechCheck.setChecked(isNewSpeechShown(this, widgetId));
        newTextCheck = (CheckedTextView) findViewById(R.id.Widget_Show_New_Text);
        newTextCheck.setChecked(isNewTextShown(this, widgetId));

        if (WidgetUtil.isKeyguardWidget(this, widgetId)) {
            // Lockscreen widgets ignore orientation, so the spinner is hidden, but its current
            // selection is still saved.
            orientationSpinner.setVisibility(View.GONE);
        }

        // When AppConfig.isPro() is false the sync option is disabled, and isSyncShown ignores
        // the stored value.
        if (!AppConfig.isPro()) {
            AppLog.debug("Deactivating configuration");

            syncCheck.setEnabled(false);

            // Show the buy pro version hint
            webView.setVisibility(View.VISIBLE);
            ResourcePageClient.show(TaskWidgetIconsOnlyConfiguratorActivity.this, webView, R.raw.limited_buy_pro_version, null);
        }

        // Only the neutral button (close) and the positive button (save) are used.
        final View negativeButton = findViewById(R.id.NegativeButton);
        negativeButton.setVisibility(View.GONE);

        neutralButton = (Button) findViewById(R.id.NeutralButton);
        neutralButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                finish();
            }
        });
        positiveButton = (Button) findViewById(R.id.PositiveButton);
        positiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                // Settings are written before updateWidget because that method reads every value
                // back from preferences.
                saveSettings();

                // Updating current widget
                final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(TaskWidgetIconsOnlyConfiguratorActivity.this);
                TaskWidgetIconsOnly.updateWidget(TaskWidgetIconsOnlyConfiguratorActivity.this, appWidgetManager, widgetId);

                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                // The widget id in the result tells the host which widget the configuration
                // belongs to.
                setResult(RESULT_OK, resultValue);
                finish();
            }
        });

        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Enabled only while at least one of the four buttons is checked, so a widget
                // cannot be saved with no buttons; the holo lines option does not count.
                positiveButton.setEnabled(settingsCheck.isChecked() || syncCheck.isChecked() || newSpeechCheck.isChecked()
                    || newTextCheck.isChecked());
            }
        };

        settingsCheck.setOnClickListener(listener);
        syncCheck.setOnClickListener(listener);
        newSpeechCheck.setOnClickListener(listener);
        newTextCheck.setOnClickListener(listener);

        // Sets the initial enabled state from the loaded values; the listener ignores its view
        // argument, so null is acceptable.
        listener.onClick(null);

    }

    /**
     * Uses commit rather than apply, so the values are written synchronously and visible to
     * updateWidget right afterwards.
     */
    protected final void saveSettings() {
        // Saving currents settings to preferences
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(this).edit();
        prefs.putInt(keyOrientation + widgetId, orientationSpinner.getSelectedItemPosition());
        prefs.putInt(keyTheme + widgetId, themeSpinner.getSelectedItemPosition());
        prefs.putBoolean(keyHoloLines + widgetId, holoLinesCheck.isChecked());
        prefs.putBoolean(keySettingsShown + widgetId, settingsCheck.isChecked());
        prefs.putBoolean(keySyncShown + widgetId, syncCheck.isChecked());
        prefs.putBoolean(keyNewSpeechShown + widgetId, newSpeechCheck.isChecked());
        prefs.putBoolean(keyNewTextShown + widgetId, newTextCheck.isChecked());
        prefs.commit();
    }

    private static int getOrientation(Context context, int widgetID) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(keyOrientation + widgetID, 0);
    }

    public static boolean isVertical(Context context, int widgetID) {
        // The orientation default is 0, so a widget with no saved settings is vertical.
        return getOrientation(context, widgetID) == 0;
    }

    private static int getTheme(Context context, int widgetID) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(keyTheme + widgetID, 0);
    }

    public static boolean isLightBackground(Context context, int widgetID) {
        // Only theme 0 uses the light background; for themes 2 and above updateWidget uses
        // transparent instead and never asks this.
        return getTheme(context, widgetID) == 0;
    }

    public static boolean isLightLayout(Context context, int widgetID) {
        final int theme = getTheme(context, widgetID);
        // A light layout for 0 and 2, so any value other than those, including anything above 3,
        // gives the dark layout.
        return theme == 0 || theme == 2;
    }

    public static boolean isTransparent(Context context, int widgetID) {
        // Themes 2 and up are transparent; updateWidget then drops the background and every
        // separator line.
        return getTheme(context, widgetID) >= 2;
    }

    public static boolean areHoloLinesShown(Context context, int widgetID) {
        // Boolean options default to true, so a new widget shows all its buttons and lines.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(keyHoloLines + widgetID, true);
    }

    public static boolean isSettingsShown(Context context, int widgetID) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(keySettingsShown + widgetID, true);
    }

    public static boolean isSyncShown(Context context, int widgetID) {
        if (!AppConfig.isPro()) {
            return false;
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(keySyncShown + widgetID, true);
    }
    
    public static boolean isNewSpeechShown(Context context, int widgetID) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(keyNewSpeechShown + widgetID, true);
    }
    
    public static boolean isNewTextShown(Context context, int widgetID) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(keyNewTextShown + widgetID, true);
    }
}
