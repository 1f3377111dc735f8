package com.solroria.widget.repetition;

import android.content.Context;

import com.solroria.taskstodo.R;

import java.text.MessageFormat;

/**
 * "Every count units", the unit being a position of CountUnit_Units: day, week, month, year.
 * Stored in English, e.g. "2 weeks" (see RepetitionFactory.create).
 */
public final class Repetition {
    static final String[] UNITS = {"day", "week", "month", "year"}; //NON-NLS

    public final long count;
    public final int unit;

    public Repetition(final long count, final int unit) {
        this.count = count;
        this.unit = unit;
    }

    public String serialize() {
        return count + " " + UNITS[unit] + (count == 1 ? "" : "s");
    }

    public String getDescription(final Context context) {
        final String unitText = MessageFormat.format(context.getResources().getStringArray(R.array.CountUnit_Units)[unit], Long.valueOf(count));
        return MessageFormat.format(context.getString(R.string.Repetition_Description), Long.valueOf(count), unitText);
    }
}
