/*
 * Decodes DualDataRecommendation for Parcel.readTypedObject and similar callers. createFromParcel
 * makes an empty instance and has readFromParcel fill it from the current position, and newArray
 * allocates an array of the requested size.
 */
package vendor.qti.hardware.radio.qtiradioconfig;

import android.os.Parcel;
import android.os.Parcelable;

class DualDataRecommendationCreator implements Parcelable.Creator<DualDataRecommendation> {
    @Override
    public DualDataRecommendation createFromParcel(Parcel _aidl_parcel) {
        DualDataRecommendation _aidl_out = new DualDataRecommendation();
        _aidl_out.readFromParcel(_aidl_parcel);
        return _aidl_out;
    }

    @Override
    public DualDataRecommendation[] newArray(int _aidl_size) {
        return new DualDataRecommendation[_aidl_size];
    }
}
