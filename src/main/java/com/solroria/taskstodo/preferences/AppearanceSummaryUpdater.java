/*
 * Keeps the appearance settings screen's summary lines in step with the stored values. The
 * constructor looks up each Preference by key once and keeps the references in fields.
 * updateSummaries then reads the current values through AppPreferences, writes text into those
 * fields and toggles which dependent options are enabled. It must be given a screen holding these
 * keys, because only the font size reference is null-checked. A missing one throws inside
 * updateSummaries, where every exception is logged rather than rethrown.
 */
package com.solroria.taskstodo.preferences;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.solroria.taskstodo.R;
import com.solroria.util.AppLog;
import com.solroria.util.ObjectUtils;
import com.solroria.util.SdkVersion;

import java.text.DateFormatSymbols;
import java.text.MessageFormat;

public final class AppearanceSummaryUpdater implements SummaryUpdater
{
	/**
	 * All relevant Preference objects
	 */
	private final Preference fontSizePref;
	private final Preference firstDayOfWeekPref;
	private final Preference voiceRecognitionPref;
	private final Preference splitPaneModePref;
	private final Preference splitPaneFullscreenPref;
	private final Preference showHeaderPref;
	private final Preference widthOfPrioLinePref;
	private final Preference showStatusIconPref;
	private final Preference wrapTitlePref;
	private final Preference showDueTodayBoldPref;
	private final Preference showOverdueRedPref;
	private final Preference showAlarmSpecPref;
	private final Preference showRepetitionSpecPref;
	private final Preference noteLinesPref;
	private final Preference collapsedNotesExpandablePref;

	/**
	 * Constructor
	 *
	 * @param preferenceScreen
	 *            for extracting the relevant Preference objects
	 */
	public AppearanceSummaryUpdater(final PreferenceScreen preferenceScreen)
	{
		// findPreference returns null for a key not on this screen, and the fields keep whatever
		// it returns.
		this.fontSizePref = preferenceScreen.findPreference("fontSize");
		this.firstDayOfWeekPref = preferenceScreen.findPreference("firstDayOfWeek");
		this.voiceRecognitionPref = preferenceScreen.findPreference("voiceRecognition");
		this.splitPaneModePref = preferenceScreen.findPreference("splitPaneMode");
		this.splitPaneFullscreenPref = preferenceScreen.findPreference("splitPaneFullscreenIfMasterOnly");
		this.showHeaderPref = preferenceScreen.findPreference("showHeader");
		this.widthOfPrioLinePref = preferenceScreen.findPreference("widthOfPrioLine");
		this.showStatusIconPref = preferenceScreen.findPreference("showStatusIcon");
		this.wrapTitlePref = preferenceScreen.findPreference("wrapTitle");
		this.showDueTodayBoldPref = preferenceScreen.findPreference("showDueTodayBold");
		this.showOverdueRedPref = preferenceScreen.findPreference("showOverdueRed");
		this.showAlarmSpecPref = preferenceScreen.findPreference("showAlarmSpec");
		this.showRepetitionSpecPref = preferenceScreen.findPreference("showRepetitionSpec");
		this.noteLinesPref = preferenceScreen.findPreference("noteLinesInTaskList");
		this.collapsedNotesExpandablePref = preferenceScreen.findPreference("collapsedNotesExpandable");

		// Remove the font size preference depending on the platform version
		if (SdkVersion.isAtLeastIceCreamSandwich())
		{
			// On Ice Cream Sandwich and later, the font size entry is taken off the
			// "appearanceGeneral" category when that is a PreferenceCategory. The field still
			// holds the removed object, so updateSummaries keeps setting its summary.
			final Preference appearanceGeneralPref = preferenceScreen.findPreference("appearanceGeneral");
			if (appearanceGeneralPref instanceof PreferenceCategory && this.fontSizePref != null)
			{
				((PreferenceCategory)appearanceGeneralPref).removePreference(this.fontSizePref);
			}
		}
	}

	// Update the preference summaries to reflect the selected entries.
	@Override
	public void updateSummaries(final Context context)
	{
		try
		{
			// A null context leaves every summary untouched.
			if (context != null)
			{
				if (this.fontSizePref != null)
				{
					// The stored font size code is used directly as the array index; for example,
					// code 2 selects FontSize_Entries[2].
					this.fontSizePref.setSummary(MessageFormat.format(context.getString(R.string.FontSize_Summary),
							context.getResources().getStringArray(R.array.FontSize_Entries)[AppPreferences.getFontSize(context)]));
				}

				// DateFormatSymbols.getWeekdays() is indexed by the Calendar day constants, with
				// slot 0 empty, so the value from getFirstDayOfWeek picks the weekday name in the
				// default locale.
				this.firstDayOfWeekPref.setSummary(MessageFormat.format(context.getString(R.string.FirstDayOfWeek_Summary), new DateFormatSymbols().getWeekdays()[AppPreferences
						.getFirstDayOfWeek(context)]));
				this.voiceRecognitionPref.setSummary(context.getText(AppPreferences.isVoiceRecognition(context) ? R.string.VoiceRecognition_Summary_Active : R.string.VoiceRecognition_Summary_Inactive));
				// This first getSplitPaneMode call may persist the resource default, so the call
				// in the switch below reads the stored value.
				this.splitPaneModePref.setSummary(MessageFormat.format(context.getString(R.string.SplitPaneMode_Summary),
						context.getResources().getStringArray(R.array.SplitPaneMode_Entries)[AppPreferences.getSplitPaneMode(context)]));

				// Mode 0 disables the fullscreen option. Any other code, including unknown ones,
				// enables it.
				switch (AppPreferences.getSplitPaneMode(context))
				{
					case 0: // Never
						this.splitPaneFullscreenPref.setEnabled(false);
						break;

					default:
						this.splitPaneFullscreenPref.setEnabled(true);
						break;
				}
				this.splitPaneFullscreenPref.setSummary(context.getText(AppPreferences.isSplitPaneFullscreenIfMasterOnly(context)
						? R.string.SplitPaneFullscreenIfMasterOnly_Summary_Active
						: R.string.SplitPaneFullscreenIfMasterOnly_Summary_Inactive));

				this.showHeaderPref.setSummary(context.getText(AppPreferences.isShowHeader(context) ? R.string.ShowHeader_Summary_Active : R.string.ShowHeader_Summary_Inactive));

				// The width is turned back into a string and looked up in WidthOfPrioLine_Values
				// to find the position of its label. For example, width 4 becomes "4", and if "4"
				// sits at index 1 the summary shows WidthOfPrioLine_Entries[1]. A width missing
				// from the values gives -1, the array access throws, and the catch below logs it.
				this.widthOfPrioLinePref.setSummary(MessageFormat.format(context.getString(R.string.WidthOfPrioLine_Summary), context.getResources().getStringArray(
						R.array.WidthOfPrioLine_Entries)[indexOf(
						context.getResources().getStringArray(R.array.WidthOfPrioLine_Values), "" + AppPreferences.getWidthOfPrioLine(context))]));

				this.showStatusIconPref.setSummary(context.getText(AppPreferences.isShowStatusIcon(context) ? R.string.ShowStatusIcon_Summary_Active : R.string.ShowStatusIcon_Summary_Inactive));
				this.wrapTitlePref.setSummary(context.getText(AppPreferences.isWrapTitle(context) ? R.string.WrapTitle_Summary_Active : R.string.WrapTitle_Summary_Inactive));
				this.showDueTodayBoldPref.setSummary(context.getText(AppPreferences.isShowDueTodayBold(context) ? R.string.ShowDueTodayBold_Summary_Active : R.string.ShowDueTodayBold_Summary_Inactive));
				this.showOverdueRedPref.setSummary(context.getText(AppPreferences.isShowOverdueRed(context) ? R.string.ShowOverdueRed_Summary_Active : R.string.ShowOverdueRed_Summary_Inactive));
				this.showAlarmSpecPref.setSummary(context.getText(AppPreferences.isShowAlarmSpec(context) ? R.string.ShowAlarmSpec_Summary_Active : R.string.ShowAlarmSpec_Summary_Inactive));
				this.showRepetitionSpecPref
						.setSummary(context.getText(AppPreferences.isShowRepetitionSpec(context) ? R.string.ShowRepetitionSpec_Summary_Active : R.string.ShowRepetitionSpec_Summary_Inactive));

				// The collapsed-notes option is enabled only when a finite line count is set. The
				// no-limit case shows a fixed text instead of a number.
				final int value = AppPreferences.getNoteLinesInTaskList(context);
				if (Integer.MAX_VALUE == value)
				{
					// This is "No Limit"
					this.noteLinesPref.setSummary(context.getString(R.string.NoteLinesInTaskList_Summary_NoLimit));
					this.collapsedNotesExpandablePref.setEnabled(false);
				}
				else
				{
					// MessageFormat formats the int with the default locale's digit grouping, so a
					// count of 1000 may show as 1,000.
					this.noteLinesPref.setSummary(MessageFormat.format(context.getString(R.string.NoteLinesInTaskList_Summary), value));
					this.collapsedNotesExpandablePref.setEnabled(true);
				}
				this.collapsedNotesExpandablePref
						.setSummary(context.getText(AppPreferences.isCollapsedNotesExpandable(context) ? R.string.CollapsedNotesExpandable_Summary_Active : R.string.CollapsedNotesExpandable_Summary_Inactive));
			}
		}
		catch (final Exception e)
		{
			// An exception stops the pass at that point, so summaries after the failing line keep
			// their previous text.
			AppLog.error(e);
		}
	}

	/**
	 * Linear search comparing with ObjectUtils.equalsNullSafe. Returns the first matching index,
	 * or -1 for a null array or no match.
	 */
	private static int indexOf(final String[] array, final String value)
	{
		if (array != null)
		{
			for (int i = 0; i<array.length; i++)
			{
				if (ObjectUtils.equalsNullSafe(array[i], value))
				{
					return i;
				}
			}
		}
		return -1;
	}
}
