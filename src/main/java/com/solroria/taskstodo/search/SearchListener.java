package com.solroria.taskstodo.search;

import android.content.Intent;

/**
 * A list that can be narrowed by a search. query null shows the whole list again.
 */
public interface SearchListener
{
  void applySearch(Intent intent, String query);
}
