package com.solroria.util;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Time;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Vspomogatelnyj klass s metodami dlja raboty s vremenem i datami.
 */
public final class TimeUtils
{
    /**
     * Vozvraschaet kopiu peredannogo vremeni ili tekkushij moment vremeni.
     *
     * @param time peredannoe vremja ili <b>null</b>
     * @return kopija peredannogo vremeni ili tekkushee vremja, esli peredan <b>null</b>
     * @see android.text.format.Time#setToNow()
     */
    public static Time copyOrNow(final Time time)
    {
        // Both branches return a fresh object, so the caller may modify the result without
        // touching the argument.
        final Time sourceTime;
        if (time != null)
        {
            sourceTime = new Time(time);
        }
        else
        {
            sourceTime = new Time();
            sourceTime.setToNow();
        }

        return sourceTime;
    }

    /**
     * Poluchaet datu pervogo dnja pervoj nedeli mesjaca peredannogo dnja.
     *
     * @param day       data, opredeljajuschaja mesyac
     * @param weekStart pervyj den nedeli (Calendar.SUNDAY, Calendar.MONDAY, ...)
     * @return data pervogo dnja nedeli
     * @see android.text.format.Time#monthDay
     * @see android.text.format.Time#weekDay
     * @see android.text.format.Time#normalize(boolean)
     * @see android.text.format.Time#allDay
     */
    public static Time getWeekStart(final Time day, final int weekStart)
    {
        final Time firstWeekTime = new Time(day);
        // Starts at day 1 of the given month, then steps back one day at a time until the weekday
        // matches.
        firstWeekTime.monthDay = 1;
        normalizeAllDay(firstWeekTime);
        // Time.weekDay counts from 0 for Sunday while Calendar constants count from 1, hence the
        // minus one; e.g. Calendar.MONDAY (2) matches weekDay 1. The loop runs at most six times
        // and may land in the previous month.
        while ((weekStart - 1) != firstWeekTime.weekDay)
        {
            // A zero or negative monthDay is rolled into the previous month by normalize.
            firstWeekTime.monthDay--;
            normalizeAllDay(firstWeekTime);
        }

        return firstWeekTime;
    }

    /**
     * Normalizuet vremja; pri ustanovlennom flage allDay ispolzuet nachalo dnja.
     *
     * @param time vremja
     * @return vremja v millisekundah
     * @see android.text.format.Time#normalize(boolean)
     */
    public static long normalizeAllDay(final Time time)
    {
        // Mutates the argument: an all-day Time loses its clock fields before normalizing.
        if (time.allDay)
        {
            time.hour = 0;
            time.minute = 0;
            time.second = 0;
        }

        // true makes normalize ignore the isDst field and work it out again.
        return time.normalize(true);
    }

    /**
     * Perevodit vremja v millisekundy; pri ustanovlennom flage allDay ispolzuet nachalo dnja.
     *
     * @param time vremja
     * @return vremja v millisekundah
     * @see android.text.format.Time#toMillis(boolean)
     */
    public static long toMillisAllDay(final Time time)
    {
        // Mutates the argument in the same way as normalizeAllDay.
        if (time.allDay)
        {
            time.hour = 0;
            time.minute = 0;
            time.second = 0;
        }

        return time.toMillis(true);
    }

    /**
     * Poluchaet tekkushee vremja.
     *
     * @return tekkushee vremja
     */
    public static Time now()
    {
        final Time time = new Time();
        time.setToNow();
        return time;
    }

    /**
     * Poluchaet nazvanija mesjacev bez pustyh strok v lokalizovannom vide.
     *
     * @return nazvanija mesjacev
     */
    public static String[] getMonthNames()
    {
        final DateFormatSymbols dfs = new DateFormatSymbols();
        // getMonths returns 13 entries; for 12-month calendars the last one is empty, which the
        // blank filter drops.
        final String[] monthArray = dfs.getMonths();
        final List<String> monthList = new ArrayList<String>();
        for (String month : monthArray)
        {
            if (!StringUtils.isBlank(month))
            {
                monthList.add(month);
            }
        }

        return monthList.toArray(new String[monthList.size()]);
    }

    /**
     * Preobrazuet datu v vremja
     *
     * @param date data ili <b>null</b>
     * @return vremja ili <b>null</b>
     * @see android.text.format.Time
     * @see java.util.Date
     */
    public static Time toTime(final Date date)
    {
        final Time time;
        if (date == null)
        {
            time = null;
        }
        else
        {
            time = new Time();
            // set(long) clears allDay, so the following call only normalizes.
            time.set(date.getTime());
            normalizeAllDay(time);
        }
        return time;
    }

    /**
     * Poluchaet vremja nachala tekkushego dnja.
     *
     * @return vremja v millisekundah
     */
    public static long getTodayStartMillis()
    {
        final Time time = new Time();
        time.setToNow();
        // Time.set takes second, minute and hour first; this gives today's midnight in local time.
        time.set(0, 0, 0, time.monthDay, time.month, time.year);
        // The result is one millisecond before today's midnight.
        return normalizeAllDay(time) - 1;
    }

    /**
     * Poluchaet vremja konca tekkushego dnja.
     *
     * @return vremja v millisekundah
     */
    public static long getTodayEndMillis()
    {
        final Time time = new Time();
        time.setToNow();
        // Hour 24 normalizes to the next midnight; minus one gives 23:59:59.999 today.
        time.set(0, 0, 24, time.monthDay, time.month, time.year);
        return normalizeAllDay(time) - 1;
    }

    /**
     * udobnyj metod dlja otobrazhenija datyi. Esli data - null, otobrazhaet tekst nullTextId
     *
     * @param context    kontekst
     * @param date       data
     * @param nullTextId tekst dlja null. Esli null - pustaja stroka
     * @return tekst, predstavljajuschij datu i vremja v zavisimosti ot lokali
     * @see android.text.format.DateUtils
     */
    public static CharSequence formatDate(final Context context, final Date date, final Integer nullTextId)
    {
        // A null date with a null nullTextId yields an empty string; the date format follows the
        // device locale.
        return (date == null) ? nullTextId == null ? "" : context.getText(nullTextId)
                : DateUtils.formatDateTime(context, date.getTime(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_ABBREV_ALL);
    }

    /**
     * Soedinjaet datu iz pervogo parametra so vremenem iz vtorogo.
     *
     * @param dateDate data ili <b>null</b>
     * @param dateTime vremja ili <b>null</b>
     * @return soedinennaja data; esli odin iz parametrov <b>null</b> - drugoj
     * @see java.util.Date
     */
    public static Date combineDateAndTime(final Date dateDate, final Date dateTime)
    {
        Date result = null;
        if (dateDate == null && dateTime == null)
        {
            result = null;
        }
        else if (dateDate == null)
        {
            result = dateTime;
        }
        else if (dateTime == null)
        {
            result = dateDate;
        }
        else
        {
            // Neither date is null here, so toTime returns non-null values.
            final Time d = toTime(dateDate);
            final Time t = toTime(dateTime);
            d.hour = t.hour;
            d.minute = t.minute;
            d.second = t.second;
            final long dateMillis = toMillisAllDay(d);


            // Time keeps whole seconds only, so the milliseconds of dateTime are added back; e.g.
            // a time ending in .123 s adds 123.
            result = new Date(dateMillis + dateTime.getTime() % 1000);
        }

        return result;
    }

    /**
     * Converts millis into RFC3339 time (date and time) representation.
     *
     * @param millis milliseconds
     * @return RFC3339 time string
     */
    public static String formatRfc3339(final long millis)
    {
        final Time time = new Time(Time.TIMEZONE_UTC);
        time.set(millis);
        return time.format3339(false);
    }

    /**
     * Parses RFC3339 date or date-time representation.
     *
     * @param rfc3339 RFC3339 time string
     * @return time
     */
    public static Time parseRfc3339Time(final String rfc3339)
    {
        final Time result;
        if (rfc3339 == null)
        {
            result = null;
        }
        else
        {
            result = new Time();
            // parse3339 throws TimeFormatException on malformed input; it is not caught here.
            result.parse3339(rfc3339);
        }
        return result;
    }

    /**
     * Parses RFC3339 date or date-time representation.
     *
     * @param rfc3339 RFC3339 time string
     * @return date
     */
    public static Date parseRfc3339Date(final String rfc3339)
    {
        final Time time = parseRfc3339Time(rfc3339);
        // Null input gives null; parse errors propagate to the caller.
        return time == null ? null : new Date(time.toMillis(true));
    }
}
