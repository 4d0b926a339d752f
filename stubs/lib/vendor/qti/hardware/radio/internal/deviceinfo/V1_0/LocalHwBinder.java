/*
 * Replacement of the generated HIDL client library of vendor.qti.hardware.radio.internal.deviceinfo
 * @1.0, which no registry serves: the base of its Stub classes. This host carries no hwbinder
 * transactions, so a service calls a stub in process, found as the binder's local interface, and
 * onTransact receives nothing.
 */
package vendor.qti.hardware.radio.internal.deviceinfo.V1_0;

import android.os.HwBinder;
import android.os.HwParcel;
import android.os.IHwBinder;
import android.os.IHwInterface;

abstract class LocalHwBinder extends HwBinder implements IHwInterface {
    private final String mDescriptor;

    LocalHwBinder(String descriptor) {
        mDescriptor = descriptor;
    }

    @Override
    public IHwBinder asBinder() {
        return this;
    }

    @Override
    public IHwInterface queryLocalInterface(String descriptor) {
        return mDescriptor.equals(descriptor) ? this : null;
    }

    @Override
    public boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie) {
        return true;
    }

    @Override
    public boolean unlinkToDeath(IHwBinder.DeathRecipient recipient) {
        return true;
    }

    @Override
    public void onTransact(int code, HwParcel request, HwParcel reply, int flags) {
    }
}
