/*
 * Holds the stored settings of a task folder as a database item: its placement and look
 * (predefined index, order, name or name resource, visibility, icon, background), which tasks it
 * shows by due date, task state and category, and up to three sort criteria. Values arrive through
 * the constructor, and every setter in the class assigns one field and then calls touch()
 * inherited from DbItem. Predefined index, name resource, icon and background have no setter here,
 * so they keep their constructor values. matchesFolder compares every field with a TaskListView,
 * while equals and hashCode depend on the id alone.
 */
package com.solroria.taskstodo.db;

import static com.solroria.util.ObjectUtils.equalsNullSafe;
import static com.solroria.util.ObjectUtils.hashCodeOrZero;

import java.util.Date;

/**
 * The type parameter E is only passed on to DbItem; nothing in this class uses E itself.
 */
abstract class AbstractFolder<E extends DbItem<?>> extends DbItem<E> {
	/**
	 * The single constructor assigns every field below, so none of these initial values survives
	 * construction.
	 */
	private Integer predefinedIndex = null;

	/**
	 * Boxed, so it may be null; setOrder accepts null as well and still calls touch().
	 */
	private Integer order = null;

	private String name = null;

	/**
	 * Kept beside name as a separate Integer; nothing in this class picks one over the other, and
	 * like predefinedIndex it has no setter here.
	 */
	private Integer nameResource = null;

	private boolean visible = false;

	private String icon = null;

	private String background = null;

	// - filter settings ------

	private boolean filter_ShowAllTasks = false;

	/**
	 * The due-date flags are independent booleans; nothing here requires at least one to be set or
	 * stops several from being set together.
	 */
	private boolean filter_DueDate_None = false;

	private boolean filter_DueDate_Overdue = false;

	private boolean filter_DueDate_Due = false;

	private boolean filter_DueDate_FutureShow = false;

	private boolean filter_DueDate_FutureAll = false;

	/**
	 * Paired with filter_DueDate_FutureUnit and stored as given with no range check, so zero or
	 * negative counts pass through unchanged.
	 */
	private long filter_DueDate_FutureCount = 0;

	/**
	 * A plain int code that this class neither validates nor interprets.
	 */
	private int filter_DueDate_FutureUnit = 0;

	/**
	 * The task-state flags are independent as well; all four may be false or all true.
	 */
	private boolean filter_TaskState_NotStarted = false;

	private boolean filter_TaskState_Started = false;

	private boolean filter_TaskState_Waiting = false;

	private boolean filter_TaskState_Done = false;

	private boolean filter_Category_ShowAll = false;

	private boolean filter_Category_ShowWithoutCategory = false;

	/**
	 * Stored and compared as one whole string; its contents are not parsed in this class.
	 */
	private String filter_Category_DisplayedCategories = null;

	// - display and sort settings ------

	private String sort_Criteria1 = null;

	/**
	 * The three sort criteria are separate strings, each of which may be null, and matchesFolder
	 * compares them one by one.
	 */
	private String sort_Criteria2 = null;

	private String sort_Criteria3 = null;

	/**
	 * Constructs a folder for the given db item id.
	 */
	public AbstractFolder(Long id, Integer predefinedIndex, Integer order, String name, Integer nameResource, boolean visible, String icon,
			String background, boolean filter_ShowAllTasks, boolean filter_DueDate_None, boolean filter_DueDate_Overdue,
			boolean filter_DueDate_Due, boolean filter_DueDate_FutureShow, boolean filter_DueDate_FutureAll, long filter_DueDate_FutureCount,
			int filter_DueDate_FutureUnit, boolean filter_TaskState_NotStarted, boolean filter_TaskState_Started,
			boolean filter_TaskState_Waiting, boolean filter_TaskState_Done, boolean filter_Category_ShowAll,
			boolean filter_Category_ShowWithoutCategory, String filter_Category_DisplayedCategories, String sort_Criteria1,
			String sort_Criteria2, String sort_Criteria3, Date created, Date changed) {
		// DbItem receives the id and both timestamps before any field of this class is assigned,
		// so the superclass constructor sees none of them.
		super(id, created, changed);

		this.predefinedIndex = predefinedIndex;
		this.order = order;
		this.name = name;
		this.nameResource = nameResource;
		this.visible = visible;
		this.icon = icon;
		this.background = background;
		this.filter_ShowAllTasks = filter_ShowAllTasks;
		this.filter_DueDate_None = filter_DueDate_None;
		this.filter_DueDate_Overdue = filter_DueDate_Overdue;
		this.filter_DueDate_Due = filter_DueDate_Due;
		this.filter_DueDate_FutureShow = filter_DueDate_FutureShow;
		this.filter_DueDate_FutureAll = filter_DueDate_FutureAll;
		this.filter_DueDate_FutureCount = filter_DueDate_FutureCount;
		this.filter_DueDate_FutureUnit = filter_DueDate_FutureUnit;
		this.filter_TaskState_NotStarted = filter_TaskState_NotStarted;
		this.filter_TaskState_Started = filter_TaskState_Started;
		this.filter_TaskState_Waiting = filter_TaskState_Waiting;
		this.filter_TaskState_Done = filter_TaskState_Done;
		this.filter_Category_ShowAll = filter_Category_ShowAll;
		this.filter_Category_ShowWithoutCategory = filter_Category_ShowWithoutCategory;
		this.filter_Category_DisplayedCategories = filter_Category_DisplayedCategories;
		this.sort_Criteria1 = sort_Criteria1;
		this.sort_Criteria2 = sort_Criteria2;
		this.sort_Criteria3 = sort_Criteria3;
	}

	// -------------------------------------------------------------------------------------------- setters
	public void setOrder(Integer order) {
		// Each setter here follows the same two steps, assign then touch(), and has no check for
		// an unchanged value, so setting the same value again still calls touch().
		this.order = order;
		touch();
	}

	public void setName(String name) {
		this.name = name;
		touch();
	}

	public void setVisible(boolean show) {
		visible = show;
		touch();
	}

	public void setFilterShowAllTasks(boolean filter_ShowAllTasks) {
		this.filter_ShowAllTasks = filter_ShowAllTasks;
		touch();
	}

	public void setFilterDueDateNone(boolean filter_DueDate_None) {
		this.filter_DueDate_None = filter_DueDate_None;
		touch();
	}

	public void setFilterDueDateOverdue(boolean filter_DueDate_Overdue) {
		this.filter_DueDate_Overdue = filter_DueDate_Overdue;
		touch();
	}

	public void setFilterDueDateDue(boolean filter_DueDate_Due) {
		this.filter_DueDate_Due = filter_DueDate_Due;
		touch();
	}

	public void setFilterDueDateFutureShow(boolean filter_DueDate_FutureShow) {
		this.filter_DueDate_FutureShow = filter_DueDate_FutureShow;
		touch();
	}

	public void setFilterDueDateFutureAll(boolean filter_DueDate_FutureAll) {
		this.filter_DueDate_FutureAll = filter_DueDate_FutureAll;
		touch();
	}

	/**
	 * Accepts any long, including zero or negative values.
	 */
	public void setFilterDueDateFutureCount(long filter_DueDate_FutureCount) {
		this.filter_DueDate_FutureCount = filter_DueDate_FutureCount;
		touch();
	}

	public void setFilterDueDateFutureUnit(int filter_DueDate_FutureUnit) {
		this.filter_DueDate_FutureUnit = filter_DueDate_FutureUnit;
		touch();
	}

	public void setFilterTaskStateNotStarted(boolean filter_TaskState_NotStarted) {
		this.filter_TaskState_NotStarted = filter_TaskState_NotStarted;
		touch();
	}

	public void setFilterTaskStateStarted(boolean filter_TaskState_Started) {
		this.filter_TaskState_Started = filter_TaskState_Started;
		touch();
	}

	public void setFilterTaskStateWaiting(boolean filter_TaskState_Waiting) {
		this.filter_TaskState_Waiting = filter_TaskState_Waiting;
		touch();
	}

	public void setFilterTaskStateDone(boolean filter_TaskState_Done) {
		this.filter_TaskState_Done = filter_TaskState_Done;
		touch();
	}

	public void setFilterCategoryShowAll(boolean filter_Category_ShowAll) {
		this.filter_Category_ShowAll = filter_Category_ShowAll;
		touch();
	}

	public void setFilterCategoryShowWithoutCategory(boolean filter_Category_ShowWithoutCategory) {
		this.filter_Category_ShowWithoutCategory = filter_Category_ShowWithoutCategory;
		touch();
	}

	/**
	 * Replaces the whole stored string; there is no way here to add or remove a single category.
	 */
	public void setFilterCategoryDisplayedCategories(String filter_Category_DisplayedCategories) {
		this.filter_Category_DisplayedCategories = filter_Category_DisplayedCategories;
		touch();
	}

	public void setSortCriteria1(String sort_Criteria1) {
		this.sort_Criteria1 = sort_Criteria1;
		touch();
	}

	public void setSortCriteria2(String sort_Criteria2) {
		this.sort_Criteria2 = sort_Criteria2;
		touch();
	}

	public void setSortCriteria3(String sort_Criteria3) {
		this.sort_Criteria3 = sort_Criteria3;
		touch();
	}

	// -------------------------------------------------------------------------------------------- getters
	public Integer getPredefinedIndex() {
		// Getters return the stored values directly; Integer and String are immutable, so callers
		// cannot alter a folder through them.
		return predefinedIndex;
	}

	public Integer getOrder() {
		return order;
	}

	public String getName() {
		return name;
	}

	public Integer getNameResource() {
		return nameResource;
	}

	public boolean isVisible() {
		return visible;
	}

	public String getIcon() {
		return icon;
	}

	public String getBackground() {
		return background;
	}

	public boolean isFilterShowAllTasks() {
		return filter_ShowAllTasks;
	}

	public boolean isFilterDueDateNone() {
		return filter_DueDate_None;
	}

	public boolean isFilterDueDateOverdue() {
		return filter_DueDate_Overdue;
	}

	public boolean isFilterDueDateDue() {
		return filter_DueDate_Due;
	}

	public boolean isFilterDueDateFutureShow() {
		return filter_DueDate_FutureShow;
	}

	public boolean isFilterDueDateFutureAll() {
		return filter_DueDate_FutureAll;
	}

	public long getFilterDueDateFutureCount() {
		return filter_DueDate_FutureCount;
	}

	public int getFilterDueDateFutureUnit() {
		return filter_DueDate_FutureUnit;
	}

	public boolean isFilterTaskStateNotStarted() {
		return filter_TaskState_NotStarted;
	}

	public boolean isFilterTaskStateStarted() {
		return filter_TaskState_Started;
	}

	public boolean isFilterTaskStateWaiting() {
		return filter_TaskState_Waiting;
	}

	public boolean isFilterTaskStateDone() {
		return filter_TaskState_Done;
	}

	public boolean isFilterCategoryShowAll() {
		return filter_Category_ShowAll;
	}

	public boolean isFilterCategoryShowWithoutCategory() {
		return filter_Category_ShowWithoutCategory;
	}

	public String getFilterCategoryDisplayedCategories() {
		return filter_Category_DisplayedCategories;
	}

	public String getSortCriteria1() {
		return sort_Criteria1;
	}

	public String getSortCriteria2() {
		return sort_Criteria2;
	}

	public String getSortCriteria3() {
		return sort_Criteria3;
	}

	/**
	 * Unlike equals, this also covers every setting and both timestamps, so a folder with the same
	 * id but a changed name does not match. Primitive fields are boxed for equalsNullSafe, a null
	 * folder gives false before any getter runs, and the chain stops at the first difference.
	 */
	public boolean matchesFolder(TaskListView folder) {
		return
			folder != null &&
			equalsNullSafe(id, folder.getId()) &&
			equalsNullSafe(predefinedIndex, folder.getPredefinedIndex()) &&
			equalsNullSafe(order, folder.getOrder()) &&
			equalsNullSafe(name, folder.getName()) &&
			equalsNullSafe(nameResource, folder.getNameResource()) &&
			equalsNullSafe(visible, folder.isVisible()) &&
			equalsNullSafe(icon, folder.getIcon()) &&
			equalsNullSafe(background, folder.getBackground()) &&
			equalsNullSafe(filter_ShowAllTasks, folder.isFilterShowAllTasks()) &&
			equalsNullSafe(filter_DueDate_None, folder.isFilterDueDateNone()) &&
			equalsNullSafe(filter_DueDate_Overdue, folder.isFilterDueDateOverdue()) &&
			equalsNullSafe(filter_DueDate_Due, folder.isFilterDueDateDue()) &&
			equalsNullSafe(filter_DueDate_FutureShow, folder.isFilterDueDateFutureShow()) &&
			equalsNullSafe(filter_DueDate_FutureAll, folder.isFilterDueDateFutureAll()) &&
			equalsNullSafe(filter_DueDate_FutureCount, folder.getFilterDueDateFutureCount()) &&
			equalsNullSafe(filter_DueDate_FutureUnit, folder.getFilterDueDateFutureUnit()) &&
			equalsNullSafe(filter_TaskState_NotStarted, folder.isFilterTaskStateNotStarted()) &&
			equalsNullSafe(filter_TaskState_Started, folder.isFilterTaskStateStarted()) &&
			equalsNullSafe(filter_TaskState_Waiting, folder.isFilterTaskStateWaiting()) &&
			equalsNullSafe(filter_TaskState_Done, folder.isFilterTaskStateDone()) &&
			equalsNullSafe(filter_Category_ShowAll, folder.isFilterCategoryShowAll()) &&
			equalsNullSafe(filter_Category_ShowWithoutCategory, folder.isFilterCategoryShowWithoutCategory()) &&
			equalsNullSafe(filter_Category_DisplayedCategories, folder.getFilterCategoryDisplayedCategories()) &&
			equalsNullSafe(sort_Criteria1, folder.getSortCriteria1()) &&
			equalsNullSafe(sort_Criteria2, folder.getSortCriteria2()) &&
			equalsNullSafe(sort_Criteria3, folder.getSortCriteria3()) &&
			equalsNullSafe(created, folder.getCreated()) &&
			equalsNullSafe(changed, folder.getChanged());
	}

	@Override
	public boolean equals(Object o) {
		// Any two AbstractFolder instances are compared by id only, so two folders with id 7 are
		// equal even if every setting differs.
		if (!(o instanceof AbstractFolder<?>)) return false;
		
		return equalsNullSafe(getId(), ((AbstractFolder<?>) o).getId());
	}

	@Override
	public int hashCode() {
		// Derived from the id only, in step with equals, so the setters in this class never change
		// the hash code.
		return hashCodeOrZero(getId());
	}
}
