/*
 * Service the sync manager binds to; it builds one GTasksSyncAdapter per process on first create
 * and returns that adapter's binder on every bind.
 */
package com.solroria.taskstodo.sync.gtasks.adapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the platform's sync manager the Google Tasks sync adapter (res/xml/gtasks_syncadapter.xml).
 */
public final class GTasksSyncService extends Service {
    private static GTasksSyncAdapter adapter = null;

    @Override
    public void onCreate() {
        // The class lock makes concurrent creates build only one adapter; later creates reuse it.
        synchronized (GTasksSyncService.class) {
            if (adapter == null) {
                adapter = new GTasksSyncAdapter(getApplicationContext());
            }
        }
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return adapter.getSyncAdapterBinder();
    }
}
