package com.solroria.taskstodo.ui.common;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;

/**
 * Base of the master/details screens: the home button leads back to the screen that opened this
 * one. The main screen overrides isHomeUp.
 */
public abstract class TTDFragmentActivity extends TTDBaseFragmentActivity
{
  protected boolean isHomeUp()
  {
    return true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    getSupportActionBar().setDisplayHomeAsUpEnabled(isHomeUp());
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() == android.R.id.home && isHomeUp()) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
