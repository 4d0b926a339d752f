/*
 * Adapts a Handler to Executor so PhoneStateListener callbacks run on that Handler's thread, with
 * each command posted in order.
 */
package com.cysara.phone.devicestatistics;

import android.os.Handler;

import java.util.concurrent.Executor;

class HandlerExecutor implements Executor {
    private final Handler mHandler;

    public HandlerExecutor(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void execute(Runnable command) {
        mHandler.post(command);
    }
}
