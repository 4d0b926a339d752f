/*
 * Writes AuxiliaryRadioIconInfo, DualDataRecommendation and DevicePowerInfo through one Parcel,
 * reads them back, and checks how the size prefix is used on reading. A record shorter than the
 * reader expects leaves the remaining fields at their defaults. A longer record is skipped to the
 * end its size gives. In both cases the next item is still read from the right place. A size under
 * 4, or one that runs past the int range, is refused with BadParcelableException.
 */
package vendor.qti.hardware.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.BadParcelableException;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vendor.qti.hardware.radio.internal.deviceinfo.DevicePowerInfo;
import vendor.qti.hardware.radio.qtiradioconfig.AuxiliaryRadioIconInfo;
import vendor.qti.hardware.radio.qtiradioconfig.DualDataRecommendation;

/** The size-prefixed parcelables: a 4-byte size, then the fields the size covers. */
@RunWith(RobolectricTestRunner.class)
public class ParcelablesTest {

    @Test
    public void readsBackWhatItWrites() {
        Parcel parcel = Parcel.obtain();
        AuxiliaryRadioIconInfo icon = new AuxiliaryRadioIconInfo();
        icon.dsdaCategory = 3;
        icon.writeToParcel(parcel, 0);
        DualDataRecommendation recommendation = new DualDataRecommendation();
        recommendation.sub = 1;
        recommendation.action = 2;
        recommendation.writeToParcel(parcel, 0);
        DevicePowerInfo power = new DevicePowerInfo();
        power.chargingMode = 2;
        power.totalBatteryCapacity = 4000;
        power.batteryLevel = 55;
        power.batteryLevelIndex = 2;
        power.powerSaveMode = true;
        power.writeToParcel(parcel, 0);
        // Sizes include the 4-byte prefix: 4 + one int = 8; 4 + two ints = 12; 4 + the 8-byte
        // chargingMode + three ints + the boolean, which Parcel writes as a 4-byte int, = 28.
        assertEquals(8 + 12 + 28, parcel.dataPosition());

        parcel.setDataPosition(0);
        assertEquals(3, AuxiliaryRadioIconInfo.CREATOR.createFromParcel(parcel).dsdaCategory);
        DualDataRecommendation readRecommendation =
                DualDataRecommendation.CREATOR.createFromParcel(parcel);
        assertEquals(1, readRecommendation.sub);
        assertEquals(2, readRecommendation.action);
        DevicePowerInfo readPower = DevicePowerInfo.CREATOR.createFromParcel(parcel);
        assertEquals(2, readPower.chargingMode);
        assertEquals(4000, readPower.totalBatteryCapacity);
        assertEquals(55, readPower.batteryLevel);
        assertEquals(2, readPower.batteryLevelIndex);
        assertTrue(readPower.powerSaveMode);
        parcel.recycle();
    }

    @Test
    public void shorterRecordLeavesLaterFieldsAtDefaults() {
        Parcel parcel = Parcel.obtain();
        // A size of 8 covers only the prefix and sub, so action stays 0; the 12 that follows
        // covers the prefix and the 8-byte chargingMode, so totalBatteryCapacity stays 0. Reading
        // 99 afterwards shows each reader stopped at its record's end.
        parcel.writeInt(8);
        parcel.writeInt(1);     // sub only
        parcel.writeInt(12);
        parcel.writeLong(2);    // chargingMode only
        parcel.writeInt(99);    // the next item
        parcel.setDataPosition(0);

        DualDataRecommendation recommendation =
                DualDataRecommendation.CREATOR.createFromParcel(parcel);
        assertEquals(1, recommendation.sub);
        assertEquals(0, recommendation.action);
        DevicePowerInfo power = DevicePowerInfo.CREATOR.createFromParcel(parcel);
        assertEquals(2, power.chargingMode);
        assertEquals(0, power.totalBatteryCapacity);
        assertEquals(99, parcel.readInt());
        parcel.recycle();
    }

    @Test
    public void longerRecordIsSkippedToItsEnd() {
        Parcel parcel = Parcel.obtain();
        // 16 = prefix + dsdaCategory + two ints the reader does not know; it moves on to offset
        // 16, so the next readInt gives 99.
        parcel.writeInt(16);
        parcel.writeInt(3);
        parcel.writeInt(7);     // fields this reader does not know
        parcel.writeInt(7);
        parcel.writeInt(99);
        parcel.setDataPosition(0);

        assertEquals(3, AuxiliaryRadioIconInfo.CREATOR.createFromParcel(parcel).dsdaCategory);
        assertEquals(99, parcel.readInt());
        parcel.recycle();
    }

    @Test
    public void sizeUnderFourOrPastIntRangeIsRefused() {
        Parcel parcel = Parcel.obtain();
        // A size of 3 is smaller than the 4-byte prefix itself.
        parcel.writeInt(3);
        parcel.setDataPosition(0);
        assertThrows(BadParcelableException.class, () -> DevicePowerInfo.CREATOR.createFromParcel(parcel));

        parcel.setDataPosition(0);
        parcel.writeInt(0);
        parcel.writeInt(Integer.MAX_VALUE);
        // Reading starts at offset 4, where the size is Integer.MAX_VALUE; 4 + 2147483647 passes
        // the int range, which produces the overflow message.
        parcel.setDataPosition(4);
        BadParcelableException overflow = assertThrows(BadParcelableException.class,
                () -> DualDataRecommendation.CREATOR.createFromParcel(parcel));
        assertEquals("Overflow in the size of parcelable", overflow.getMessage());
        parcel.recycle();
    }
}
