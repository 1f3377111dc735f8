package com.solroria.taskstodo.ui.common;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.solroria.crash.CrashHandler;

/**
 * Base of every activity of the app: errors that escape are written as a crash report.
 */
public abstract class TTDBaseFragmentActivity extends SherlockFragmentActivity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    CrashHandler.getInstance(this);
  }
}
