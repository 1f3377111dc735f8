/*
 * Converts task data between the local Task model and ToodledoTask records for sync. mergeTask
 * builds the outgoing update: for most fields a *Matches helper compares the remote value with the
 * local one after the same normalisation used to send it, and the field is filled only on a
 * mismatch. That normalisation covers trimming, priority inversion, time-zone shifted seconds and
 * XML meta. Other helpers map remote values back to local ones with the inverse conversions
 * (combineDateTime, applyDateTime, codeToStatus, priorityToLocal, findCategory, decodeMeta). Dates
 * travel as epoch seconds that carry local wall-clock time, and 0 or null stands for no date.
 */
package com.solroria.taskstodo.sync.toodledo.adapter;

import android.content.Context;
import android.text.format.Time;

import com.solroria.taskstodo.R;
import com.solroria.taskstodo.db.Category;
import com.solroria.taskstodo.db.Task;
import com.solroria.taskstodo.db.TaskDatabase;
import com.solroria.taskstodo.db.TaskState;
import com.solroria.taskstodo.preferences.DefaultTaskPreferences;
import com.solroria.toodledo.ToodledoTask;
import com.solroria.util.AppLog;
import com.solroria.util.ObjectUtils;
import com.solroria.util.StringUtils;
import com.solroria.util.TimeUtils;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.CompactWriter;
import com.thoughtworks.xstream.io.xml.XppDriver;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public final class TaskConverter {

    /**
     * Builds an update for remoteTask that carries only local values differing from the remote
     * ones; a null field means "leave unchanged". taskId and the last argument are always filled,
     * and the parent slot always holds the Toodledo id of localTask's parent task, or null.
     */
    public static ToodledoTask mergeTask(Context context, TaskDatabase database, ToodledoTask remoteTask, Task localTask) {

        // Due date and start time share one comparison: if the remote date/time pair already
        // equals the local due date (whole-day or timed), both the due-date and start slots are
        // left null.
        boolean releaseDueTime = timesMatch(remoteTask.dueDate, remoteTask.dueTime, localTask.getDue(), localTask.getDueWholeDay());
        // Status and completion time are sent or withheld together, because codeToStatus derives
        // DONE from the remote completed stamp, so neither can be judged apart from the other.
        boolean releaseCompleted = statusMatches(remoteTask.status, remoteTask.completed, localTask.getState(), localTask.getCompleted());

        ToodledoTask mergedTask = new ToodledoTask(
                remoteTask.taskId,
                titleMatches(context, remoteTask.title, localTask.getTitle()) ? null : trimTitle(context, localTask.getTitle()),
                getParentToodledoId(database, localTask.getParent()),
                categoryMatches(remoteTask.folderId, localTask.getCategory()) ? null : getCategoryId(localTask.getCategory()),
                releaseDueTime ? null : dateToSecondsOrZero(localTask.getDue()),
                null,
                releaseDueTime ? null : getStartSeconds(localTask),
                releaseCompleted ? null : statusToCode(localTask.getState()),
                priorityMatches(remoteTask.priority, context, localTask.getPrio()) ? null : invertPriority(localTask.getPrio()),
                dateEquals(remoteTask.modified, localTask.getChanged()) ? null : dateToSeconds(localTask.getChanged()),
                releaseCompleted ? null : getCompletedSeconds(localTask),
                dateEquals(remoteTask.added, localTask.getCreated()) ? null : dateToSeconds(localTask.getCreated()),
                noteMatches(remoteTask.note, localTask.getNote()) ? null : trimNote(localTask.getNote()),
                metaMatches(remoteTask.meta, localTask) ? null : encodeMeta(localTask),
                null,
                needsReschedule(remoteTask, localTask)
        );

        // This is reached when the update has changes but none of the fields checked here carries
        // one, so the differences lie only in slots not listed; a reduced update is built instead.
        if (mergedTask.hasChanges() && mergedTask.title == null && mergedTask.folderId == null
                && mergedTask.dueDate == null && mergedTask.dueDateMod == null && mergedTask.dueTime == null
                && mergedTask.remind == null && mergedTask.repeat == null
                && mergedTask.status == null && mergedTask.priority == null
                && mergedTask.completed == null && mergedTask.note == null) {
            // The replacement keeps taskId, meta and reschedule and drops every other slot,
            // including the parent id. It sends the trimmed local note plus one trailing space, so
            // the note slot is non-null, and a null note becomes a single space. Example: note
            // "Buy milk  " trims to "Buy milk" and is sent as "Buy milk ".
            String tempNote = trimNote(localTask.getNote());
            tempNote = tempNote == null ? " " : (tempNote + " ");
            return new ToodledoTask(
                    mergedTask.taskId, null, null, null,
                    null, null, null, null, null,
                    null, null, null, tempNote,
                    mergedTask.meta, null, mergedTask.reschedule
            );
        }
        return mergedTask;
    }

    /**
     * Returns <code>true</code> if the remote task repeats, the local task is completed
     * and the remote task is not yet done.
     */
    public static boolean needsReschedule(ToodledoTask remoteTask, Task localTask) {
        // Completion is judged locally by a non-zero completed time and remotely through
        // codeToStatus, so a remote task with a non-zero completed stamp counts as done whatever
        // its status code.
        return !StringUtils.isBlank(remoteTask.repeat)
                && getCompletedSeconds(localTask) != 0 && codeToStatus(remoteTask.status, remoteTask.completed) != TaskState.DONE.ordinal();
    }

    static String trimTitle(Context context, String title) {
        // A null or empty title is replaced by the toodledo_no_title string resource before
        // trimming and cutting to 255 characters.
        return StringUtils.truncate(StringUtils.firstNonEmpty(title, context.getString(R.string.toodledo_no_title)).trim(), 255);
    }

    static String chooseTitle(Context context, String serverTitle, String localTitle) {
        String trimmedTitle = trimTitle(context, localTitle);
        // Keeps the local spelling when it differs from the server title only by what trimTitle
        // removes. Example: local "Call Bob  " and server "Call Bob" give "Call Bob  ", while any
        // real difference gives the server title.
        return trimmedTitle.equals(serverTitle) ? localTitle : serverTitle;
    }

    static boolean titleMatches(Context context, String serverTitle, String localTitle) {
        // Compares against the trimmed local title, the same form mergeTask sends, so surrounding
        // whitespace or excess length alone does not count as a change.
        return ObjectUtils.equalsNullSafe(serverTitle, trimTitle(context, localTitle));
    }

    static Long getParentToodledoId(TaskDatabase db, Long localParentId) {
        // A missing parent id and a parent id the database returns no task for both yield null.
        Task parentTask = localParentId == null ? null : db.getTask(localParentId);
        return parentTask == null ? null : parentTask.getToodledoId();
    }

    /**
     * Returns the trimmed note, cut to at most 32000 characters; an empty string for a null note.
     *
     * @param note the note to be trimmed.
     * @return the trimmed note.
     */
    static String trimNote(String note) {
        return StringUtils.truncate(StringUtils.firstNonEmpty(note, "").trim(), 32000);
    }

    static String chooseNote(String serverNote, String localNote) {
        String trimmedNote = trimNote(localNote);
        // Same rule as chooseTitle: the untrimmed local note survives when its trimmed form equals
        // the server note.
        return trimmedNote.equals(serverNote) ? localNote : serverNote;
    }

    static boolean noteMatches(String serverNote, String localNote) {
        return ObjectUtils.equalsNullSafe(serverNote, trimNote(localNote));
    }

    static Long getCategoryId(Category category) {
        // No category is encoded as folder id 0, which categoryMatches and findCategory also treat
        // as no folder.
        return category == null ? Long.valueOf(0L) : category.getToodledoId();
    }

    static Category findCategory(TaskDatabase db, Long toodledoCategoryId) {
        Category category = null;
        // Ids 0 and null mean no folder and skip the lookup. When several local categories share
        // the Toodledo id the first returned is used; none found is logged and yields null.
        if (toodledoCategoryId != null && toodledoCategoryId != 0) {
            List<Category> categories = db.getCategoriesByToodledoId(toodledoCategoryId).toList();
            if (categories.isEmpty()) {
                AppLog.warning("Did not find a category for folder " + toodledoCategoryId);
            } else {
                category = categories.get(0);
            }
        }
        return category;
    }

    static boolean categoryMatches(Long folderId, Category category) {
        // A null remote folder id is compared as 0L, so it matches a task with no category; the
        // ternary unboxes to long, keeping both sides Long.
        return ObjectUtils.equalsNullSafe(folderId == null ? 0 : folderId, getCategoryId(category));
    }

    static Long dateToSecondsOrZero(Date date) {
        return date == null ? 0L : dateToEpochSeconds(date);
    }

    static Long getStartSeconds(Task task) {
        // Whole-day tasks send a start of 0; timed tasks send the due date's shifted seconds, the
        // same value as the due-date slot.
        return task.getDueWholeDay() ? 0 : dateToEpochSeconds(task.getDue());
    }

    /**
     * Combines a remote date with a remote time. If the remote time is <code>null</code>
     * or 00:00:00 1/1/1970, the method will assume that there is no time.
     * If the remote date is 00:00:00 1/1/1970, the method will assume that there is no due date.
     *
     * @return a local date.
     */
    static Date combineDateTime(Long dateSeconds, Long timeSeconds) {
        boolean hasDate;
        Time t = new Time();
        // Zero or null date seconds mean no due date, so the result is null whatever the time
        // argument is.
        if (dateSeconds != null && dateSeconds != 0) {
            hasDate = true;
            Date date = epochSecondsToDate(dateSeconds);
            t.set(date.getTime());
            TimeUtils.normalizeAllDay(t);
            // Only hour, minute and second are copied from the time value and its date part is
            // ignored, so a time stamp on any day gives the same clock time.
            if (timeSeconds != null && timeSeconds != 0) {
                Date startTime = epochSecondsToDate(timeSeconds);
                Time st = new Time();
                st.allDay = false;
                st.set(startTime.getTime());
                TimeUtils.normalizeAllDay(st);
                t.hour = st.hour;
                t.minute = st.minute;
                t.second = st.second;
            }
        } else {
            hasDate = false;
        }

        return hasDate ? new Date(TimeUtils.toMillisAllDay(t)) : null;
    }

    static boolean isZeroTime(Long timeSeconds) {
        return timeSeconds == null || timeSeconds == 0;
    }

    static boolean timesMatch(Long dateSeconds, Long timeSeconds, Date localDate, boolean localAllDay) {
        boolean ret = false;
        // The local whole-day flag must agree with the remote time being absent, otherwise the
        // pair never matches. Example: a local timed task with remote time 0 gives false, and the
        // due fields are resent.
        if (localAllDay == isZeroTime(timeSeconds)) {
            Date remoteDate = combineDateTime(dateSeconds, timeSeconds);
            if (localAllDay) {
                Time remoteTime = TimeUtils.toTime(remoteDate);
                Time localTime = TimeUtils.toTime(localDate);
                if (remoteTime == null && localTime == null) {
                    ret = true;
                } else if (remoteTime != null && localTime != null) {
                    // For whole-day tasks only the calendar day counts, so the clock fields on
                    // both sides are zeroed before the milliseconds are compared.
                    remoteTime.hour = localTime.hour = 0;
                    remoteTime.minute = localTime.minute = 0;
                    remoteTime.second = localTime.second = 0;
                    ret = TimeUtils.toMillisAllDay(remoteTime) == TimeUtils.toMillisAllDay(localTime);
                }
            } else {
                // Timed tasks must agree to the millisecond after the remote pair is converted to
                // a local Date.
                ret = ObjectUtils.equalsNullSafe(remoteDate, localDate);
            }
        }
        return ret;
    }

    private static Long dateToEpochSeconds(Date date) {
        if (date == null) {
            return 0L;
        }
        Long dateInMillis = date.getTime();
        // Adds the default time zone's offset at that instant, so the seconds express local
        // wall-clock time as if it were UTC. Example: in UTC+2, 10:00 local becomes the seconds
        // for 10:00 UTC; epochSecondsToDate subtracts the offset again.
        return (dateInMillis + TimeZone.getDefault().getOffset(dateInMillis)) / 1000L;
    }

    private static Date epochSecondsToDate(Long epochSeconds) {
        Date date;
        // 0 and null map back to null, mirroring dateToSecondsOrZero and dateToSeconds, which send
        // 0 for a missing date.
        if (epochSeconds != null && epochSeconds != 0) {
            long time = epochSeconds * 1000;
            date = new Date(time - TimeZone.getDefault().getOffset(time));
        } else {
            date = null;
        }
        return date;
    }

    static long dateToSeconds(Date date) {
        return date == null ? 0 : dateToEpochSeconds(date);
    }

    static Date applyDateTime(Long dateSeconds, Date time) {
        Date date = epochSecondsToDate(dateSeconds);
        if (date == null) {
            date = null;
        } else if (time != null) {
            date = TimeUtils.combineDateAndTime(date, time);
        }
        return date;
    }

    private static boolean dateEquals(Long seconds, Date date) {
        boolean ret = false;
        if (seconds == null && date == null) {
            ret = true;
        } else if (seconds != null && date != null) {
            // Both null count as equal and exactly one null as unequal. Otherwise the remote
            // seconds are merged with the local Date through applyDateTime before being compared
            // with that Date.
            ret = ObjectUtils.equalsNullSafe(applyDateTime(seconds, date), date);
        }
        return ret;
    }

    static long getCompletedSeconds(Task task) {
        // An uncompleted task gives 0, which needsReschedule reads as an open local task.
        return !task.isCompleted() ? 0 : dateToEpochSeconds(task.getCompleted());
    }

    static Date combineLocalDate(Long dateSeconds, Date time) {
        Date date = epochSecondsToDate(dateSeconds);
        if (date == null) {
            date = null;
        } else if (time != null) {
            date = TimeUtils.combineDateAndTime(date, time);
        }
        return date;
    }

    static Integer statusToCode(TaskState taskState) {
        if (taskState == null) {
            return 0;
        }
        Integer statusCode = null;
        switch (taskState) {
            case TODO:
                statusCode = 0;
                break;
            case STARTED:
                statusCode = 2;
                break;
            case WAITING:
                statusCode = 5;
                break;
            case DONE:
                statusCode = 0;
                break;
            default:
                break;
        }
        return statusCode;
    }

    static Integer codeToStatus(Integer statusCode, Long completedDate) {
        Integer taskStateId = TaskState.TODO.ordinal();
        if (completedDate != null && completedDate != 0) {
            taskStateId = TaskState.DONE.ordinal();
        } else if (statusCode == null) {
            taskStateId = DefaultTaskPreferences.getDefaultTaskstate(null);
        } else {
            switch (statusCode) {
                case 0:
                    taskStateId = DefaultTaskPreferences.getDefaultTaskstate(null);
                    break;
                case 1:
                case 3:
                case 8:
                case 9:
                case 10:
                    taskStateId = TaskState.TODO.ordinal();
                    break;
                case 2:
                case 7:
                    taskStateId = TaskState.STARTED.ordinal();
                    break;
                case 4:
                case 5:
                case 6:
                    taskStateId = TaskState.WAITING.ordinal();
                    break;
                default:
                    break;
            }
        }
        return taskStateId;
    }

    static boolean statusMatches(Integer serverStatus, Long serverCompleted, TaskState localState, Date localCompleted) {
        // Matches only if the mapped remote state equals the local one and the completion dates
        // agree. For a local DONE task, the remote stamp merged with the local completed date must
        // equal that date. For any other state it must combine to null, which means the remote
        // stamp is zero or null.
        return codeToStatus(serverStatus, serverCompleted) == localState.ordinal()
                && ObjectUtils.equalsNullSafe(
                combineLocalDate(serverCompleted, localCompleted),
                localState == TaskState.DONE ? localCompleted : null);
    }

    static Integer invertPriority(Integer priority) {
        // Local and Toodledo priorities run in opposite directions: 3 - priority maps 0 to 3 and 3
        // to 0. Applying it twice returns the original value, which priorityToLocal relies on.
        return 4 - priority - 1;
    }

    /**
     * Returns a local value for a remote priority.
     */
    static int priorityToLocal(Context context, Integer priority) {
        // A missing remote priority takes the default from DefaultTaskPreferences; otherwise the
        // same inversion applies, so remote 2 gives local 1.
        return priority == null ? DefaultTaskPreferences.getDefaultPriority(context) : 4 - priority - 1;
    }

    static boolean priorityMatches(Integer serverPriority, Context context, Integer localPriority) {
        // Compares in local terms, so a null remote priority matches whenever the local priority
        // equals the configured default.
        return ObjectUtils.equalsNullSafe(localPriority, priorityToLocal(context, serverPriority));
    }

    /**
     * Creates an encoded string from the repetition, alarm and gTaskId fields.
     *
     * @param localTask A local task.
     * @return a string representing the repetition, alarm and gTaskId values.
     */
    public static String encodeMeta(Task localTask) {
        String repetition = localTask.getRepetition();
        String alarm = localTask.getAlarm();
        String gTaskId = localTask.getGTasksId();
        String value;
        // With all three values blank the meta is the empty string, which metaMatches and
        // decodeMeta treat as no meta.
        if (StringUtils.isBlank(repetition) && StringUtils.isBlank(alarm) && StringUtils.isBlank(gTaskId)) {
            value = "";
        } else {
            MetaInfo meta = new MetaInfo(repetition, alarm, gTaskId);
            StringWriter stringWriter = new StringWriter();
            XStream metaSerializer = createMetaSerializer();
            metaSerializer.marshal(meta, new CompactWriter(stringWriter));
            value = stringWriter.toString();
            // Values over 255 characters are rejected with an IllegalStateException rather than
            // cut, and mergeTask passes it on to its caller.
            if (value != null && value.length() > 255) {
                throw new IllegalStateException("meta exceeds 255 characters '" + value + "'");
            }
        }
        return value;
    }

    public static MetaInfo decodeMeta(String value) {
        // Blank text and the literal "null" mean no meta; any parse failure is logged and also
        // gives null.
        if (StringUtils.isBlank(value) || "null".equals(value)) {
            return null;
        } else {
            MetaInfo meta = null;
            try {
                XStream metaSerializer = createMetaSerializer();
                meta = (MetaInfo) metaSerializer.fromXML(new StringReader(value));
            } catch (Throwable t) {
                AppLog.error("Could not parse meta >" + value + "<", t);
            }
            return meta;
        }
    }

    static boolean metaMatches(String serverMeta, Task localTask) {
        // With nothing set locally and nothing stored remotely the meta matches. Otherwise the
        // local values must equal the decoded remote MetaInfo field by field, so an unreadable
        // remote meta never matches and mergeTask resends the local one.
        return StringUtils.isBlank(localTask.getRepetition()) && StringUtils.isBlank(localTask.getAlarm()) && StringUtils.isBlank(localTask.getGTasksId()) && (StringUtils.isBlank(serverMeta) || "null".equals(serverMeta)) ? true
                : new MetaInfo(localTask.getRepetition(), localTask.getAlarm(), localTask.getGTasksId()).equals(decodeMeta(serverMeta));
    }

    /**
     * encodeMeta and decodeMeta each build their serializer here, so both share one format: a Meta
     * element whose repetition, alarm and gTaskId become attributes a, b and c. Only MetaInfo is
     * allowed as a deserialized type. Changing an alias changes the format that decodeMeta
     * expects.
     */
    private static XStream createMetaSerializer() {
        XppDriver driver = new XppDriver();
        XStream metaSerializer = new XStream(driver);
        metaSerializer.allowTypes(new Class[] {MetaInfo.class});
        metaSerializer.alias("Meta", MetaInfo.class);
        metaSerializer.useAttributeFor("repetition", String.class);
        metaSerializer.useAttributeFor("alarm", String.class);
        metaSerializer.aliasField("a", MetaInfo.class, "repetition");
        metaSerializer.aliasField("b", MetaInfo.class, "alarm");
        metaSerializer.aliasField("c", MetaInfo.class, "gTaskId");
        metaSerializer.useAttributeFor(MetaInfo.class, "gTaskId");
        return metaSerializer;
    }

    static String gTaskIdOrDefault(String serverGTaskId, MetaInfo serverMeta) {
        // A non-null id from the server field wins; otherwise the id carried in the decoded meta
        // is used, if there is one.
        return serverGTaskId == null ? (serverMeta == null ? null : serverMeta.gTaskId) : serverGTaskId;
    }

    static String getRepetition(MetaInfo serverMeta) {
        return serverMeta == null ? null : serverMeta.repetition;
    }

    static String getAlarm(MetaInfo serverMeta) {
        return serverMeta == null ? null : serverMeta.alarm;

    }

    /**
     * Value holder for the three local fields stored in a task's meta. XStream fills its public
     * fields, and equals/hashCode cover all three with null-aware comparison and an exact class
     * check, which metaMatches uses.
     */
    public static class MetaInfo {
        public String repetition;
        public String alarm;
        public String gTaskId;

        public MetaInfo() {
        }

        public MetaInfo(String repetition, String alarm, String gTaskId) {
            this.repetition = repetition;
            this.alarm = alarm;
            this.gTaskId = gTaskId;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((alarm == null) ? 0 : alarm.hashCode());
            result = prime * result + ((gTaskId == null) ? 0 : gTaskId.hashCode());
            result = prime * result + ((repetition == null) ? 0 : repetition.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            MetaInfo other = (MetaInfo) obj;
            if (alarm == null) {
                if (other.alarm != null) {
                    return false;
                }
            } else if (!alarm.equals(other.alarm)) {
                return false;
            }
            if (gTaskId == null) {
                if (other.gTaskId != null) {
                    return false;
                }
            } else if (!gTaskId.equals(other.gTaskId)) {
                return false;
            }
            if (repetition == null) {
                if (other.repetition != null) {
                    return false;
                }
            } else if (!repetition.equals(other.repetition)) {
                return false;
            }
            return true;
        }
    }
}
