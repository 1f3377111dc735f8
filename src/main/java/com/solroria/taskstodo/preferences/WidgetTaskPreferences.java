/*
 * Stores one first-task ID per widget in the default SharedPreferences under "firstTaskForWidget"
 * plus the widget ID, for example "firstTaskForWidget7" for widget 7. Passing null to the setter
 * removes the key, so the getter returns 0 again.
 */
package com.solroria.taskstodo.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class WidgetTaskPreferences
{
	/**
	 * Get the first Task ID shown in a widget
	 *
	 * @return 0 means there is no such value yet
	 */
	public static int getFirstTaskForWidget(final Context ctx, final int widgetId)
	{
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		return prefs.getInt("firstTaskForWidget"+widgetId, 0);
	}

	public static void setFirstTaskForWidget(final Context ctx, final int widgetId, final Integer firstTaskId)
	{
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		final SharedPreferences.Editor editor = prefs.edit();
		if (firstTaskId == null)
		{
			editor.remove("firstTaskForWidget"+widgetId);
		}
		else
		{
			editor.putInt("firstTaskForWidget"+widgetId, firstTaskId.intValue());
		}

		// commit() writes synchronously, and its success result is ignored.
		editor.commit();
	}
}
