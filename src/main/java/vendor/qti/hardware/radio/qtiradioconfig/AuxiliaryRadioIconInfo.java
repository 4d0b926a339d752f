/*
 * Carries one int, dsdaCategory, across Binder as a size-prefixed record. writeToParcel reserves a
 * length slot, writes the field, then back-fills the slot with the bytes written. readFromParcel
 * uses that length to read only the fields the sender included and then to land at the record's
 * end. AuxiliaryRadioIconInfoCreator builds instances through readFromParcel.
 */
package vendor.qti.hardware.radio.qtiradioconfig;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

public class AuxiliaryRadioIconInfo implements Parcelable {
    public static final Parcelable.Creator<AuxiliaryRadioIconInfo> CREATOR =
            new AuxiliaryRadioIconInfoCreator();
    public int dsdaCategory;

    @Override
    public final int getStability() {
        return 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int startPosition = parcel.dataPosition();
        parcel.writeInt(0);
        parcel.writeInt(this.dsdaCategory);
        int endPosition = parcel.dataPosition();
        parcel.setDataPosition(startPosition);
        // The size includes the 4-byte header itself, so a record with dsdaCategory is 8 bytes;
        // the position is then restored to the end so later writes follow the record.
        parcel.writeInt(endPosition - startPosition);
        parcel.setDataPosition(endPosition);
    }

    public final void readFromParcel(Parcel parcel) {
        int startPosition = parcel.dataPosition();
        int size = parcel.readInt();
        try {
            // A size below 4 cannot cover its own header and is rejected; a size of exactly 4
            // returns at the next check with dsdaCategory unchanged.
            if (size < 4) {
                throw new BadParcelableException("Parcelable too small");
            }
            if (parcel.dataPosition() - startPosition >= size) {
                return;
            }
            this.dsdaCategory = parcel.readInt();
        } finally {
            // The end is the start plus the declared size, so fields from a longer record are
            // skipped: starting at 100 with size 12, only 8 bytes are read and the position lands
            // at 112. If that sum would pass Integer.MAX_VALUE, it throws instead of
            // repositioning.
            if (startPosition > Integer.MAX_VALUE - size) {
                throw new BadParcelableException("Overflow in the size of parcelable");
            } else {
                parcel.setDataPosition(startPosition + size);
            }
        }
    }
}
