/*
 * Runs a calendar date picker as a standalone activity for an external caller that exchanges dates
 * as Julian day numbers in intent extras. onCreate reads an optional incoming Julian day, or falls
 * back to today, and shows DateTimeViewCalendarDialogFragment with that date. The fragment reports
 * back through the DialogListener callbacks. A positive click returns RESULT_OK with the picked
 * day and an API version of 1. A negative click returns RESULT_FIRST_USER. Every other way out
 * finishes with the RESULT_CANCELED set at creation.
 */
package com.solroria.taskstodo.ui.dialog.datetime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.WindowManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.solroria.dialog.ALSDialogFragment;
import com.solroria.dialog.DialogListener;
import com.solroria.taskstodo.R;
import com.solroria.util.TimeUtils;

import java.util.GregorianCalendar;
import java.util.TimeZone;

public class CalendarActivity extends SherlockFragmentActivity implements DialogListener{

    // Constants from Hebdate
    public static final String API_VERSION_KEY = "com.lionscribe.hebdate.api_version";
    public static final String JULIAN_DAY_KEY = "com.lionscribe.hebdate.julian_day";

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // The window flag is added before super.onCreate so the picker can appear over the lock
        // screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        super.onCreate(savedInstanceState);
        Time time=new Time();
        time.setToNow();
        Intent originalIntent=getIntent();
        if(originalIntent!=null) {
            // Integer.MIN_VALUE marks a missing extra, so any real Julian day replaces the current
            // date that time already holds.
            int julianDay=originalIntent.getIntExtra(JULIAN_DAY_KEY, Integer.MIN_VALUE);
            if(julianDay!=Integer.MIN_VALUE){
                time.setJulianDay(julianDay);
            }
            // The default result is set up front, so neutral, dismiss and cancel, which only
            // finish, hand back RESULT_CANCELED along with the caller's own intent.
            setResult(Activity.RESULT_CANCELED, originalIntent);
        }
        DateTimeViewCalendarDialogFragment fragment=new DateTimeViewCalendarDialogFragment();
        // There is no target fragment, so the results come back to this activity as its
        // DialogListener.
        fragment.setTargetFragment(null, 8192);
        fragment.withArg("TitleTextResource", Integer.valueOf(R.string.EditTask_DueDate));
        fragment.setInitialDateTime(time);
        fragment.showTagged(getSupportFragmentManager());
    }

    @Override
    public final void onPositiveClick(ALSDialogFragment dialogFragment, int scope) {
        // If the content view is not a DateTimeView, no result is set and the activity finishes
        // with the earlier RESULT_CANCELED.
        if(dialogFragment.getContentView() instanceof DateTimeView){
            Time time=((DateTimeView) dialogFragment.getContentView()).getDateTime();
            // The day is rebuilt at noon in GMT and converted with a zero offset, so local
            // time-zone shifts cannot move it into a neighbouring Julian day.
            GregorianCalendar hebdateBaseCalendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
            TimeUtils.normalizeAllDay(time);
            hebdateBaseCalendar.set(time.year, time.month, time.monthDay, 12, 0);
            int julianDay=Time.getJulianDay(hebdateBaseCalendar.getTimeInMillis(), 0);
            // The incoming intent is reused as the result data, so any extras the caller sent come
            // back along with the new day.
            Intent data=getIntent();
            data.putExtra(JULIAN_DAY_KEY, julianDay);
            data.putExtra(API_VERSION_KEY, 1);
            setResult(Activity.RESULT_OK, data);
        }
        finish();
    }

    @Override
    public final void onNegativeClick(ALSDialogFragment dialogFragment, int button) {
        // The negative button returns RESULT_FIRST_USER with the intent unchanged, which lets the
        // caller tell an explicit "no date" apart from a plain cancel.
        setResult(Activity.RESULT_FIRST_USER, getIntent());
        finish();
    }

    @Override
    public final void onNeutralClick(ALSDialogFragment dialogFragment) {
        finish();
    }

    @Override
    public final void onDismissed() {
        finish();
    }

    @Override
    public final void onCancelled() {
        finish();
    }
}
