/*
 * Runs PowerUpOptimizationService: the constructor starts it, and a change of the modem count
 * restarts it, since the service sizes its per-slot state when it is created.
 */
package com.cysara.phone.powerupoptimization;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PowerUpOptimization {
    private static final String TAG = "PowerUpOptimization";

    private final Context mContext;

    public PowerUpOptimization(Context context) {
        mContext = context;
        start();
    }

    private void start() {
        if (mContext.startService(new Intent(mContext, PowerUpOptimizationService.class)) == null) {
            Log.e(TAG, "Could not start PowerUpOptimizationService");
        }
    }

    public void onMultiSimConfigChanged() {
        mContext.stopService(new Intent(mContext, PowerUpOptimizationService.class));
        start();
    }
}
