/*
 * Converts dates, times and status values between the local task model and the RFC 3339 strings
 * and status words of Google Tasks. Remote status is "completed" or "needsAction"; due dates are
 * sent as midnight UTC of the local calendar day, and sameTimestamp compares parsed times rather
 * than text.
 */
package com.solroria.taskstodo.sync.gtasks.adapter;

import android.text.format.Time;

import com.solroria.taskstodo.db.Task;
import com.solroria.taskstodo.db.TaskState;
import com.solroria.util.TimeUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Helper methods for converting values between Google Tasks and Tasks To Do.
 */
public final class GTasksConverter {

    /**
     * If the remote string parses, its date is kept with the clock time taken from the local date
     * when one is given, then shifted back by the default zone's offset (an offset of +1 h moves
     * it one hour earlier); otherwise the local date is returned unchanged.
     */
    static Date combineDateTime(final Date date, final String time) {
        final Time parsedTime = TimeUtils.parseRfc3339Time(time);
        if (parsedTime != null) {
            parsedTime.allDay = false;
            if (date != null) {
                final Time dateTime = TimeUtils.toTime(date);
                parsedTime.hour = dateTime.hour;
                parsedTime.minute = dateTime.minute;
                parsedTime.second = dateTime.second;
            }
            parsedTime.set(parsedTime.toMillis(true)
                    - TimeZone.getDefault().getOffset(parsedTime.toMillis(true)));
            return new Date(parsedTime.toMillis(true));
        }
        return date;
    }

    static Integer parseStatus(final String status) {
        return status == null ? Integer.valueOf(TaskState.TODO.ordinal()) : "completed"
                .equals(status.toLowerCase()) ? Integer.valueOf(TaskState.DONE.ordinal())
                : Integer.valueOf(TaskState.TODO.ordinal());
    }

    static String toRemoteStatus(final Task localTask) {
        switch (localTask.getState()) {
            case DONE:
                return "completed";
            case STARTED:
            case TODO:
            case WAITING:
                return "needsAction";
            default:
                // Any other state yields a null status.
                return null;
        }
    }

    static String toRfc3339(final Date date) {
        if (date == null) {
            return null;
        } else {
            // Only the day, month and year of the local calendar are kept; a date at 23:30 local
            // time is sent as midnight UTC of that same local day, not as its UTC instant.
            final Calendar localCal = Calendar.getInstance();
            localCal.setTime(date);
            final Time time = new Time("Z");
            time.set(localCal.get(Calendar.DAY_OF_MONTH),
                    localCal.get(Calendar.MONTH) % 12, localCal
                            .get(Calendar.YEAR));
            return time.format3339(false);
        }
    }

    static boolean sameTimestamp(final String rfc3339Time1,
            final String rfc3339Time2) {
        // Reference check first: the same string object, or two nulls, counts as equal; otherwise
        // both must parse, so equal text that fails to parse still returns false.
        if (rfc3339Time1 != rfc3339Time2) {
            final Time time1 = TimeUtils.parseRfc3339Time(rfc3339Time1);
            final Time time2 = TimeUtils.parseRfc3339Time(rfc3339Time2);
            return time1 != null && time2 != null
                    && Time.compare(time1, time2) == 0;
        } else {
            return true;
        }
    }
}
