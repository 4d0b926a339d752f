/*
 * Indications one slot's radio service sends. IQtiRadioIndication.Stub maps transaction code 1
 * onto the one this client consumes: the slot's traffic protection status changing.
 */
package vendor.qti.hardware.radio.qtiradio;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IQtiRadioIndication extends IInterface {
    public static final String DESCRIPTOR = IQtiRadioIndication.class.getName().replace('$', '.');
    int VERSION = 1;
    String HASH = "notfrozen";

    String getInterfaceHash();

    int getInterfaceVersion();

    void onTrafficProtectionStatusChanged(boolean isProtected);

    /*
     * Receiving side of IQtiRadioIndication, in the layout of IQtiRadioConfigIndication.Stub:
     * onTransact checks the interface token, answers the version and hash queries, and for code 1
     * reads the boolean, requires that nothing is left over and dispatches it.
     */
    public static abstract class Stub extends Binder implements IQtiRadioIndication {
        public Stub() {
            markVintfStability();
            attachInterface(this, IQtiRadioIndication.DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int _aidl_code, Parcel _aidl_data, Parcel _aidl_reply, int _aidl_flags) throws RemoteException {
            if (_aidl_code >= IBinder.FIRST_CALL_TRANSACTION
                    && _aidl_code <= IBinder.LAST_CALL_TRANSACTION) {
                _aidl_data.enforceInterface(IQtiRadioIndication.DESCRIPTOR);
            }
            if (_aidl_code == IBinder.LAST_CALL_TRANSACTION) {
                _aidl_reply.writeNoException();
                _aidl_reply.writeInt(getInterfaceVersion());
                return true;
            } else if (_aidl_code == 16777214) {
                _aidl_reply.writeNoException();
                _aidl_reply.writeString(getInterfaceHash());
                return true;
            } else if (_aidl_code == 1) {
                boolean isProtected = _aidl_data.readBoolean();
                _aidl_data.enforceNoDataAvail();
                onTrafficProtectionStatusChanged(isProtected);
                return true;
            }
            return super.onTransact(_aidl_code, _aidl_data, _aidl_reply, _aidl_flags);
        }

        @Override
        public final int getInterfaceVersion() {
            return VERSION;
        }

        @Override
        public final String getInterfaceHash() {
            return HASH;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
