/*
 * Keeps a context and a feature value given by prepare, and on RIL death starts
 * PowerUpOptimizationService with the crash-mode extra so the service runs a crash round.
 */
package com.cysara.phone.powerupoptimization;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PowerUpOptimizationUtils {

    private static int POWERUP_OPT_PROP_VALUE;

    private static Context sContext;

    public static void prepare(Context context,
            int property) {
        PowerUpOptimizationUtils.sContext = context;
        PowerUpOptimizationUtils.POWERUP_OPT_PROP_VALUE = property;
    }

    private static final String TAG = "PowerUpOptimizationUtils";

    private static final String SRV_RIL_CRASH_START_MODE = "SRV_RIL_CRASH_START_MODE";

    /**
     * Start PowerUpOptimizationService during RIL crash.
     */
    public static void handleRadioDied() {
        Log.d(TAG, "handleRadioDied()...");
        // Any nonzero value enables the feature. Until prepare runs the value is 0, so the method
        // returns before sContext is used.
        if (POWERUP_OPT_PROP_VALUE == 0) {
            // Should not proceed if PowerUpOptimization feature is not enabled.
            Log.d(TAG, "PowerUpOptimization is not enabled.");
            return;
        }
        Intent intent = new Intent(PowerUpOptimizationUtils.sContext,
                PowerUpOptimizationService.class);
        intent.putExtra(SRV_RIL_CRASH_START_MODE, true);
        // startService returns null when the service cannot be found.
        if (PowerUpOptimizationUtils.sContext.startService(intent) == null) {
            Log.e(TAG, "Could not start PowerUpOptimizationService");
        } else {
            Log.d(TAG, "Successfully started PowerUpOptimizationService");
        }
    }
}
