/*
 * Operations that TTDMasterDetailsActivity calls on the list fragment to show, collapse, reset and
 * highlight it; TTDListFragment implements them.
 */
package com.solroria.taskstodo.ui.common;

public interface MasterPane
{
  void showList(Integer animationResourceId);

  void highlightItem(Long itemId);

  void unhighlightItem(Long itemId);

  boolean isListVisible();

  void collapseList();

  void resetList();

  void suspendSelection();

  void refreshSelection();
}
