package com.cysara.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.PrintWriter;
import java.time.Duration;

import standin.Device;

/**
 * Starts the service with Robolectric as its host, on the stand-in device, and prints what
 * started: mvn -q test -Dtest=ExtTelephonyServiceExample
 */
@RunWith(RobolectricTestRunner.class)
public class ExtTelephonyServiceExample {
    @Test
    public void run() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context.getSystemService(TelephonyManager.class)).setActiveModemCount(2);
        ShadowSystemProperties.override(ExtTelephonyServiceImpl.POWER_UP_OPTIMIZATION_PROPERTY, "1");
        Device device = new Device(context);

        ExtTelephonyService service =
                Robolectric.buildService(ExtTelephonyService.class).create().get();
        Looper extLooper = service.mServiceImpl.mWorkerThreadHandler.getLooper();
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            shadowOf(extLooper).idle();
        }

        PrintWriter out = new PrintWriter(System.out, true);
        for (Intent intent; (intent = shadowOf(context).getNextStartedService()) != null; ) {
            out.println("started or bound: " + intent.getComponent().getClassName());
        }
        out.println("radio config HAL requests: " + device.radioConfig.requests);
        for (int slot = 0; slot < 2; slot++) {
            out.println("slot " + (slot + 1) + ": radio HAL indication set: "
                    + (device.radio[slot].indication != null) + ", RIL audio callback set: "
                    + (device.rilAudio[slot].callback != null));
        }
        out.println("secure mode controller: " + service.mServiceImpl.mSecureModeController);
        out.println("MMS PDN retry manager: " + service.mServiceImpl.mQtiMmsPdnRetryManager);
        service.mServiceImpl.mQtiRadioConfig.dump(null, out, new String[0]);
    }
}
