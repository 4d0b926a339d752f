/*
 * Stand-in for the device config controller, a module of which this source holds nothing but the
 * calls that make it and tell it of modem count changes.
 */
package com.cysara.phone;

import android.util.Log;

public class QtiDeviceConfigController {
    private static final String TAG = "QtiDeviceConfigController";

    public void onMultiSimConfigChanged(int numPhones) {
        Log.d(TAG, "onMultiSimConfigChanged: " + numPhones + " (stand-in)");
    }
}
