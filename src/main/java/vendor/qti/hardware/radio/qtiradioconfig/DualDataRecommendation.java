/*
 * Carries two ints, sub and action, across Binder in the same size-prefixed layout as
 * AuxiliaryRadioIconInfo: a 4-byte total length, then sub, then action. readFromParcel reads the
 * fields in that order while the declared length still covers them, then jumps to the record's
 * end. Because of this, the field order in the writer and the reader must stay in step. The
 * indication stub decodes one of these for onDualDataRecommendation.
 */
package vendor.qti.hardware.radio.qtiradioconfig;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

public class DualDataRecommendation implements Parcelable {
    public static final Parcelable.Creator<DualDataRecommendation> CREATOR =
            new DualDataRecommendationCreator();
    public int action;
    public int sub;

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
        // sub is written before action to match readFromParcel, so a full record is 12 bytes: the
        // header plus two ints.
        parcel.writeInt(this.sub);
        parcel.writeInt(this.action);
        int endPosition = parcel.dataPosition();
        parcel.setDataPosition(startPosition);
        parcel.writeInt(endPosition - startPosition);
        parcel.setDataPosition(endPosition);
    }

    public final void readFromParcel(Parcel parcel) {
        int startPosition = parcel.dataPosition();
        int size = parcel.readInt();
        try {
            if (size < 4) {
                throw new BadParcelableException("Parcelable too small");
            }
            // Each field is read only while the bytes consumed since the header stay below the
            // declared size. With size 8, sub is read, then 8 >= 8 returns, and action keeps its
            // prior value.
            if (parcel.dataPosition() - startPosition < size) {
                this.sub = parcel.readInt();
            } else {
                return;
            }
            if (parcel.dataPosition() - startPosition >= size) {
                return;
            }
            this.action = parcel.readInt();
        } finally {
            if (startPosition > Integer.MAX_VALUE - size) {
                throw new BadParcelableException("Overflow in the size of parcelable");
            } else {
                parcel.setDataPosition(startPosition + size);
            }
        }
    }
}
