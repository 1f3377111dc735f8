package com.solroria.taskstodo.ui.dialog.datetime;

/**
 * Told when the date or time of a DateTimeView of type DTV changes.
 */
public interface DateTimeViewListener<DTV extends DateTimeView<?>> {
    void onDateTimeChanged();
}
