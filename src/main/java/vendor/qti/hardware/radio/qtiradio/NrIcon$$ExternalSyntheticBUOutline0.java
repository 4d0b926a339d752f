/*
 * Shared throw of the size-prefixed parcelables, reached when a record's start plus its declared
 * size would pass Integer.MAX_VALUE.
 */
package vendor.qti.hardware.radio.qtiradio;

import android.os.BadParcelableException;

public final class NrIcon$$ExternalSyntheticBUOutline0 {
    public static void m() {
        throw new BadParcelableException("Overflow in the size of parcelable");
    }
}
