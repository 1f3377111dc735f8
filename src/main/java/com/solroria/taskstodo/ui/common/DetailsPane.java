/*
 * Contract for the details fragment; TTDMasterDetailsActivity shows, hides and fills it, passing
 * an animation resource or null.
 */
package com.solroria.taskstodo.ui.common;

import android.content.Context;

public interface DetailsPane<ItemType>
{
  void showItem(Context context, Integer animationResourceId, ItemType item, Long id, boolean voiceRecognition);

  void hideDetails(Integer animationResourceId);

  void showDetails(Integer animationResourceId);

  boolean isShown();

  boolean canLeave();
}
