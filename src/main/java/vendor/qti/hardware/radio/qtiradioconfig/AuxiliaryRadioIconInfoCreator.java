/*
 * Decodes AuxiliaryRadioIconInfo for Parcel.readTypedObject and similar callers. createFromParcel
 * makes an empty instance and lets readFromParcel fill it from the parcel's current position, and
 * newArray allocates an array of the requested size.
 */
package vendor.qti.hardware.radio.qtiradioconfig;

import android.os.Parcel;
import android.os.Parcelable;

class AuxiliaryRadioIconInfoCreator implements Parcelable.Creator<AuxiliaryRadioIconInfo> {
    @Override
    public AuxiliaryRadioIconInfo createFromParcel(Parcel _aidl_parcel) {
        AuxiliaryRadioIconInfo _aidl_out = new AuxiliaryRadioIconInfo();
        _aidl_out.readFromParcel(_aidl_parcel);
        return _aidl_out;
    }

    @Override
    public AuxiliaryRadioIconInfo[] newArray(int _aidl_size) {
        return new AuxiliaryRadioIconInfo[_aidl_size];
    }
}
