/*
 * Callbacks the radio configuration service invokes to report state changes.
 * IQtiRadioConfigIndication.Stub maps incoming transaction codes 1 to 9 onto these methods.
 * getInterfaceVersion and getInterfaceHash answer the version and hash queries.
 */
package vendor.qti.hardware.radio.qtiradioconfig;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IQtiRadioConfigIndication extends IInterface {
    public static final String DESCRIPTOR = IQtiRadioConfigIndication.class.getName().replace('$', '.');

    String getInterfaceHash();

    int getInterfaceVersion();

    void onAuxiliaryRadioIconInfoChange(AuxiliaryRadioIconInfo info);

    void onCiwlanCapabilityChanged(int capability);

    void onDdsSwitchCapabilityChanged(boolean isCapable);

    void onDdsSwitchCriteriaChanged(boolean criteria);

    void onDdsSwitchRecommendation(int recommendedSlotId);

    void onDualDataCapabilityChanged(boolean isCapable);

    void onDualDataRecommendation(DualDataRecommendation recommendation);

    void onQcareLoggingStatusChange(int status);

    void onSecureModeStatusChange(boolean enabled);

    /*
     * Receiving side of IQtiRadioConfigIndication. onTransact checks the interface token and answers
     * the version and hash queries. For codes 1 to 9 it reads each argument, requires that nothing is
     * left over, and dispatches to the matching abstract callback. Subclasses supply the callbacks,
     * and the stub itself is the binder handed to the service.
     */
    public static abstract class Stub extends Binder implements IQtiRadioConfigIndication {
        public Stub() {
            // Marks this binder VINTF-stable, which its parcelables' stability value 1 matches.
            markVintfStability();
            // Registers this object under DESCRIPTOR, so queryLocalInterface finds it in-process and
            // no proxy is needed.
            attachInterface(this, IQtiRadioConfigIndication.DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int _aidl_code, Parcel _aidl_data, Parcel _aidl_reply, int _aidl_flags) throws RemoteException {
            // Codes from 1 to 16777215, including the version query, require the caller's interface
            // token; codes outside that range are not checked here.
            if (_aidl_code >= IBinder.FIRST_CALL_TRANSACTION
                    && _aidl_code <= IBinder.LAST_CALL_TRANSACTION) {
                _aidl_data.enforceInterface(IQtiRadioConfigIndication.DESCRIPTOR);
            }
            // The version and hash queries write a no-exception status before the value, which is the
            // layout IQtiRadioConfigProxy.getInterfaceVersion reads back.
            if (_aidl_code == IBinder.LAST_CALL_TRANSACTION) {
                _aidl_reply.writeNoException();
                _aidl_reply.writeInt(getInterfaceVersion());
                return true;
            } else if (_aidl_code == 16777214) {
                _aidl_reply.writeNoException();
                _aidl_reply.writeString(getInterfaceHash());
                return true;
            } else {
                switch (_aidl_code) {
                    case 1:
                        boolean secureModeEnabled = _aidl_data.readBoolean();
                        // enforceNoDataAvail throws if bytes remain after the arguments, so a request
                        // carrying extra data is refused before the callback runs.
                        _aidl_data.enforceNoDataAvail();
                        onSecureModeStatusChange(secureModeEnabled);
                        break;
                    case 2:
                        boolean dualDataCapable = _aidl_data.readBoolean();
                        _aidl_data.enforceNoDataAvail();
                        onDualDataCapabilityChanged(dualDataCapable);
                        break;
                    case 3:
                        // readTypedObject reads a presence marker first, so recommendation is null
                        // when the sender wrote none; otherwise DualDataRecommendation.CREATOR decodes
                        // it.
                        DualDataRecommendation recommendation = _aidl_data.readTypedObject(DualDataRecommendation.CREATOR);
                        _aidl_data.enforceNoDataAvail();
                        onDualDataRecommendation(recommendation);
                        break;
                    case 4:
                        int ciwlanCapability = _aidl_data.readInt();
                        _aidl_data.enforceNoDataAvail();
                        onCiwlanCapabilityChanged(ciwlanCapability);
                        break;
                    case 5:
                        boolean ddsSwitchCapable = _aidl_data.readBoolean();
                        _aidl_data.enforceNoDataAvail();
                        onDdsSwitchCapabilityChanged(ddsSwitchCapable);
                        break;
                    case 6:
                        boolean ddsSwitchCriteria = _aidl_data.readBoolean();
                        _aidl_data.enforceNoDataAvail();
                        onDdsSwitchCriteriaChanged(ddsSwitchCriteria);
                        break;
                    case 7:
                        int recommendedSlotId = _aidl_data.readInt();
                        _aidl_data.enforceNoDataAvail();
                        onDdsSwitchRecommendation(recommendedSlotId);
                        break;
                    case 8:
                        int loggingStatus = _aidl_data.readInt();
                        _aidl_data.enforceNoDataAvail();
                        onQcareLoggingStatusChange(loggingStatus);
                        break;
                    case 9:
                        AuxiliaryRadioIconInfo iconInfo = _aidl_data.readTypedObject(AuxiliaryRadioIconInfo.CREATOR);
                        _aidl_data.enforceNoDataAvail();
                        onAuxiliaryRadioIconInfoChange(iconInfo);
                        break;
                    default:
                        // Unknown codes go to Binder.onTransact, which handles its own codes and
                        // returns false for the rest.
                        return super.onTransact(_aidl_code, _aidl_data, _aidl_reply, _aidl_flags);
                }
                return true;
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
