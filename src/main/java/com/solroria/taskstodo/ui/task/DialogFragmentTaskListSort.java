package com.solroria.taskstodo.ui.task;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solroria.dialog.ALSDialogFragment;
import com.solroria.taskstodo.R;
import com.solroria.util.SdkVersion;

/**
 * Dialog holding three SortCriteria views for the first, second and third sort keys. On first
 * creation each view is set from the string arguments sortCriteria1 to sortCriteria3 through
 * SortCriteriaState.fromString; after recreation the views restore themselves. The getSortCriteria
 * methods turn each view's current state back into a string.
 */
public class DialogFragmentTaskListSort extends ALSDialogFragment {

	protected SortCriteria firstCriteria;
	protected SortCriteria secondCriteria;
	protected SortCriteria thirdCriteria;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public DialogFragmentTaskListSort() {
		// The title, the OK/Cancel buttons and, from Honeycomb on, a Holo light minimum-width
		// dialog theme are passed as arguments.
		withArgs("TitleTextResource", R.string.TaskList_SortBy);
		setOkCancelButtons();
		if (SdkVersion.isAtLeastHoneycomb()) {
			withArg("ThemeResource", android.R.style.Theme_Holo_Light_Dialog_MinWidth);
		}
	}

	@Override
	protected final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.task_list_sort, container, false);

		firstCriteria = (SortCriteria) contentView.findViewById(R.id.criteria1);
		secondCriteria = (SortCriteria) contentView.findViewById(R.id.criteria2);
		thirdCriteria = (SortCriteria) contentView.findViewById(R.id.criteria3);

		// Skipped on recreation so the arguments do not overwrite choices the views restored from
		// their own saved state.
		if (savedInstanceState == null) {
			firstCriteria.setSortCriteriaState(SortCriteriaState.fromString(getArguments().getString("sortCriteria1")));
			secondCriteria.setSortCriteriaState(SortCriteriaState.fromString(getArguments().getString("sortCriteria2")));
			thirdCriteria.setSortCriteriaState(SortCriteriaState.fromString(getArguments().getString("sortCriteria3")));
		}

		return contentView;
	}

	public final String getSortCriteria1() {
		return firstCriteria.getSortCriteriaState().asString();
	}

	public final String getSortCriteria2() {
		return secondCriteria.getSortCriteriaState().asString();
	}

	public final String getSortCriteria3() {
		return thirdCriteria.getSortCriteriaState().asString();
	}
}
