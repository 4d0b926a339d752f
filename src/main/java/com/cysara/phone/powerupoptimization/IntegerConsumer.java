/*
 * Receives one Integer, such as an IMS feature state delivered on an executor, and lets the
 * caller wait for it. get answers STATE_UNAVAILABLE, which is not READY, when nothing arrives in
 * time.
 */
package com.cysara.phone.powerupoptimization;

import android.telephony.ims.feature.ImsFeature;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

class IntegerConsumer implements Consumer<Integer> {
    private final CountDownLatch mReceived = new CountDownLatch(1);
    private volatile int mValue = ImsFeature.STATE_UNAVAILABLE;

    @Override
    public void accept(Integer value) {
        mValue = value;
        mReceived.countDown();
    }

    int get(long timeoutMs) throws InterruptedException {
        mReceived.await(timeoutMs, TimeUnit.MILLISECONDS);
        return mValue;
    }
}
