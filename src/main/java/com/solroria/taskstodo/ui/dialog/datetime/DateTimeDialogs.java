package com.solroria.taskstodo.ui.dialog.datetime;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.Time;

import com.solroria.util.TimeUtils;

public final class DateTimeDialogs {

    private DateTimeDialogs() {
    }

    /**
     * Opens the date picker (CalendarActivity) at the day of dateTime. The result comes back to
     * fragment's onActivityResult with request code 8192 and the picked day as julian day extra;
     * RESULT_FIRST_USER means "no date".
     */
    public static void showDatePicker(FragmentActivity activity, Fragment fragment, Time dateTime) {
        final Time day = TimeUtils.copyOrNow(dateTime);
        final Intent intent = new Intent(activity, CalendarActivity.class);
        final long millis = TimeUtils.normalizeAllDay(day);
        intent.putExtra(CalendarActivity.JULIAN_DAY_KEY, Time.getJulianDay(millis, day.gmtoff));
        intent.putExtra(CalendarActivity.API_VERSION_KEY, 1);
        fragment.startActivityForResult(intent, 8192);
    }
}
