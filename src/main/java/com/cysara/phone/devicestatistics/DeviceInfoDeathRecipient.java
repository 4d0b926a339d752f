/*
 * Reacts to the deviceinfo HAL process dying by clearing the client's service reference and radio
 * listener, so all sends stop until the service registers again.
 */
package com.cysara.phone.devicestatistics;

import android.os.IHwBinder;
import android.util.Log;

final class DeviceInfoDeathRecipient implements IHwBinder.DeathRecipient {
    final DeviceInfoHidlClient hidlClient;

    DeviceInfoDeathRecipient(DeviceInfoHidlClient  hidlClient) {
        this.hidlClient = hidlClient;
    }

    @Override
    public void serviceDied(long cookie) {
        Log.e("DeviceInfoHidlClient", " IDeviceInfo Died");
        hidlClient.cleanUp();
    }
}
