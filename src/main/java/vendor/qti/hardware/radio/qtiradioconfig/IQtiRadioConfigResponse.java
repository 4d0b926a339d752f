/*
 * Responses the radio configuration service sends to the IQtiRadioConfig requests whose result
 * this client consumes, each with the request's serial and an error code (0 for none).
 * IQtiRadioConfigResponse.Stub maps transaction codes 1 to 5 onto these methods.
 */
package vendor.qti.hardware.radio.qtiradioconfig;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The serial and error code lead every response payload, and each method gets them as its first
 * two arguments in that order.
 */
public interface IQtiRadioConfigResponse extends IInterface {
    /**
     * Replacing '$' with '.' turns a nested class name into its dotted form; Stub attaches this
     * string and onTransact enforces it, so the sender must write exactly the same token.
     */
    public static final String DESCRIPTOR = IQtiRadioConfigResponse.class.getName().replace('$', '.');
    /**
     * getInterfaceVersion and getInterfaceHash in Stub answer the version and hash queries from
     * these two constants.
     */
    int VERSION = 1;
    String HASH = "notfrozen";

    String getInterfaceHash();

    int getInterfaceVersion();

    void getSecureModeStatusResponse(int serial, int errorCode, boolean enabled);

    void getCiwlanCapabilityResponse(int serial, int errorCode, int capability);

    void getDualDataCapabilityResponse(int serial, int errorCode, boolean isCapable);

    /**
     * createIntArray gives null when the sender wrote a negative length, so an implementation must
     * accept a null simTypeInfo.
     */
    void getSimTypeInfoResponse(int serial, int errorCode, int[] simTypeInfo);

    /**
     * readTypedObject yields null when the sender marked the object absent, so info can be null.
     */
    void getAuxiliaryRadioIconInfoResponse(int serial, int errorCode, AuxiliaryRadioIconInfo info);

    /*
     * Receiving side of IQtiRadioConfigResponse, in the layout of IQtiRadioConfigIndication.Stub:
     * onTransact checks the interface token and answers the version and hash queries. For codes 1
     * to 5 it reads the serial, the error code and the value, requires that nothing is left over,
     * and dispatches to the matching abstract method.
     */
    public static abstract class Stub extends Binder implements IQtiRadioConfigResponse {
        /**
         * The binder is marked with VINTF stability and the descriptor attached here, so
         * queryLocalInterface with DESCRIPTOR returns this object when caller and callee share a
         * process.
         */
        public Stub() {
            markVintfStability();
            attachInterface(this, IQtiRadioConfigResponse.DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int _aidl_code, Parcel _aidl_data, Parcel _aidl_reply, int _aidl_flags) throws RemoteException {
            // FIRST_CALL_TRANSACTION to LAST_CALL_TRANSACTION contains codes 1 to 5 and both query
            // codes, so every transaction handled below must carry the interface token.
            if (_aidl_code >= IBinder.FIRST_CALL_TRANSACTION
                    && _aidl_code <= IBinder.LAST_CALL_TRANSACTION) {
                _aidl_data.enforceInterface(IQtiRadioConfigResponse.DESCRIPTOR);
            }
            if (_aidl_code == IBinder.LAST_CALL_TRANSACTION) {
                _aidl_reply.writeNoException();
                _aidl_reply.writeInt(getInterfaceVersion());
                return true;
            } else if (_aidl_code == 16777214) {
                _aidl_reply.writeNoException();
                _aidl_reply.writeString(getInterfaceHash());
                return true;
            }
            // The range check runs before any read, so a code this interface does not know
            // consumes nothing from the parcel before going to Binder.onTransact.
            if (_aidl_code < 1 || _aidl_code > 5) {
                return super.onTransact(_aidl_code, _aidl_data, _aidl_reply, _aidl_flags);
            }
            // Both values are read once before the switch; this works only because every response
            // from 1 to 5 writes serial and then error code ahead of its own value.
            int serial = _aidl_data.readInt();
            int errorCode = _aidl_data.readInt();
            switch (_aidl_code) {
                case 1: {
                    boolean enabled = _aidl_data.readBoolean();
                    // enforceNoDataAvail throws if any bytes remain, so a payload longer than the
                    // expected fields is rejected before the response method runs.
                    _aidl_data.enforceNoDataAvail();
                    getSecureModeStatusResponse(serial, errorCode, enabled);
                    break;
                }
                case 2: {
                    int capability = _aidl_data.readInt();
                    _aidl_data.enforceNoDataAvail();
                    getCiwlanCapabilityResponse(serial, errorCode, capability);
                    break;
                }
                case 3: {
                    boolean isCapable = _aidl_data.readBoolean();
                    _aidl_data.enforceNoDataAvail();
                    getDualDataCapabilityResponse(serial, errorCode, isCapable);
                    break;
                }
                case 4: {
                    int[] simTypeInfo = _aidl_data.createIntArray();
                    _aidl_data.enforceNoDataAvail();
                    getSimTypeInfoResponse(serial, errorCode, simTypeInfo);
                    break;
                }
                // The check at the range guard limits this branch to code 5; for example, code 5
                // parses an AuxiliaryRadioIconInfo and passes it on with the serial and error
                // code.
                default: {
                    AuxiliaryRadioIconInfo info = _aidl_data.readTypedObject(AuxiliaryRadioIconInfo.CREATOR);
                    _aidl_data.enforceNoDataAvail();
                    getAuxiliaryRadioIconInfoResponse(serial, errorCode, info);
                    break;
                }
            }
            // For codes 1 to 5 nothing goes into _aidl_reply; true only signals that the code was
            // handled.
            return true;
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
