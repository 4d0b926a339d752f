/*
 * Supplies the response callback that initDeviceInfo registers with the HAL; each method matches
 * one request the client sends and receives that request's serial together with an error code.
 */
package com.cysara.phone.devicestatistics;

import vendor.qti.hardware.radio.internal.deviceinfo.V1_0.IDeviceInfoResponse;

class DeviceInfoResponse extends IDeviceInfoResponse.Stub {
    DeviceInfoResponse(DeviceInfoHidlClient  hidlClient) {
    }

    @Override
    public void sendFeaturesSupportedResponse(int serial, int errorResponse) {
    }

    @Override
    public void sendDevicePowerInfoResponse(int serial, int errorResponse) {
    }

    @Override
    public void sendDeviceInteractiveInfoResponse(int serial, int errorResponse) {
    }
}
