/*
 * Declares two methods an activity can implement; TTDListFragment.refreshSelection calls
 * navigateBack on activities that do.
 */
package com.solroria.taskstodo.ui.common;

public interface BackNavigable
{
  boolean handlesBack();

  void navigateBack();
}
