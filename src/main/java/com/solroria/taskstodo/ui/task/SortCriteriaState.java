package com.solroria.taskstodo.ui.task;

import java.util.Arrays;

import com.solroria.util.StringUtils;

/**
 * The state of one sort criterion of a task list view, as SortCriteria edits it and
 * T_TASKLISTVIEW.A_SORT_CRITERIA1..3 stores it: "criterionKey:sortOrder:emptyAtFront:groupOrder",
 * e.g. "A_DUE:0:0:0,1,2,3". sortMode indexes SortCriteria.criteriaKeys; sortOrder 0 is ascending,
 * 1 descending; groupOrder (positionOrder) lists the group indexes in display order: the due groups
 * (task_list_due_groups: overdue, due today, future, none) for A_DUE, the task states for
 * A_TASKSTATE. A null stored criterion stands for the default of its place (defaultSortCriteria).
 */
public final class SortCriteriaState {

	/** Number of entries of task_list_due_groups and of task states. */
	private static final int GROUP_COUNT = 4;

	/** Due, then priority, then task state: the first columns of TaskSortOrder.DEFAULT_ORDER. */
	public static final SortCriteriaState[] defaultSortCriteria = { new SortCriteriaState(0, 0, false, null),
			new SortCriteriaState(1, 0, false, null), new SortCriteriaState(3, 0, false, null) };

	public final int sortMode;
	public final int sortOrder;
	public final boolean emptyAtFront;
	public final int[] positionOrder;

	public SortCriteriaState(int sortMode, int sortOrder, boolean emptyAtFront, int[] positionOrder) {
		this.sortMode = sortMode;
		this.sortOrder = sortOrder;
		this.emptyAtFront = emptyAtFront;
		// the drag lists of modes 0 and 3 show their groups through positionOrder
		if (positionOrder == null && (sortMode == 0 || sortMode == 3)) {
			positionOrder = new int[GROUP_COUNT];
			for (int i = 0; i < GROUP_COUNT; i++) {
				positionOrder[i] = i;
			}
		}
		this.positionOrder = positionOrder;
	}

	public String asString() {
		return SortCriteria.criteriaKeys[sortMode] + ":" + sortOrder + ":" + (emptyAtFront ? 1 : 0) + ":"
				+ (positionOrder == null ? "" : StringUtils.join(",", positionOrder));
	}

	/**
	 * Null or a string not in the stored form gives the first default criterion.
	 */
	public static SortCriteriaState fromString(String state) {
		try {
			String[] parts = state.split(":", -1);
			int mode = Arrays.asList(SortCriteria.criteriaKeys).indexOf(parts[0]);
			int[] order = null;
			if (parts[3].length() > 0 && (mode == 0 || mode == 3)) {
				String[] positions = parts[3].split(",");
				order = new int[positions.length];
				for (int i = 0; i < positions.length; i++) {
					order[i] = Integer.parseInt(positions[i]);
				}
			}
			if (mode >= 0) {
				return new SortCriteriaState(mode, Integer.parseInt(parts[1]), "1".equals(parts[2]), order);
			}
		} catch (RuntimeException e) {
			// null or not in the stored form: the default below
		}
		// a new state: the drag list reorders its positionOrder in place
		return new SortCriteriaState(0, 0, false, null);
	}
}
