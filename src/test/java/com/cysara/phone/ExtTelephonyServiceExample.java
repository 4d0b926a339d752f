/*
 * Builds ExtTelephonyService on a Robolectric application with two modems and power-up
 * optimization enabled. It runs the main and worker loopers, then starts each service the program
 * requested from its own package. It broadcasts an absent SIM for both slots and prints what the
 * Device saw: tunnel readiness, radio config requests, and per-slot indication and audio
 * callbacks. It ends by printing the service's modules and the radio config dump.
 */
package com.cysara.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SubscriptionManager;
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
 * Starts the service with Robolectric as its host, on the stand-in device, runs the services that
 * it asks for and prints what started: mvn -q test -Dtest=ExtTelephonyServiceExample
 */
@RunWith(RobolectricTestRunner.class)
public class ExtTelephonyServiceExample {
    @Test
    public void run() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // Two active modems give each per-slot part of the program two slots to set up, and the
        // loop below broadcasts for slots 0 and 1.
        shadowOf(context.getSystemService(TelephonyManager.class)).setActiveModemCount(2);
        // The property is set before the service is created, so creation already sees power-up
        // optimization enabled.
        ShadowSystemProperties.override(ExtTelephonyServiceImpl.POWER_UP_OPTIMIZATION_PROPERTY, "1");
        Device device = new Device(context);

        ExtTelephonyService service =
                Robolectric.buildService(ExtTelephonyService.class).create().get();
        // Work posted to the worker thread waits on its own looper, so it has to be drained apart
        // from the main looper.
        Looper extLooper = service.mServiceImpl.mWorkerThreadHandler.getLooper();
        // Each round advances the main clock 500 ms and then drains the worker; three rounds let
        // work posted from one looper to the other, and delayed steps, run to the end.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            shadowOf(extLooper).idle();
        }

        // Robolectric only records the services that the program asks for: start its own as the
        // host would (the tunnel it binds is the stand-in's)
        PrintWriter out = new PrintWriter(System.out, true);
        Intent intent;
        // getNextStartedService removes each intent it returns, so the loop ends once the queue is
        // empty; startId grows only for services actually started here.
        for (int startId = 1; (intent = shadowOf(context).getNextStartedService()) != null; ) {
            ComponentName component = intent.getComponent();
            out.println("started or bound: " + component.getClassName());
            // Components from other packages are only printed, since no class for them is built
            // here.
            if (component.getPackageName().equals(context.getPackageName())) {
                Robolectric.buildService(Class.forName(component.getClassName())
                        .asSubclass(Service.class), intent).create().startCommand(0, startId++);
            }
        }
        // At boot the host broadcasts each slot's SIM card state: both slots are empty
        for (int slot = 0; slot < 2; slot++) {
            context.sendBroadcast(new Intent(TelephonyManager.ACTION_SIM_CARD_STATE_CHANGED)
                    .putExtra(SubscriptionManager.EXTRA_SLOT_INDEX, slot)
                    .putExtra(TelephonyManager.EXTRA_SIM_STATE, TelephonyManager.SIM_STATE_ABSENT));
        }
        // The broadcasts are delivered only when the main looper runs, so it is idled before
        // anything is printed.
        shadowOf(Looper.getMainLooper()).idle();
        // Sorting keeps the printed list in a fixed order whatever order the slots reported in.
        out.println("OEM hook tunnel ATEL ready (status slot): "
                + device.tunnel.atelReady(2).stream().sorted().toList());
        out.println("radio config HAL requests: " + device.radioConfig.requests);
        for (int slot = 0; slot < 2; slot++) {
            out.println("slot " + (slot + 1) + ": radio HAL indication set: "
                    + (device.radio[slot].indication != null) + ", RIL audio callback set: "
                    + (device.rilAudio[slot].callback != null));
        }
        out.println("secure mode controller: " + service.mServiceImpl.mSecureModeController);
        out.println("MMS PDN retry manager: " + service.mServiceImpl.mQtiMmsPdnRetryManager);
        // The dump gets a null file descriptor, so only the PrintWriter is used to print it.
        service.mServiceImpl.mQtiRadioConfig.dump(null, out, new String[0]);
    }
}
