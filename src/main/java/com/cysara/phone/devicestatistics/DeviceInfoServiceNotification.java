/*
 * Passes service manager registration events to the client: each time the deviceinfo instance
 * registers, including one already running, it sets up the HAL connection and then announces the
 * supported features.
 */
package com.cysara.phone.devicestatistics;

import android.hidl.manager.V1_0.IServiceNotification;
import android.util.Log;

final class DeviceInfoServiceNotification extends IServiceNotification.Stub {

    final DeviceInfoHidlClient hidlClient;

    DeviceInfoServiceNotification(DeviceInfoHidlClient  hidlClient) {
          this.hidlClient = hidlClient;
    }

    @Override
    public void onRegistration(String fqName, String name, boolean preexisting) {
          Log.i("DeviceInfoHidlClient", "Device Info service started "
              + fqName + " " + name
              + " preexisting =" + preexisting);

          //Init the device info service and report supported features
          hidlClient.initDeviceInfo();
          // Must follow initDeviceInfo, because sending needs the service fetched there and the
          // radio flag seeded there.
          hidlClient.sendFeaturesSupported(true,true);
     }
}
