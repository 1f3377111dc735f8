package com.solroria.taskstodo.sync.toodledo.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Bound service that hands the system the binder of the ToodledoAuthenticator created in onCreate.
 */
public class AuthenticationService extends Service {
    private ToodledoAuthenticator authenticator;

    @Override
    public void onCreate() {
        // Create a new instance of the account Authenticator
        authenticator = new ToodledoAuthenticator(this);
    }

    @Override
    public void onDestroy() {
        // No implementation needed.
    }

    /*
    * When the system binds to this Service to make the RPC call
    * return the authenticator's IBinder.
    */
    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
