/*
 * Stand-in for the primary IMEI handler, a module of which this source holds nothing but the calls
 * that make and destroy it.
 */
package com.cysara.phone;

import android.util.Log;

public class QtiPrimaryImeiHandler {
    private static final String TAG = "QtiPrimaryImeiHandler";

    QtiPrimaryImeiHandler() {
        Log.d(TAG, "created (stand-in)");
    }

    public void destroy() {
        Log.d(TAG, "destroy (stand-in)");
    }
}
