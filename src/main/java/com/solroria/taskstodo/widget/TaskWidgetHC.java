/*
 * Draws the list-style task widget. updateWidget picks a light or dark layout from the stored
 * theme and binds the list to TaskWidgetHCService through an intent unique to the widget and the
 * call. It sets the header buttons' visibility and click intents from the per-widget settings read
 * through TaskWidgetConfiguratorActivity, pushes the views, and then asks the list to reload.
 * onUpdate runs it for each given id, and onReceive redraws every instance of this provider after
 * relevant data updates, display-setting changes or account changes.
 */
package com.solroria.taskstodo.widget;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.solroria.taskstodo.AppSyncNotifier;
import com.solroria.taskstodo.R;
import com.solroria.taskstodo.sync.SyncModule;
import com.solroria.util.SdkVersion;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TaskWidgetHC extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    	// Each id is redrawn independently with its own stored settings.
    	for(int appWidgetId : appWidgetIds)     		
    		updateWidget(context, appWidgetManager, appWidgetId);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
    
    public static void updateWidget(Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {
		// Themes 0 and 2 use the light layout, 1 and 3 the dark one.
		final RemoteViews widgetView = new RemoteViews(
				context.getPackageName(), 
				TaskWidgetConfiguratorActivity.isLightTheme(context, appWidgetId) ? R.layout.task_widget_hc_light : R.layout.task_widget_hc_dark);
		// set up the intent that starts the TaskWidgetHCService, which will
        // provide the views for this collection.
		final Intent serviceIntent = new Intent(context, TaskWidgetHCService.class);
        // Add the app widget ID to the intent extras.
		serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        
        // ensure that intent.filterEquals() does not return true with different widgets
        serviceIntent.putExtra("MakeIntentUnique", System.currentTimeMillis());
        // Intent.filterEquals ignores extras but compares data, so folding the whole intent,
        // extras included, into the data URI makes each widget and each call distinct and keeps
        // the host from reusing another widget's factory.
        serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
        
		widgetView.setRemoteAdapter(appWidgetId, R.id.TaskList, serviceIntent);
		
		// The empty view is shown by the host while the list has no entries.
		widgetView.setEmptyView(R.id.TaskList, R.id.empty_view);
		
		// clicks on the header and center touch areas
		PendingIntent mainIntent = WidgetActionReceiver.getMainPendingIntent(context, appWidgetId);
		// When no main intent is returned, the header and center areas get no click handler.
		if(mainIntent != null) {
			widgetView.setOnClickPendingIntent(R.id.headerTouchArea, mainIntent);
			widgetView.setOnClickPendingIntent(R.id.centerTouchArea, mainIntent);
		}
		
		// The header is shown if any of its four buttons is enabled in the settings; sync counts
		// even when there are no sync types, in which case the header appears while the sync
		// button is hidden.
		final boolean showHeader = 
			TaskWidgetConfiguratorActivity.isSettingsShown(context, appWidgetId)
			|| TaskWidgetConfiguratorActivity.isSyncShown(context, appWidgetId)
			|| TaskWidgetConfiguratorActivity.isNewSpeechShown(context, appWidgetId)
			|| TaskWidgetConfiguratorActivity.isNewTextShown(context, appWidgetId);
		// The sync button needs both configured sync types and the sync setting, which is itself
		// always false outside pro.
		final boolean showSyncButton = SyncModule.getInstance().hasSyncTypes(context) && TaskWidgetConfiguratorActivity.isSyncShown(context, appWidgetId);
		
		widgetView.setViewVisibility(R.id.header, showHeader ? View.VISIBLE : View.GONE);
		widgetView.setViewVisibility(R.id.WidgetConfigurationButton, TaskWidgetConfiguratorActivity.isSettingsShown(context, appWidgetId) ? View.VISIBLE : View.GONE);
		widgetView.setViewVisibility(R.id.SyncButton, showSyncButton ? View.VISIBLE : View.GONE);
		widgetView.setViewVisibility(R.id.NewSpeechButton, TaskWidgetConfiguratorActivity.isNewSpeechShown(context, appWidgetId) ? View.VISIBLE : View.GONE);
		widgetView.setViewVisibility(R.id.NewTextButton, TaskWidgetConfiguratorActivity.isNewTextShown(context, appWidgetId) ? View.VISIBLE : View.GONE);
		
		widgetView.setOnClickPendingIntent(R.id.WidgetConfigurationButton, WidgetActionReceiver.getConfigPendingIntent(context, TaskWidgetConfiguratorActivity.class, appWidgetId));
		widgetView.setOnClickPendingIntent(R.id.SyncButton, WidgetActionReceiver.getSyncPendingIntent(context, appWidgetId));
		widgetView.setOnClickPendingIntent(R.id.NewSpeechButton, WidgetActionReceiver.getNewSpeechPendingIntent(context, appWidgetId));
		widgetView.setOnClickPendingIntent(R.id.NewTextButton, WidgetActionReceiver.getNewTextPendingIntent(context, appWidgetId));
		
		// Below Froyo the layout's own backgrounds are kept. Transparent themes (2 and 3) get
		// transparent backgrounds; otherwise theme 0 gets the light colors and theme 1 the dark
		// ones.
		if(SdkVersion.isAtLeastFroyo()) {
    		boolean isTransparent = TaskWidgetConfiguratorActivity.isTransparentTheme(context, appWidgetId);
        	widgetView.setInt(
					R.id.header,
        			"setBackgroundResource",
        			isTransparent ? android.R.color.transparent : TaskWidgetConfiguratorActivity.isDefaultTheme(context, appWidgetId) ? R.color.widgetHeaderBackgroundLight : R.color.widgetHeaderBackgroundDark
        			);
        	widgetView.setInt(
					R.id.TaskList,
        			"setBackgroundResource",
        			isTransparent ? android.R.color.transparent : TaskWidgetConfiguratorActivity.isDefaultTheme(context, appWidgetId) ? R.color.widgetBackgroundLight : R.color.widgetBackgroundDark
        			);
        	// Same choice as the two calls above with the condition inverted, so the empty view
        	// matches the list background.
        	widgetView.setInt(
					R.id.empty_view,
        			"setBackgroundResource",
        			!isTransparent ? (TaskWidgetConfiguratorActivity.isDefaultTheme(context, appWidgetId) ? R.color.widgetBackgroundLight : R.color.widgetBackgroundDark) : android.R.color.transparent
        			);
		}
        
        // template for the clicks on the list entries
    	widgetView.setPendingIntentTemplate(
    			R.id.TaskList,
    	        WidgetActionReceiver.getListItemTemplatePendingIntent(context, appWidgetId)
    	        );
        
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, widgetView);
		// invalidates already created remoteViewsFactory
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.TaskList);
    }
	
    @Override
	public void onReceive(Context context, Intent intent) {
		// With a null context nothing runs, not even the base class dispatch.
		if(context != null) {
			if(AppSyncNotifier.ACTION_DATA_UPDATED.equals(intent.getAction())) {
				// Data updates redraw widgets only when the broadcast is marked as relevant to
				// them.
				if(AppSyncNotifier.isWidgetRelevant(intent)) {
					final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
					final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, TaskWidgetHC.class));
					for(int widgetId : appWidgetIds) {
						updateWidget(context, appWidgetManager, widgetId);
					}
				}
			}
			// Either display-setting broadcast redraws every instance of this provider through
			// onUpdate.
			if("com.solroria.taskstodo.ShowDueTodayBoldChanged".equals(intent.getAction())
					|| "com.solroria.taskstodo.ShowOverdueRedChanged".equals(intent.getAction())) {
				final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				this.onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context, TaskWidgetHC.class)));
			}
			if("com.solroria.taskstodo.ACCOUNTS_CHANGED".equals(intent.getAction())) {
				final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				this.onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context, TaskWidgetHC.class)));
			}

	        // The base class turns the standard widget broadcasts, such as updates, into calls
	        // like onUpdate.
	        super.onReceive(context, intent);
		}
	}
}
