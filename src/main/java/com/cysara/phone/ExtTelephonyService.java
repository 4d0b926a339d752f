/*
 * The service that starts the telephony extension: onCreate makes ExtTelephonyServiceImpl, and
 * dump prints the radio configuration client's state.
 */
package com.cysara.phone;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class ExtTelephonyService extends Service {
    ExtTelephonyServiceImpl mServiceImpl;

    @Override
    public void onCreate() {
        super.onCreate();
        mServiceImpl = new ExtTelephonyServiceImpl(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected void dump(FileDescriptor fd, PrintWriter pw, String[] args) {
        mServiceImpl.mQtiRadioConfig.dump(fd, pw, args);
    }
}
