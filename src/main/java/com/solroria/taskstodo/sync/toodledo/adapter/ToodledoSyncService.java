package com.solroria.taskstodo.sync.toodledo.adapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the platform's sync manager the sync adapter of the remote task service
 * (res/xml/toodledo_syncadapter.xml).
 */
public final class ToodledoSyncService extends Service {
    private static ToodledoSyncAdapter adapter = null;

    @Override
    public void onCreate() {
        synchronized (ToodledoSyncService.class) {
            if (adapter == null) {
                adapter = new ToodledoSyncAdapter(getApplicationContext());
            }
        }
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return adapter.getSyncAdapterBinder();
    }
}
