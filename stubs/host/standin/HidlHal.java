/*
 * Base of the HIDL HAL stand-ins: a service living in this process, found through
 * HidlServiceManager as its binder's local interface. register() adds it under its instance name,
 * die() takes it away and calls the death recipients linked to it.
 */
package standin;

import android.os.HwParcel;
import android.os.IHwBinder;
import android.os.IHwInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

abstract class HidlHal implements IHwBinder, IHwInterface {
    private final String mInterfaceName;
    private final String mInstance;
    private final List<IHwBinder.DeathRecipient> mDeathRecipients = new ArrayList<>();

    HidlHal(String interfaceName, String instance) {
        mInterfaceName = interfaceName;
        mInstance = instance;
    }

    public void register() throws RemoteException {
        HidlServiceManager.add(mInterfaceName, mInstance, this);
    }

    public void die() {
        HidlServiceManager.remove(mInterfaceName, mInstance);
        for (IHwBinder.DeathRecipient recipient : new ArrayList<>(mDeathRecipients)) {
            recipient.serviceDied(0);
        }
    }

    @Override
    public IHwBinder asBinder() {
        return this;
    }

    @Override
    public IHwInterface queryLocalInterface(String descriptor) {
        return mInterfaceName.equals(descriptor) ? this : null;
    }

    @Override
    public void transact(int code, HwParcel request, HwParcel reply, int flags) {
        throw new UnsupportedOperationException("no hwbinder transactions on this host");
    }

    @Override
    public boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie) {
        return mDeathRecipients.add(recipient);
    }

    @Override
    public boolean unlinkToDeath(IHwBinder.DeathRecipient recipient) {
        return mDeathRecipients.remove(recipient);
    }
}
