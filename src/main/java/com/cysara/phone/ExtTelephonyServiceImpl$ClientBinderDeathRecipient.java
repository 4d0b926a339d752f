package com.cysara.phone;

import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.cysara.extphone.IExtPhoneCallback;

class ExtTelephonyServiceImpl$ClientBinderDeathRecipient implements IBinder.DeathRecipient {
    private static final String TAG = "ExtTelephonyServiceImpl";

    final ExtTelephonyServiceImpl mService;
    IExtPhoneCallback mCallback;

    public ExtTelephonyServiceImpl$ClientBinderDeathRecipient(ExtTelephonyServiceImpl service,
            IExtPhoneCallback cb) {
        mService = service;
        Log.d(TAG, "registering for client cb = " + cb + " binder = "
                + cb.asBinder() + " death notification");
        mCallback = cb;
    }

    @Override
    public void binderDied() {
        Log.d(TAG, "Client callback = " + mCallback + " binder = "
                + mCallback.asBinder() + "died");
        mCallback.asBinder().unlinkToDeath(this, 0);
        try {
            mService.unregisterCallback(mCallback);
        } catch (RemoteException e) {
            Log.e(TAG, "Exception while unregistering callback = " + mCallback
                    + " binder = " + mCallback.asBinder());
        }
    }
}
