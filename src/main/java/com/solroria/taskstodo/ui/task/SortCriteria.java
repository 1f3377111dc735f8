/*
 * Compound view that edits one sort key of the task list through a criterion spinner, a sort-order
 * spinner, an empty-at-front checkbox and a draggable list of groups. Selecting a criterion calls
 * setSortMode, which shows only the controls that criterion uses and, for modes 0 and 3, builds
 * the drag list's adapter. The whole setting is read and written as a SortCriteriaState. Its
 * string form is also what this view saves for itself, in place of letting its children save their
 * own state.
 */
package com.solroria.taskstodo.ui.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.solroria.taskstodo.R;
import com.solroria.taskstodo.ui.DragSortAdapter;
import com.solroria.taskstodo.ui.TaskStateAdapter;
import com.solroria.util.AppLog;
import com.solroria.widget.CheckedTextViewStandalone;
import com.solroria.widget.WrappingDragSortListView;

public class SortCriteria extends LinearLayout {

	protected TextView sortOrderText;
	protected Spinner sortOrderSpinner;
	protected CheckedTextViewStandalone emptyAtFront;
	protected TextView dragListText;
	protected WrappingDragSortListView dragList;
	protected DragSortAdapter<?> dragListAdapter;
	protected Spinner criteriaSpinner;
	protected TextView handleText;

	/**
	 * -1 means no mode has been set yet, so the first setSortMode call with a real mode takes
	 * effect.
	 */
	private int currentMode = -1;

	public SortCriteria(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SortCriteria(Context context) {
		this(context, null);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		criteriaSpinner = (Spinner) findViewById(R.id.criteriaSpinner);
		sortOrderText = (TextView) findViewById(R.id.sortOrderText);
		sortOrderSpinner = (Spinner) findViewById(R.id.sortOrder);
		emptyAtFront = (CheckedTextViewStandalone) findViewById(R.id.emptyAtFront);
		dragListText = (TextView) findViewById(R.id.draglistText);
		dragList = (WrappingDragSortListView) findViewById(R.id.draglist);

		handleText = (TextView) findViewById(R.id.handleText);

		ArrayAdapter<String> criteriaListAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item,
				getCriteriaList());
		criteriaListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		criteriaSpinner.setAdapter(criteriaListAdapter);
		criteriaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// When setSortCriteriaState has already applied this position, setSortMode returns
				// at once, so the restored drag order is not replaced by a fresh adapter.
				setSortMode(position);
				resetState();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				AppLog.warning("Unexpected onNothingSelected");
			}
		});
	}

	private String[] getCriteriaList() {
		// Placeholder entries are used in the layout editor preview.
		return isInEditMode() ? new String[] { "Entry 1", "Entry 2", "Entry 3", "Entry 4" } : getContext().getResources()
				.getStringArray(R.array.task_list_sort_criteria);
	}

	public static void resetState() {
	}

	public final void setSortMode(int mode) {
		// Repeated calls with the current mode do nothing, which keeps the existing adapter and
		// its drag order.
		if (currentMode != mode) {
			currentMode = mode;
			// The label is reset on every mode change so the grouped wording set for mode 0 does
			// not remain after switching away.
			sortOrderText.setText(R.string.SortOrder);
			switch (mode) {
			case 0:
				sortOrderText.setText(R.string.SortOrder_InGroups);
				// Mode 0 lists the due groups from R.array.task_list_due_groups for reordering and
				// keeps the sort-order spinner.
				dragListAdapter = new DragSortAdapter<String>(getContext(), R.layout.task_list_sort_criteria_due_list_entry,
						getDragListEntries()) {
					@Override
					protected View bindView(View view, ViewGroup parent, int position, String entry) {
						TextView entryView = (TextView) view.findViewById(android.R.id.text1);
						if (entryView != null) {
							entryView.setText(entry);
						}
						return view;
					}
				};
				dragList.setAdapter(dragListAdapter);
				dragListText.setText(R.string.SortOrder_DueGroups);
				sortOrderText.setVisibility(View.VISIBLE);
				sortOrderSpinner.setVisibility(View.VISIBLE);
				emptyAtFront.setVisibility(View.GONE);
				dragListText.setVisibility(View.VISIBLE);
				dragList.setVisibility(View.VISIBLE);
				break;
			case 3:
				// Mode 3 lists task states for reordering and hides the sort-order label and
				// spinner.
				dragListAdapter = new TaskStateAdapter(getContext(), R.layout.task_list_sort_criteria_taskstate_list_entry);
				dragList.setAdapter(dragListAdapter);
				dragListText.setText(R.string.SortOrder_TaskStateGroups);
				sortOrderText.setVisibility(View.GONE);
				sortOrderSpinner.setVisibility(View.GONE);
				emptyAtFront.setVisibility(View.GONE);
				dragListText.setVisibility(View.VISIBLE);
				dragList.setVisibility(View.VISIBLE);
				break;
			case 2:
				// Modes 2, 5 and 8 show the empty-at-front checkbox, each with its own label, and
				// hide the drag list.
				emptyAtFront.setText(R.string.SortNoCategoryAtFront);
				sortOrderText.setVisibility(View.VISIBLE);
				sortOrderSpinner.setVisibility(View.VISIBLE);
				emptyAtFront.setVisibility(View.VISIBLE);
				dragListText.setVisibility(View.GONE);
				dragList.setVisibility(View.GONE);
				break;
			case 5:
				emptyAtFront.setText(R.string.SortNoNoteAtFront);
				sortOrderText.setVisibility(View.VISIBLE);
				sortOrderSpinner.setVisibility(View.VISIBLE);
				emptyAtFront.setVisibility(View.VISIBLE);
				dragListText.setVisibility(View.GONE);
				dragList.setVisibility(View.GONE);
				break;
			case 8:
				emptyAtFront.setText(R.string.SortNoCompletionDateAtFront);
				sortOrderText.setVisibility(View.VISIBLE);
				sortOrderSpinner.setVisibility(View.VISIBLE);
				emptyAtFront.setVisibility(View.VISIBLE);
				dragListText.setVisibility(View.GONE);
				dragList.setVisibility(View.GONE);
				break;
			default:
				// Any other mode offers only the sort-order spinner.
				sortOrderText.setVisibility(View.VISIBLE);
				sortOrderSpinner.setVisibility(View.VISIBLE);
				emptyAtFront.setVisibility(View.GONE);
				dragListText.setVisibility(View.GONE);
				dragList.setVisibility(View.GONE);
				break;
			}
		}
	}

	public String[] getDragListEntries() {
		return isInEditMode() ? new String[] { "Entry 1", "Entry 2", "Entry 3", "Entry 4" } : getResources().getStringArray(
				R.array.task_list_due_groups);
	}

	public SortCriteriaState getSortCriteriaState() {
		// dragListAdapter is not cleared when leaving modes 0 or 3, so the state still carries
		// that adapter's order. It is null only until one of those modes has been shown.
		return new SortCriteriaState(currentMode, sortOrderSpinner.getSelectedItemPosition(), emptyAtFront.isChecked(),
				dragListAdapter != null ? dragListAdapter.getPositionOrder() : null);
	}

	public void setSortCriteriaState(SortCriteriaState sortState) {
		int sortMode = sortState.sortMode;
		// setSortMode runs before setPositionOrder so that the adapter for the restored mode
		// exists when its order is applied.
		setSortMode(sortMode);
		criteriaSpinner.setSelection(sortMode);
		sortOrderSpinner.setSelection(sortState.sortOrder);
		emptyAtFront.setChecked(sortState.emptyAtFront);
		if (dragListAdapter != null) {
			dragListAdapter.setPositionOrder(sortState.positionOrder);
		}
	}

	public String getSortCriteriaStateString() {
		return getSortCriteriaState().asString();
	}

	public void setSortCriteriaStateString(String sortCriteriaConfigurationString) {
		setSortCriteriaState(SortCriteriaState.fromString(sortCriteriaConfigurationString));
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		// The whole setting travels as one string under "state", next to the LinearLayout's own
		// state under "superstate".
		bundle.putString("state", getSortCriteriaState().asString());
		bundle.putParcelable("superstate", super.onSaveInstanceState());
		return bundle;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// A state that is not a Bundle did not come from onSaveInstanceState here, so it goes to
		// the superclass unchanged.
		if (!(state instanceof Bundle)) {
			super.onRestoreInstanceState(state);
		} else {
			Bundle bundle = (Bundle) state;
			super.onRestoreInstanceState(bundle.getParcelable("superstate"));
			setSortCriteriaState(SortCriteriaState.fromString(bundle.getString("state")));
			requestLayout();
		}
	}

	@Override
	protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
		// Only this view is frozen, not its children. Every SortCriteria finds its children by the
		// same ids, so with several instances in one hierarchy their child states would share keys
		// in the container.
		super.dispatchFreezeSelfOnly(container);
	}

	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
		super.dispatchThawSelfOnly(container);
	}

	/**
	 * Ten sort criterion keys in a fixed order.
	 */
	public static final String[] criteriaKeys = { "A_DUE", "A_PRIO", "A_NAME", "A_TASKSTATE", "A_TITLE", "A_NOTE", "A_CREATED", "A_CHANGED",
			"A_COMPLETED", "A_ALARM" };
}
