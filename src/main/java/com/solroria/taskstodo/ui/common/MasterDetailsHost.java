/*
 * Callbacks that TTDListFragment makes into its activity by casting getActivity();
 * TTDMasterDetailsActivity implements them.
 */
package com.solroria.taskstodo.ui.common;

public interface MasterDetailsHost<ItemType>
{
  Integer getNewItemTitle();

  void selectItem(Long itemId);

  void openNewItem(boolean startVoiceRecognition);

  boolean isDetailsShown();

  boolean canLeaveDetails();

  void closeDetails();
}
