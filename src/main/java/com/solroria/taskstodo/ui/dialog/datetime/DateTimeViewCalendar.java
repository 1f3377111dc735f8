/*
 * Month-calendar date picker. The day grid is delegated to a DateTimeViewCalendarCore, and each
 * change in the core is forwarded to this view's listeners. Previous and next arrows step one
 * month at a time, wrapping so that navigation stays between 1990 and 2035. A middle button shows
 * the month and year and forwards its clicks to the owning fragment when one is set. The selected
 * date and the displayed month are saved to and restored from instance state as millisecond
 * values.
 */
package com.solroria.taskstodo.ui.dialog.datetime;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.solroria.taskstodo.R;
import com.solroria.util.TimeUtils;

import java.util.HashMap;
import java.util.Map;

public class DateTimeViewCalendar extends DateTimeView<DateTimeViewCalendar> {
    /**
     * Stays null until the fragment registers itself; while it is null, clicks on the month label
     * do nothing.
     */
    protected DateTimeViewCalendarDialogFragment calendarFragment=null;
    protected DateTimeViewCalendarCore calendarCore;
    protected ImageButton previousButton;
    protected Button currentButton;
    protected ImageButton nextButton;
    protected int title=0;

    public void setCalendarFragment(DateTimeViewCalendarDialogFragment fragment){
        calendarFragment=fragment;
    }

    public DateTimeViewCalendar(Context context, AttributeSet attributeSet){
        super(context, attributeSet, R.layout.date_time_view_calendar);
        initViews();
    }

    public DateTimeViewCalendar(Context context){
        super(context, R.layout.date_time_view_calendar);
        initViews();
    }

    private void initViews(){
        // A fixed id is needed because Android saves and restores view state only for views that
        // have an id.
        setId(R.id.Calendar);
        calendarCore=(DateTimeViewCalendarCore)findViewById(R.id.DateView_DateViewCalendarCore);
        previousButton=(ImageButton)findViewById(R.id.DateView_Previous);
        currentButton=(Button)findViewById(R.id.DateView_Current);
        nextButton=(ImageButton)findViewById(R.id.DateView_Next);

        // Changes made on the grid reach listeners of this view as well, not only listeners of the
        // core.
        calendarCore.addListener(new DateTimeViewListener<DateTimeViewCalendarCore>() {
            @Override
            public void onDateTimeChanged() {
                notifyListeners();
            }
        });

        previousButton.setLongClickable(false);
        nextButton.setLongClickable(false);
        // The arrow image is wrapped once per button through getCachedDrawable, together with the
        // default button background.
        previousButton.setImageDrawable(getCachedDrawable(previousButton));
        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Time date=new Time(DateTimeViewCalendar.this.getDateTime());
                // Going before 1990 wraps to 2035, keeping navigation within 1990 to 2035. January
                // 1990 back one month gives December 1989, then December 2035.
                // Stepping from day 1, setMonthYear keeps the day within the new month: 31 March
                // back one month gives 28 February.
                date.monthDay=1;
                date.month--;
                TimeUtils.normalizeAllDay(date);
                if(date.year<1990){
                    date.year=2035;
                    TimeUtils.normalizeAllDay(date);
                }
                setMonthYear(date);
            }
        });
        currentButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(calendarFragment!=null) {
                    calendarFragment.onCurrentMonthClicked();
                }
            }
        });
        nextButton.setImageDrawable(getCachedDrawable(nextButton));
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This mirrors the previous button: December 2035 forward one month gives January
                // 2036, which wraps to January 1990.
                Time date=new Time(DateTimeViewCalendar.this.getDateTime());
                date.monthDay=1;
                date.month++;
                TimeUtils.normalizeAllDay(date);
                if(date.year>2035){
                    date.year=1990;
                    TimeUtils.normalizeAllDay(date);
                }
                setMonthYear(date);
            }
        });
    }

    public void setTitle(int title){
        this.title=title;
    }

    @Override
    public final void updateSetPanel(){
        // calendarCore is null only if the layout did not supply it. The core's own panel is
        // updated before this view's.
        if(calendarCore!=null) {
            calendarCore.updateSetPanel();
        }
        super.updateSetPanel();
    }

    private void updateCurrentLabel(Time newTime){
        String label;
        if (newTime == null) {
            label = getContext().getString(R.string.DateViewContainer_NoDate);
        } else {
            Time labelTime = new Time(newTime);
            // an all-day Time must have no time of day before toMillis
            if (labelTime.allDay) {
                labelTime.hour = 0;
                labelTime.minute = 0;
                labelTime.second = 0;
            }
            // The label shows the month and year without the day of the month.
            label = DateUtils.formatDateTime(getContext(), labelTime.toMillis(true),
                    DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR);
        }
        currentButton.setText(label);
    }


    /**
     * One CachedDrawable is built per view on first use and reused afterwards. The map is already
     * set up when initViews runs, because field initializers run as soon as the superclass
     * constructor returns.
     */
    private Drawable getCachedDrawable(ImageView imageView) {
        CachedDrawable buttonDrawable = drawableCache.get(imageView);
        if (buttonDrawable == null) {
            buttonDrawable= new CachedDrawable(imageView.getDrawable(), getContext().getResources().getDrawable(android.R.drawable.btn_default), null);
            drawableCache.put(imageView, buttonDrawable);
        }
        return buttonDrawable;
    }

    private final Map<View, CachedDrawable> drawableCache=new HashMap<View, CachedDrawable>();

    /**
     * Sets the selected date and updates the month label.
     *
     * @param time the date to select, or null
     */
    @Override
    public void setDateTime(Time time){
        // The label uses the TimeUtils.copyOrNow result, while the core receives the original
        // argument, including a null.
        Time selectedDate = TimeUtils.copyOrNow(time);
        calendarCore.setDateTime(time);
        updateCurrentLabel(selectedDate);
    }

    @Override
    public Time getDateTime(){
        return calendarCore.getDateTime();
    }

    @Override
    public int getDeleteResourceId() {
        return calendarCore.getDeleteResourceId();
    }

    /**
     * monthYear must not be null. Only its month and year are read, and the selected day is kept,
     * or the month's last day where that month is shorter.
     */
    public void setMonthYear(Time monthYear){
        // Example: selected day 30, target February of a leap year. The day is clamped to
        // getActualMaximum, which is 29.
        Time dateTime=getDateTime();
        int day=dateTime.monthDay;
        dateTime.month=monthYear.month;
        dateTime.year=monthYear.year;
        dateTime.monthDay=Math.min(day, dateTime.getActualMaximum(Time.MONTH_DAY));
        setDateTime(dateTime);
    }

    public Time getDisplayedMonth(){
        return calendarCore.getDisplayedMonth();
    }
    public void setDisplayedMonth(Time date){
        calendarCore.setDisplayedMonth(date);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Both values are stored as UTC milliseconds, so each is rebuilt in the local zone on
        // restore.
        return new SavedState(superState, getDateTime().toMillis(true),
                getDisplayedMonth().toMillis(true));
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        Time selected=new Time();
        selected.set(ss.dateMillis);
        // The selected date is restored before the displayed month, so the month the user was
        // browsing wins over whatever setDateTime shows.
        setDateTime(selected);

        Time displayed=new Time();
        displayed.set(ss.displayedMonthMillis);
        setDisplayedMonth(displayed);

        // The label is rewritten last so it matches the restored displayed month, not the selected
        // date.
        updateCurrentLabel(displayed);
    }

    /**
     * Writes and reads must stay in the same order, dateMillis then displayedMonthMillis, or the
     * two values come back swapped.
     */
    private static class SavedState extends View.BaseSavedState {
        protected final long dateMillis;
        protected final long displayedMonthMillis;

        protected SavedState(Parcelable parcelable, long dateMillis, long displayedMonthMillis) {
            super(parcelable);
            this.dateMillis=dateMillis;
            this.displayedMonthMillis=displayedMonthMillis;
        }

        protected SavedState(Parcel in) {
            super(in);
            this.dateMillis = in.readLong();
            this.displayedMonthMillis = in.readLong();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeLong(dateMillis);
            dest.writeLong(displayedMonthMillis);
        }

        /**
         * The Parcelable contract needs this static CREATOR so the framework can rebuild the state
         * from a parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
