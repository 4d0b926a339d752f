/*
 * Read back by IQtiRadioProxy as a typed object in the size-prefixed layout of
 * AuxiliaryRadioIconInfo. This client reads none of its fields, so readFromParcel checks the size
 * header and skips the record to its end.
 */
package vendor.qti.hardware.radio.qtiradio;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

public class CellularRoamingPreference implements Parcelable {
    public static final Parcelable.Creator<CellularRoamingPreference> CREATOR = new Parcelable.Creator<CellularRoamingPreference>() {
        @Override
        public CellularRoamingPreference createFromParcel(Parcel parcel) {
            CellularRoamingPreference out = new CellularRoamingPreference();
            out.readFromParcel(parcel);
            return out;
        }

        @Override
        public CellularRoamingPreference[] newArray(int size) {
            return new CellularRoamingPreference[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(4);
    }

    public final void readFromParcel(Parcel parcel) {
        int startPosition = parcel.dataPosition();
        int size = parcel.readInt();
        if (size < 4) {
            throw new BadParcelableException("Parcelable too small");
        }
        if (startPosition > Integer.MAX_VALUE - size) {
            throw new BadParcelableException("Overflow in the size of parcelable");
        }
        parcel.setDataPosition(startPosition + size);
    }
}
