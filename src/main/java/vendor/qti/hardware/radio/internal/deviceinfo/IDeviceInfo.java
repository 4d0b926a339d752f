/*
 * Declares the device-info AIDL service: callers register response and indication callbacks, then
 * push feature flags, power info and interactive state.
 */
package vendor.qti.hardware.radio.internal.deviceinfo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDeviceInfo extends IInterface {
    public static final String DESCRIPTOR = "vendor$qti$hardware$radio$internal$deviceinfo$IDeviceInfo".replace('$', '.');

    void sendDeviceInteractiveInfo(int serial, int deviceState);

    void sendDevicePowerInfo(int serial, DevicePowerInfo devicePowerInfo);

    void sendFeaturesSupported(int serial, boolean isPowerInfoSupported,
            boolean isInteractiveStateSupported);

    void setCallbacks(IDeviceInfoResponse iDeviceInfoResponse, IDeviceInfoIndication iDeviceInfoIndication);

    /*
     * Turns a binder into an IDeviceInfo: null gives null, a same-process object registered under the
     * descriptor is returned directly, and any other binder is wrapped in a proxy.
     */
    public static abstract class Stub extends Binder implements IDeviceInfo {
        public static IDeviceInfo asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(IDeviceInfo.DESCRIPTOR);
            if (iin != null && (iin instanceof IDeviceInfo)) {
                return (IDeviceInfo) iin;
            }
            return new Proxy(obj);
        }

        /*
         * Forwards IDeviceInfo calls to a remote binder. Each method obtains a parcel and writes the
         * interface token and its arguments in order. It then sends them as a one-way transaction with no
         * reply parcel, so callers never wait for or receive a result. The transaction codes 1 to 4 are
         * fixed per method and must match the receiving side.
         */
        static final class Proxy implements IDeviceInfo {
            private String mCachedHash = "-1";
            private int mCachedVersion = -1;
            /**
             * The binder that every call is sent through and that asBinder returns.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void setCallbacks(IDeviceInfoResponse deviceInfoResponse, IDeviceInfoIndication deviceInfoIndication) {
                try {
                    // The parcel is obtained for this binder and is always recycled in the finally block,
                    // even when transact fails or throws.
                    Parcel _aidl_data = Parcel.obtain(asBinder());
                    try {
                        _aidl_data.writeInterfaceToken(IDeviceInfo.DESCRIPTOR);
                        // Both callbacks travel as binder references, so the service can call back into
                        // this process; a null callback is written as a null binder.
                        _aidl_data.writeStrongInterface(deviceInfoResponse);
                        _aidl_data.writeStrongInterface(deviceInfoIndication);
                        // FLAG_ONEWAY: the call returns without waiting, which is why the
                        // reply parcel is null.
                        boolean _status = this.mRemote.transact(1, _aidl_data, null,
                                IBinder.FLAG_ONEWAY);
                        if (!_status) {
                            // A false return from transact means the remote side had no handler for the
                            // code.
                            throw new RemoteException("Unimplemented");
                        }
                    } finally {
                        _aidl_data.recycle();
                    }
                } catch (Throwable e) {
                    // Any failure, including the checked RemoteException, passes through unchanged.
                    throw rethrow(e);
                }
            }

            @Override
            public void sendFeaturesSupported(int serial, boolean isPowerInfoSupported,
                    boolean isInteractiveStateSupported) {
                try {
                    Parcel _aidl_data = Parcel.obtain(asBinder());
                    try {
                        _aidl_data.writeInterfaceToken(IDeviceInfo.DESCRIPTOR);
                        _aidl_data.writeInt(serial);
                        _aidl_data.writeBoolean(isPowerInfoSupported);
                        _aidl_data.writeBoolean(isInteractiveStateSupported);
                        boolean _status = this.mRemote.transact(2, _aidl_data, null,
                                IBinder.FLAG_ONEWAY);
                        if (!_status) {
                            throw new RemoteException("Unimplemented");
                        }
                    } finally {
                        _aidl_data.recycle();
                    }
                } catch (Throwable e) {
                    throw rethrow(e);
                }
            }

            @Override
            public void sendDevicePowerInfo(int serial, DevicePowerInfo powerInfo) {
                try {
                    Parcel _aidl_data = Parcel.obtain(asBinder());
                    try {
                        _aidl_data.writeInterfaceToken(IDeviceInfo.DESCRIPTOR);
                        _aidl_data.writeInt(serial);
                        // writeTypedObject writes a presence marker before the fields, so a null powerInfo
                        // goes out as marker 0 with no body.
                        _aidl_data.writeTypedObject(powerInfo, 0);
                        boolean _status = this.mRemote.transact(3, _aidl_data, null,
                                IBinder.FLAG_ONEWAY);
                        if (!_status) {
                            throw new RemoteException("Unimplemented");
                        }
                    } finally {
                        _aidl_data.recycle();
                    }
                } catch (Throwable e) {
                    throw rethrow(e);
                }
            }

            @Override
            public void sendDeviceInteractiveInfo(int serial, int deviceState) {
                try {
                    Parcel _aidl_data = Parcel.obtain(asBinder());
                    try {
                        _aidl_data.writeInterfaceToken(IDeviceInfo.DESCRIPTOR);
                        _aidl_data.writeInt(serial);
                        _aidl_data.writeInt(deviceState);
                        boolean _status = this.mRemote.transact(4, _aidl_data, null,
                                IBinder.FLAG_ONEWAY);
                        if (!_status) {
                            throw new RemoteException("Unimplemented");
                        }
                    } finally {
                        _aidl_data.recycle();
                    }
                } catch (Throwable e) {
                    throw rethrow(e);
                }
            }

            // Rethrows checked exceptions without declaring them.
            private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                // The unchecked cast lets a checked exception escape. The RuntimeException return
                // type only allows callers to write throw rethrow(...), and the method never
                // returns normally.
                throw (T) thrown;
            }
        }
    }
}
