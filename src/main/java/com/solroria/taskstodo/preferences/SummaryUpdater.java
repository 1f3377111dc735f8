package com.solroria.taskstodo.preferences;

import android.content.Context;

/**
 * Implementations set each preference's summary from its current stored value.
 */
public interface SummaryUpdater
{
	// Update the preference summaries to reflect the selected entries.
	void updateSummaries(final Context context);
}
