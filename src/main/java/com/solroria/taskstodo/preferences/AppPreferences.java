/*
 * Static accessors that read the app's appearance settings from the default SharedPreferences on
 * every call, with nothing cached. List settings are stored as strings and parsed to ints, falling
 * back to a default held in a string resource when the key is missing or not numeric.
 * getFontScale, getFirstDayOfWeek and isSplitPaneEnabled turn those stored codes into usable
 * values, and AppearanceSummaryUpdater reads the same getters to build its summaries. Of all the
 * getters, only getSplitPaneMode writes, persisting its default the first time it falls back.
 */
package com.solroria.taskstodo.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.solroria.taskstodo.R;
import com.solroria.util.DisplayUtils;

import java.util.Calendar;

public final class AppPreferences
{
	/**
	 * Package-private. AppearanceSummaryUpdater also uses the returned code directly as an index
	 * into FontSize_Entries, so each code must equal its entry's position.
	 */
	static int getFontSize(final Context ctx)
	{
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		if (prefs.contains("fontSize"))
		{
			try
			{
				// The placeholder default is only reached when contains() was true, so a present
				// but non-numeric value lands in the catch and falls back to the resource default.
				return Integer.parseInt(prefs.getString("fontSize", "throw exception"));
			}
			catch (final NumberFormatException nfe)
			{
				// Fall through
			}
		}
		return Integer.parseInt(ctx.getString(R.string.FontSize_Default));
	}

	public static float getFontScale(final Context ctx)
	{
		float scale = 1f;
		// Codes 0 to 3 scale text from 0.85 to 1.3. For example, code 2 gives 1.15, and any other
		// code keeps 1.
		switch (getFontSize(ctx))
		{
			case 0:
				scale = 0.85f;
				break;

			case 1:
				scale = 1f;
				break;

			case 2:
				scale = 1.15f;
				break;

			case 3:
				scale = 1.3f;
				break;

			default:
				break;
		}
		return scale;
	}

	public static int getFirstDayOfWeek(final Context ctx)
	{
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);

		int value;
		try
		{
			// An absent key reads as "0" and so takes the locale default below. A stored "3"
			// becomes Calendar.SUNDAY.
			value = Integer.parseInt(pref.getString("firstDayOfWeek", "0"));
		}
		catch (final NumberFormatException nfe)
		{
			// If the value is not a valid number, simply use the default value
			value = 8;
		}
		// Map the stored entry index to a Calendar weekday
		switch (value)
		{
			case 1:
				value = Calendar.MONDAY;
				break;
			case 2:
				value = Calendar.SATURDAY;
				break;
			case 3:
				value = Calendar.SUNDAY;
				break;
			case 4:
				value = Calendar.TUESDAY;
				break;
			case 5:
				value = Calendar.WEDNESDAY;
				break;
			case 6:
				value = Calendar.THURSDAY;
				break;
			case 7:
				value = Calendar.FRIDAY;
				break;

			default: // This case is for "0"
			// Use the standard value of the running environment's
			// locale.
			{
				// Code 0, any code outside 1 to 7, and the unparseable case mapped to 8 all arrive
				// here.
				value = Calendar.getInstance().getFirstDayOfWeek();
			}
		}
		return value;
	}

	public static boolean isVoiceRecognition(final Context ctx)
	{
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("voiceRecognition", true);
	}

	public static int getSplitPaneMode(final Context ctx)
	{
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		if (prefs.contains("splitPaneMode"))
		{
			try
			{
				// Same contains-then-parse pattern as getFontSize: a non-numeric stored value
				// falls through to the default below.
				return Integer.parseInt(prefs.getString("splitPaneMode", "throw exception"));
			}
			catch (final NumberFormatException nfe)
			{
				// Fall through
			}
		}
		final int prefValue = Integer.parseInt(ctx.getString(R.string.SplitPaneMode_Default));
		// Persist the default value for later reference
		final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
		editor.putString("splitPaneMode", "" + prefValue);
		editor.commit();

		return prefValue;
	}

	public static boolean isSplitPaneEnabled(final Context ctx)
	{
		boolean useSplitPane = false;
		// Mode 1 depends on the current orientation via DisplayUtils.isLandscape, so the result
		// can change between calls. Modes outside 0 to 2 disable the split pane.
		switch (getSplitPaneMode(ctx))
		{
			case 0: // Never
				useSplitPane = false;
				break;

			case 1: // Always (in landscape)
				useSplitPane = DisplayUtils.isLandscape(ctx);
				break;

			case 2: // Always (in portrait and landscape)
				useSplitPane = true;
				break;

			default:
				break;
		}
		return useSplitPane;
	}

	public static boolean isSplitPaneFullscreenIfMasterOnly(final Context ctx)
	{
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("splitPaneFullscreenIfMasterOnly", false);
	}

	public static boolean isShowHeader(final Context ctx)
	{
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("showHeader", true);
	}

	public static int getWidthOfPrioLine(final Context ctx)
	{
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		if (prefs.contains("widthOfPrioLine"))
		{
			try
			{
				// Unlike getSplitPaneMode, the resource default used below is not written back, so
				// every call without a valid stored value reads the resource again.
				return Integer.parseInt(prefs.getString("widthOfPrioLine", "throw exception"));
			}
			catch (final NumberFormatException nfe)
			{
				// Fall through
			}
		}
		return Integer.parseInt(ctx.getString(R.string.WidthOfPrioLine_Default));
	}

	public static boolean isShowStatusIcon(final Context ctx)
	{
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("showStatusIcon", true);
	}

	public static boolean isWrapTitle(final Context ctx)
	{
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("wrapTitle", false);
	}

	public static boolean isShowDueTodayBold(final Context ctx)
	{
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("showDueTodayBold", true);
	}

	public static boolean isShowOverdueRed(final Context ctx)
	{
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("showOverdueRed", false);
	}

	public static boolean isShowAlarmSpec(final Context ctx)
	{
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("showAlarmSpec", true);
	}

	public static boolean isShowRepetitionSpec(final Context ctx)
	{
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("showRepetitionSpec", true);
	}

	/**
	 * Integer.MAX_VALUE is the "No Limit" marker that AppearanceSummaryUpdater tests for. A
	 * stored number equal to it reads the same way.
	 */
	public static int getNoteLinesInTaskList(final Context ctx)
	{
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		int value;
		try
		{
			// A missing key yields the non-numeric default, so unset and "No Limit" both come back
			// as Integer.MAX_VALUE, while a stored "3" gives 3.
			value = Integer.parseInt(prefs.getString("noteLinesInTaskList", "No Limit"));
		}
		catch (final NumberFormatException nfe)
		{
			// "No Limit" or any other non-number means no limit (Integer.MAX_VALUE)
			value = Integer.MAX_VALUE;
		}

		return value;
	}

	public static boolean isCollapsedNotesExpandable(final Context ctx)
	{
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("collapsedNotesExpandable", true);
	}
}
