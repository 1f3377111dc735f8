/*
 * Hands each list-widget request a TaskWidgetRemoteViewsFactory built from the application context
 * and the request intent.
 */
package com.solroria.taskstodo.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class TaskWidgetHCService extends RemoteViewsService {
	@Override
	public RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new TaskWidgetRemoteViewsFactory(this.getApplicationContext(), intent);
	}
}
