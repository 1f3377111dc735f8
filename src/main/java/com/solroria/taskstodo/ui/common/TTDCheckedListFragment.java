package com.solroria.taskstodo.ui.common;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.solroria.dialog.DialogListener;

/**
 * List pane whose checked row marks the item shown in the details pane. The view's visibility is
 * the list's visibility.
 */
public abstract class TTDCheckedListFragment<ItemType> extends SherlockListFragment implements MasterPane, DialogListener
{
  /**
   * False while the list is not the one the user works in (a pager page that is not the current
   * one): it then offers no selection and no new-item actions.
   */
  private boolean selectionActive = true;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  public final void setSelectionActive(boolean selectionActive)
  {
    this.selectionActive = selectionActive;
  }

  protected final boolean isSelectionInactive()
  {
    return !selectionActive;
  }

  public final void setCheckedPosition(int position)
  {
    getListView().setItemChecked(position, true);
  }

  private int findPosition(Long itemId)
  {
    final ListAdapter adapter = getListAdapter();
    if (itemId != null && adapter != null) {
      for (int p = 0; p < adapter.getCount(); p++) {
        if (adapter.getItemId(p) == itemId.longValue()) {
          return p;
        }
      }
    }
    return ListView.INVALID_POSITION;
  }

  private void show(int visibility, Integer animationResourceId)
  {
    final View view = getView();
    if (view != null) {
      view.setVisibility(visibility);
      if (animationResourceId != null) {
        view.startAnimation(AnimationUtils.loadAnimation(getActivity(), animationResourceId));
      }
    }
  }

  @Override
  public void showList(Integer animationResourceId)
  {
    show(View.VISIBLE, animationResourceId);
  }

  @Override
  public void collapseList()
  {
    show(View.GONE, null);
  }

  @Override
  public boolean isListVisible()
  {
    return getView() != null && getView().getVisibility() == View.VISIBLE;
  }

  @Override
  public void highlightItem(Long itemId)
  {
    if (getView() != null) {
      final int position = findPosition(itemId);
      if (position != ListView.INVALID_POSITION) {
        setCheckedPosition(position);
      }
      else if (getListView().getChoiceMode() == ListView.CHOICE_MODE_SINGLE) {
        getListView().clearChoices();
        getListView().requestLayout();
      }
    }
  }

  @Override
  public void unhighlightItem(Long itemId)
  {
    final int position = findPosition(itemId);
    if (getView() != null && position != ListView.INVALID_POSITION) {
      // Only unchecks this row, so a selection that is just starting keeps its rows.
      getListView().setItemChecked(position, false);
    }
  }

  @Override
  public void resetList()
  {
    highlightItem(null);
  }
}
