/*
 * Static getters for the values applied to a new task by default. Each getter accepts a null
 * context and substitutes App.getContext(), then returns a fixed fallback if that is null too.
 * Priority and task state are stored as int ordinals read with getInt. Due date, due time and
 * alert time are stored as strings and parsed, and an unparseable or missing value means there is
 * no default (null). The default category comes from TaskDatabase rather than from the
 * preferences.
 */
package com.solroria.taskstodo.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.solroria.taskstodo.App;
import com.solroria.taskstodo.db.Category;
import com.solroria.taskstodo.db.CategoryCursor;
import com.solroria.taskstodo.db.Priority;
import com.solroria.taskstodo.db.TaskDatabase;
import com.solroria.taskstodo.db.TaskState;
import com.solroria.util.IoUtils;

import java.util.Date;

public final class DefaultTaskPreferences
{
	/**
	 * @param context
	 * @return the default category or null if there is none
	 */
	public static Category getDefaultCategory(Context context)
	{
		if (context == null)
		{
			context = App.getContext();
		}
		Category defaultCategory = null;
		if (context != null)
		{
			// The database and cursor are opened per call and both closed in finally, even if
			// first() throws. When the cursor holds several rows, only the first is returned.
			final TaskDatabase db = TaskDatabase.getInstance(context);
			final CategoryCursor categories = db.getDefaultCategories();
			try
			{
				if (!categories.isEmpty())
				{
					defaultCategory = categories.first();
				}
			}
			finally
			{
				IoUtils.closeQuietly(categories);
				IoUtils.closeQuietly(db);
			}
		}
		return defaultCategory;
	}

	public static int getDefaultPriority(Context context)
	{
		if (context == null)
		{
			context = App.getContext();
		}
		// An absent key, or no context at all, yields Priority.VERY_HIGH's ordinal.
		return context == null ? Priority.VERY_HIGH.ordinal() : PreferenceManager.getDefaultSharedPreferences(context).getInt("defaultPriority", Priority.VERY_HIGH.ordinal());
	}

	/**
	 * @return TaskState.ordinal
	 */
	public static int getDefaultTaskstate(Context context)
	{
		if (context == null)
		{
			context = App.getContext();
		}
		return context == null ? TaskState.TODO.ordinal() : PreferenceManager.getDefaultSharedPreferences(context).getInt("defaultTaskstate", TaskState.TODO.ordinal());
	}

	/**
	 * @param context
	 * @return default due date in days after creation time
	 */
	public static Integer getDefaultDueDate(Context context)
	{
		if (context == null)
		{
			context = App.getContext();
		}
		if (context == null)
		{
			return null;
		}

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Integer value = null;
		try
		{
			// The missing-key default is not a number, so an unset value ends in the catch as
			// null. A stored "3" gives 3 days.
			value = Integer.valueOf(prefs.getString("defaultDueDate", "No due date"));
		}
		catch (final NumberFormatException nfe)
		{
			// If the value is not a valid number, simply use the default value
			value = null;
		}
		return value;
	}

	public static Date getDefaultDueTime(Context context)
	{
		if (context == null)
		{
			context = App.getContext();
		}
		Date defaultDueTime = null;
		if (context != null)
		{
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			if (prefs.contains("defaultDueTime"))
			{
				try
				{
					// The stored string is a millisecond count passed to Date; for example, "0"
					// gives the epoch instant. A non-numeric value leaves the result null.
					defaultDueTime = new Date(Long.parseLong(prefs.getString("defaultDueTime", null)));
				}
				catch (final NumberFormatException nfe)
				{
					// Fall through
				}
			}
		}
		return defaultDueTime;
	}

	public static String getDefaultRepetition(Context context)
	{
		if (context == null)
		{
			context = App.getContext();
		}
		String repetitionRuleText = null;
		if (context != null)
		{
			// The rule text is returned unparsed, and DefaultTaskSummaryUpdater hands it to
			// RepetitionFactory.create.
			repetitionRuleText = PreferenceManager.getDefaultSharedPreferences(context).getString("defaultRepetition", null);
		}
		return repetitionRuleText;
	}

	/**
	 * @param context
	 * @return default relative alert time or null if there is none
	 */
	public static Integer getDefaultRelativeAlertTime(Context context)
	{
		if (context == null)
		{
			context = App.getContext();
		}
		Integer defaultRelativeAlertTime = null;
		if (context != null)
		{
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			try
			{
				// Same pattern as getDefaultDueDate: the non-numeric missing-key default leaves
				// the result null.
				defaultRelativeAlertTime = Integer.valueOf(prefs.getString("defaultRelativeAlertTime", "No alert time"));
			}
			catch (final NumberFormatException nfe)
			{
				// Fall through
			}
		}
		return defaultRelativeAlertTime;
	}

	/**
	 * @return the TaskState ordinal a task row shows when its task has no stored state
	 */
	public static int getTaskStateMode(final Context context)
	{
		// Reads the same "defaultTaskstate" key, so both getters always agree.
		return getDefaultTaskstate(context);
	}
}
