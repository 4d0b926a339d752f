/*
 * Written by IQtiRadioProxy as a typed object in the size-prefixed layout of
 * AuxiliaryRadioIconInfo. This client sets none of its fields, so the record is its 4-byte size
 * header alone.
 */
package vendor.qti.hardware.radio.qtiradio;

import android.os.Parcel;
import android.os.Parcelable;

public class NrUwbIconBandInfo implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(4);
    }
}
