/*
 * Fills the summary lines of the default task settings screen. The constructor caches the seven
 * Preference objects by key. updateSummaries reads each default through DefaultTaskPreferences on
 * every call and writes a formatted summary, using a dedicated "no default" string wherever the
 * getter returns null. Priority and task state ordinals are turned back into their enum constants
 * to get the title resource.
 */
package com.solroria.taskstodo.preferences;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.format.DateFormat;

import com.solroria.taskstodo.R;
import com.solroria.taskstodo.db.Category;
import com.solroria.taskstodo.db.Priority;
import com.solroria.taskstodo.db.TaskState;
import com.solroria.taskstodo.ui.AlarmButton;
import com.solroria.widget.repetition.Repetition;
import com.solroria.widget.repetition.RepetitionFactory;

import java.text.MessageFormat;
import java.util.Date;

/**
 * Writes summaries for the default task settings. Unlike AppearanceSummaryUpdater it catches
 * nothing, so any exception propagates to the caller. A key missing from the screen is one such
 * case.
 */
public final class DefaultTaskSummaryUpdater implements SummaryUpdater
{
	/**
	 * All relevant Preference objects
	 */
	private final Preference categoryPref;
	private final Preference priorityPref;
	private final Preference dueDatePref;
	private final Preference dueTimePref;
	private final Preference repetitionPref;
	private final Preference relativeAlertTimePref;
	private final Preference taskstatePref;

	/**
	 * Constructor
	 *
	 * @param preferenceScreen
	 *            for extracting the relevant Preference objects
	 */
	public DefaultTaskSummaryUpdater(final PreferenceScreen preferenceScreen)
	{
		// findPreference gives null for a key absent from the screen, and the field stores it as
		// is.
		this.categoryPref = preferenceScreen.findPreference("defaultCategory");
		this.priorityPref = preferenceScreen.findPreference("defaultPriority");
		this.dueDatePref = preferenceScreen.findPreference("defaultDueDate");
		this.dueTimePref = preferenceScreen.findPreference("defaultDueTime");
		this.repetitionPref = preferenceScreen.findPreference("defaultRepetition");
		this.relativeAlertTimePref = preferenceScreen.findPreference("defaultRelativeAlertTime");
		this.taskstatePref = preferenceScreen.findPreference("defaultTaskstate");
	}

	// Update the preference summaries to reflect the selected entries.
	@Override
	public void updateSummaries(final Context context)
	{
		if (context != null)
		{
			// Each refresh opens and closes the task database to find the default category.
			final Category defaultCat = DefaultTaskPreferences.getDefaultCategory(context);
			this.categoryPref
					.setSummary(MessageFormat.format(context.getString(R.string.DefaultCategory_Summary), defaultCat == null ? context.getString(R.string.DefaultCategory_NoCategory) : defaultCat
							.getName()));

			// The stored ordinal is mapped back through Priority.fromOrdinal, whose titleRes
			// supplies the label.
			this.priorityPref.setSummary(MessageFormat.format(context.getString(R.string.DefaultPriority_Summary), context.getString(Priority.fromOrdinal(DefaultTaskPreferences.getDefaultPriority(context)).titleRes)));

			final Integer dueDays = DefaultTaskPreferences.getDefaultDueDate(context);
			// A default of 3 days formats as DefaultDueDate_XDaysAfterCreation with 3 filled in.
			this.dueDatePref.setSummary(dueDays == null ? context.getString(R.string.DefaultDueDate_NoDefault) : MessageFormat.format(context.getString(R.string.DefaultDueDate_XDaysAfterCreation),
					dueDays));

			final Date defaultDueTime = DefaultTaskPreferences.getDefaultDueTime(context);
			// DateFormat.getTimeFormat follows the device's 12 or 24 hour setting, so the same
			// stored time can read as 2:30 PM or 14:30.
			this.dueTimePref.setSummary(defaultDueTime == null ? context.getString(R.string.noDueTime) : MessageFormat.format(context.getString(R.string.DefaultDueTime_Summary),
					DateFormat.getTimeFormat(context).format(defaultDueTime)));

			// A null Repetition from RepetitionFactory.create selects the no-default string.
			// Otherwise the rule supplies its own description.
			final Repetition defaultRepetitionRule = RepetitionFactory.create(DefaultTaskPreferences.getDefaultRepetition(context));
			this.repetitionPref.setSummary(defaultRepetitionRule == null ? context.getString(R.string.DefaultRepetition_NoDefault) : defaultRepetitionRule.getDescription(context));

			final Integer defaultRelativeAlertTime = DefaultTaskPreferences.getDefaultRelativeAlertTime(context);
			// The stored integer goes to AlarmButton.getAlarmText unchanged to produce the text.
			this.relativeAlertTimePref.setSummary(defaultRelativeAlertTime == null ? context.getString(R.string.DefaultRelativeAlertTime_NoDefault) : AlarmButton.getAlarmText(context,
					defaultRelativeAlertTime.intValue()));

			// Same ordinal-to-title route as priority, through TaskState.fromOrdinal.
			this.taskstatePref.setSummary(MessageFormat.format(context.getString(R.string.DefaultTaskstate_Summary), context.getString(TaskState.fromOrdinal(
					DefaultTaskPreferences.getDefaultTaskstate(context)).titleRes)));
		}
	}
}
