/*
 * Stand-in for the primary card service, a module of which this source holds nothing but the calls
 * that start and stop it: a plain service.
 */
package com.cysara.phone.primarycard;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class PrimaryCardService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("PrimaryCardService", "created (stand-in)");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
