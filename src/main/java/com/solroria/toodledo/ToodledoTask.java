/*
 * Holds one Toodledo task in nullable boxed fields, where null means not set. The JSON constructor
 * reads a task from an API reply and fills missing numbers with sentinels. The value constructor
 * builds a partial task whose remind, repeat and repeatFrom are always null. hasChanges reports
 * whether any editable field is set, and putJsonField turns single non-null values into
 * "name":"value" text fragments.
 */
package com.solroria.toodledo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.solroria.util.JsonUtils;

public final class ToodledoTask {

    public final Long taskId;
    public final String title;
    public final Long parentId;
    public final Long folderId;
    public final Long dueDate;
    public final Integer dueDateMod;
    public final Long dueTime;
    public final Integer remind;
    public final String repeat;
    public final Integer repeatFrom;
    public final Integer status;
    public final Integer priority;
    public final Long modified;
    public final Long completed;
    public final Long added;
    /**
     * note and meta are the only mutable fields, so they can be replaced after construction.
     */
    public String note;
    public String meta;
    public final String ref;
    public final boolean reschedule;

    /**
     * Unset values are passed as null. remind, repeat and repeatFrom cannot be set here, so
     * toString and hasChanges never see them for tasks built this way.
     */
    public ToodledoTask(Long taskId, String title, Long parentId, Long folderId, Long dueDate, Integer dueDateMod, Long dueTime, Integer status, Integer priority, Long modified, Long completed, Long added, String note, String meta, String ref, boolean reschedule) {
        this.taskId = taskId;
        this.parentId = parentId;
        this.dueTime = dueTime;
        this.title = title;
        this.folderId = folderId;
        this.dueDate = dueDate;
        this.dueDateMod = dueDateMod;
        this.remind = null;
        this.repeat = null;
        this.repeatFrom = null;
        this.status = status;
        this.priority = priority;
        this.modified = modified;
        this.completed = completed;
        this.added = added;
        this.note = note;
        this.meta = meta;
        this.ref = ref;
        this.reschedule = reschedule;
    }

    public ToodledoTask(final JSONObject task) throws JSONException {
        // The numeric fields here are boxed optLong/optInt results and are never null. A missing
        // key gives -1, except priority, which gives -2, and repeatFrom, whose optInt without a
        // default gives 0. Because folderId is never null, hasChanges is always true for a parsed
        // task.
        this.taskId = task.optLong("id", -1);
        this.title = JsonUtils.optString(task, "title");
        // parentId is never read from the reply.
        this.parentId = null;
        this.folderId = task.optLong("folder", -1);
        this.dueDate = task.optLong("duedate", -1);
        this.dueDateMod = task.optInt("duedatemod", -1);
        this.dueTime = task.optLong("duetime", -1);
        this.remind = task.optInt("remind", -1);
        this.repeat = JsonUtils.optString(task, "repeat");
        this.repeatFrom = task.optInt("repeatfrom");
        this.status = task.optInt("status", -1);
        this.priority = task.optInt("priority", -2);
        this.modified = task.optLong("modified", -1);
        this.completed = task.optLong("completed", -1);
        this.added = task.optLong("added", -1);
        this.note = JsonUtils.optString(task, "note");
        this.meta = JsonUtils.optString(task, "meta");
        this.ref = JsonUtils.optString(task, "ref");
        this.reschedule = false;
    }

    @Override
    public String toString() {
        // Null fields are omitted and reschedule always comes last: id 5, title "A", everything
        // else null and reschedule false gives "ToodledoTask [id=5, title=A, reschedule=false]".
        final StringBuilder builder = new StringBuilder();
        builder.append("ToodledoTask [");
        if (this.taskId != null) builder.append("id=").append(this.taskId).append(", ");
        if (this.title != null) builder.append("title=").append(this.title).append(", ");
        if (this.parentId != null) builder.append("parentId=").append(this.parentId).append(", ");
        if (this.folderId != null) builder.append("folderId=").append(this.folderId).append(", ");
        if (this.dueDate != null) builder.append("dueDate=").append(this.dueDate).append(", ");
        if (this.dueDateMod != null) builder.append("dueDateMod=").append(this.dueDateMod).append(", ");
        if (this.dueTime != null) builder.append("dueTime=").append(this.dueTime).append(", ");
        if (this.remind != null) builder.append("remind=").append(this.remind).append(", ");
        if (this.repeat != null) builder.append("repeat=").append(this.repeat).append(", ");
        if (this.repeatFrom != null) builder.append("repeatFrom=").append(this.repeatFrom).append(", ");
        if (this.status != null) builder.append("status=").append(this.status).append(", ");
        if (this.priority != null) builder.append("priority=").append(this.priority).append(", ");
        if (this.modified != null) builder.append("modified=").append(this.modified).append(", ");
        if (this.completed != null) builder.append("completed=").append(this.completed).append(", ");
        if (this.added != null) builder.append("added=").append(this.added).append(", ");
        if (this.note != null) builder.append("note=").append(this.note).append(", ");
        if (this.meta != null) builder.append("meta=").append(this.meta).append(", ");
        if (this.ref != null) builder.append("ref=").append(this.ref).append(", ");
        builder.append("reschedule=").append(this.reschedule).append("]");
        return builder.toString();
    }

    /**
     * taskId, modified, added and reschedule are ignored, so a value-built task with only an id
     * and a modified time reports no changes.
     */
    public boolean hasChanges() {
        return this.title != null
                || this.parentId != null
                || this.folderId != null
                || this.dueDate != null
                || this.dueDateMod != null
                || this.dueTime != null
                || this.remind != null
                || this.repeat != null
                || this.repeatFrom != null
                || this.status != null
                || this.priority != null
                || this.completed != null
                || this.note != null
                || this.meta != null
                || this.ref != null;
    }

    /**
     * Skips null values. Other values are stringified and quoted, so field "priority" with value 3
     * adds "priority":"3". The field name goes in unescaped, so it must already be valid JSON
     * string content.
     */
    static void putJsonField(List<String> target, String field, Object value) {
        if (value != null) {
            target.add("\"" + field + "\":" + JSONObject.quote(value.toString()));
        }
    }

}
