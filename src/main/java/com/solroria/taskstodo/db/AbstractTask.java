/*
 * Holds one task's data (title, category, priority, state, note, due date, repetition, alarm,
 * completion and deletion dates, parent) together with the toodledo* and gTasks* ids, parents and
 * sync and deletion dates, as a DbItem. The constructor sets every field. The setters assign one
 * field and call touch(), except setToodledoSynced and setGTasksSynced, which leave touch() out.
 * isEquivalentTo compares every field with a Task, while equals and hashCode use only the id.
 */
package com.solroria.taskstodo.db;

import static com.solroria.util.ObjectUtils.equalsNullSafe;
import static com.solroria.util.ObjectUtils.hashCodeOrZero;

import java.util.Date;

abstract class AbstractTask<E extends DbItem<?>> extends DbItem<E> {
	private String title = null;
	private Category category = null;
	private Integer prio = null;
	private Integer taskState = null;
	private String note = null;
	/**
	 * The only constructor assigns every field, so these new Date() initial values are always
	 * replaced by the arguments, null included.
	 */
	private Date due = new Date();
	private Boolean dueWholeDay = null;
	private String repetition = null;
	private String alarm = null;
	private Long alarmNotificationId = null;
	private Date completed = new Date();
	private Date deleted = new Date();
	/**
	 * Set only by the constructor; like toodledoParent, gTasksParent, gTasksPosition and
	 * gTasksHidden it has no setter in this class.
	 */
	private Long parent = null;

	private Long toodledoId = null;
	private Long toodledoParent = null;
	private Date toodledoSynced = new Date();
	private Date toodledoDeleted = new Date();
	
	private String gTasksId = null;
	private String gTasksParent = null;
	private String gTasksPosition = null;
	private Boolean gTasksHidden = null;
	private Date gTasksSynced = new Date();
	private Date gTasksDeleted = new Date();

	public AbstractTask(Long id, String title, Category category, Integer prio, Integer taskState, String note, Date due,
			Boolean dueWholeDay, String repetition, String alarm, Long alarmNotificationId, Date completed, Date deleted, 
			Long parent, Long toodledoId, Long toodledoParent, Date toodledoSynced, Date toodledoDeleted, String gTasksId, String gTasksParent, String gTasksPosition,
			Boolean gTasksHidden, Date gTasksSynced, Date gTasksDeleted, Date created, Date changed) {
		super(id, created, changed);

		this.title = title;
		this.category = category;
		this.prio = prio;
		this.taskState = taskState;
		this.note = note;
		this.due = due;
		this.dueWholeDay = dueWholeDay;
		this.repetition = repetition;
		this.alarm = alarm;
		this.alarmNotificationId = alarmNotificationId;
		this.completed = completed;
		this.deleted = deleted;
		this.parent = parent;
		this.toodledoId = toodledoId;
		this.toodledoParent = toodledoParent;
		this.toodledoSynced = toodledoSynced;
		this.toodledoDeleted = toodledoDeleted;
		this.gTasksId = gTasksId;
		this.gTasksParent = gTasksParent;
		this.gTasksPosition = gTasksPosition;
		this.gTasksHidden = gTasksHidden;
		this.gTasksSynced = gTasksSynced;
		this.gTasksDeleted = gTasksDeleted;
	}

	public void setTitle(String value) {
		title = value;
		// Every setter here assigns and then calls touch(), even when the value is unchanged; only
		// the two sync-date setters skip touch().
		touch();
	}

	public void setCategory(Category value) {
		category = value;
		touch();
	}

	public void setPrio(Integer value) {
		prio = value;
		touch();
	}

	public void setTaskState(Integer taskStatus) {
		this.taskState = taskStatus;
		touch();
	}

	public void setNote(String value) {
		note = value;
		touch();
	}

	public void setDue(Date value) {
		due = value;
		touch();
	}

	public void setDueWholeDay(Boolean value) {
		dueWholeDay = value;
		touch();
	}

	public void setRepetition(String value) {
		repetition = value;
		touch();
	}

	public void setAlarm(String value) {
		alarm = value;
		touch();
	}

	public void setAlarmNotificationId(Long id) {
		alarmNotificationId = id;
		touch();
	}

	public void setCompleted(Date value) {
		completed = value;
		touch();
	}

	public void setDeleted(Date value) {
		deleted = value;
		touch();
	}

	public void setToodledoId(Long value) {
		toodledoId = value;
		touch();
	}

	public void setToodledoSynced(Date value) {
		toodledoSynced = value;
		// don't change last-modified date!
	}

	public void setToodledoDeleted(Date value) {
		// Unlike setToodledoSynced, recording a deletion date does call touch().
		toodledoDeleted = value;
		touch();
	}

	public void setGTasksId(String value) {
		gTasksId = value;
		touch();
	}

	public void setGTasksSynced(Date value) {
		gTasksSynced = value;
		// don't change last-modified date!
	}

	public void setGTasksDeleted(Date value) {
		gTasksDeleted = value;
		touch();
	}

	public String getTitle() {
		return title;
	}

	public Category getCategory() {
		return category;
	}

	public Integer getPrio() {
		return prio;
	}

	public Integer getTaskState() {
		return taskState;
	}

	public String getNote() {
		return note;
	}

	public Date getDue() {
		// Returns the stored Date itself, so a caller that mutates it changes this task without
		// touch() being called; the other Date getters behave the same.
		return due;
	}

	public Boolean getDueWholeDay() {
		return dueWholeDay;
	}

	public String getRepetition() {
		return repetition;
	}

	public String getAlarm() {
		return alarm;
	}

	public Long getAlarmNotificationId() {
		return alarmNotificationId;
	}

	public Date getCompleted() {
		return completed;
	}

	public Date getDeleted() {
		return deleted;
	}

	public Long getParent() {
		return parent;
	}
	
	public Long getToodledoId() {
		return toodledoId;
	}

	public Long getToodledoParent() {
		return toodledoParent;
	}

	public Date getToodledoSynced() {
		return toodledoSynced;
	}

	public Date getToodledoDeleted() {
		return toodledoDeleted;
	}

	public String getGTasksId() {
		return gTasksId;
	}

	public String getGTasksParent() {
		return gTasksParent;
	}

	public String getGTasksPosition() {
		return gTasksPosition;
	}

	public Boolean getGTasksHidden() {
		return gTasksHidden;
	}

	public Date getGTasksSynced() {
		return gTasksSynced;
	}

	public Date getGTasksDeleted() {
		return gTasksDeleted;
	}

	/**
	 * Compares all fields, including the timestamps; a null note counts as an empty one.
	 */
	public boolean isEquivalentTo(Task task) {
		// Only note goes through equivalent(); every other field, title included, uses
		// equalsNullSafe, so a null title and an empty title differ. A null task gives false, and
		// the chain stops at the first mismatch.
		return
			task != null &&
			equalsNullSafe(id, task.getId()) &&
			equalsNullSafe(title, task.getTitle()) &&
			equalsNullSafe(category, task.getCategory()) &&
			equalsNullSafe(prio, task.getPrio()) &&
			equalsNullSafe(taskState, task.getTaskState()) &&
			equivalent(note, task.getNote(), "") &&
			equalsNullSafe(due, task.getDue()) &&
			equalsNullSafe(dueWholeDay, task.getDueWholeDay()) &&
			equalsNullSafe(repetition, task.getRepetition()) &&
			equalsNullSafe(alarm, task.getAlarm()) &&
			equalsNullSafe(alarmNotificationId, task.getAlarmNotificationId()) &&
			equalsNullSafe(completed, task.getCompleted()) &&
			equalsNullSafe(deleted, task.getDeleted()) &&
			equalsNullSafe(parent, task.getParent()) &&
			equalsNullSafe(toodledoId, task.getToodledoId()) &&
			equalsNullSafe(toodledoParent, task.getToodledoParent()) &&
			equalsNullSafe(toodledoSynced, task.getToodledoSynced()) &&
			equalsNullSafe(toodledoDeleted, task.getToodledoDeleted()) &&
			equalsNullSafe(gTasksId, task.getGTasksId()) &&
			equalsNullSafe(gTasksParent, task.getGTasksParent()) &&
			equalsNullSafe(gTasksPosition, task.getGTasksPosition()) &&
			equalsNullSafe(gTasksHidden, task.getGTasksHidden()) &&
			equalsNullSafe(gTasksSynced, task.getGTasksSynced()) &&
			equalsNullSafe(gTasksDeleted, task.getGTasksDeleted()) &&
			equalsNullSafe(created, task.getCreated()) &&
			equalsNullSafe(changed, task.getChanged());
	}

	/**
	 * Each null is replaced with defaultValue before comparing: with "" as default, (null, "")
	 * becomes ("", "") and matches, while (null, " ") still differs. Only the local parameters are
	 * reassigned, so the caller's values are untouched.
	 */
	private boolean equivalent(String s1, String s2, String defaultValue) {
		if (s1 == null) s1 = defaultValue;
		if (s2 == null) s2 = defaultValue;

		return equalsNullSafe(s1, s2);
	}

	@Override
	public boolean equals(Object o) {
		// Any two AbstractTask instances are compared by id alone, so tasks with the same id are
		// equal even when isEquivalentTo would say they differ.
		if (!(o instanceof AbstractTask<?>)) return false;
		
		return equalsNullSafe(getId(), ((AbstractTask<?>) o).getId());
	}

	@Override
	public int hashCode() {
		// Uses only the id, in step with equals, so the setters here do not change it.
		return hashCodeOrZero(getId());
	}
}
