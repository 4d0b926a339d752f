/*
 * Tracks whether the radio reports secure mode and shows it as a lock icon in the status bar. The
 * constructor registers a callback with QtiRadioConfigAidl. Each status change stores the flag in
 * a shared static field, which isInSecureMode reads without needing an instance, and then shows or
 * removes the icon. dispose unregisters the callback.
 */
package com.cysara.phone;

import android.app.StatusBarManager;
import android.content.Context;
import android.util.Log;

public class QtiSecureModeController {

    private static final String TAG = "QtiSecureModeController";
    private static final String SECURE_MODE_ICON_SLOT_NAME = "secure_mode";

    private Context mContext;
    private StatusBarManager mStatusBarManager;
    /**
     * Static and volatile so that a value written on the callback's thread is visible to any
     * caller of the static getter. All instances share it.
     */
    private static volatile boolean mIsInSecureMode;
    private final QtiRadioConfigAidl.IQtiRadioConfigInternalCallback mCallback =
            new QtiRadioConfigAidl.IQtiRadioConfigInternalCallback() {
        @Override
        public void onSecureModeStatusChange(boolean enabled) {
            Log.d(TAG, "onSecureModeStatusChange: enabled = " + enabled);
            updateSecureModeStatus(enabled);
        }
    };

    public QtiSecureModeController(Context context) {
        mContext = context;
        mStatusBarManager = mContext.getSystemService(StatusBarManager.class);
        QtiRadioConfigAidl.registerInternalCallback(mCallback);
    }

    public void updateSecureModeStatus(boolean enabled) {
        mIsInSecureMode = enabled;
        toggleSecureModeIcon(enabled);
    }

    private void toggleSecureModeIcon(boolean enabled) {
        // When the config flag is off, the stored status still changes but the icon is left
        // untouched.
        if(!mContext.getResources().getBoolean(R.bool.show_secure_mode_icon)) {
            Log.d(TAG, "Secure Mode status bar icon disabled from config.");
        } else if (enabled) {
            Log.d(TAG, "Showing the Secure Mode icon");
            mStatusBarManager.setIcon(SECURE_MODE_ICON_SLOT_NAME, android.R.drawable.ic_lock_lock,
                    0, mContext.getString(R.string.secure_mode_status_bar_icon_description));
        } else {
            Log.d(TAG, "Removing the Secure Mode icon");
            mStatusBarManager.removeIcon(SECURE_MODE_ICON_SLOT_NAME);
        }
    }

    public static boolean isInSecureMode() {
        return mIsInSecureMode;
    }

    /**
     * Until this runs, the callback stays registered and keeps updating the flag and icon.
     */
    public void dispose() {
        QtiRadioConfigAidl.unRegisterInternalCallback(mCallback);
    }
}
