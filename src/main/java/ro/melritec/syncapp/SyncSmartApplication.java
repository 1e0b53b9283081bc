/*
 * Initialises `StorageGlobal` with the application instance when the process starts.
 */
package ro.melritec.syncapp;

import android.app.Application;

public class SyncSmartApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        StorageGlobal.create(this);
    }
}
