/*
 * Carries battery and power-save state across AIDL calls as a size-prefixed parcelable.
 * writeToParcel records the byte length of its block in front of the fields. readFromParcel uses
 * that length both to stop early when the sender wrote fewer fields and to skip fields it does not
 * know. That keeps writers and readers with differing field sets in step. CREATOR builds a default
 * instance and fills it through readFromParcel.
 */
package vendor.qti.hardware.radio.internal.deviceinfo;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

public class DevicePowerInfo implements Parcelable {
    public static final Parcelable.Creator<DevicePowerInfo> CREATOR = new Parcelable.Creator<DevicePowerInfo>() {
        public DevicePowerInfo createFromParcel(Parcel _aidl_source) {
            DevicePowerInfo _aidl_out = new DevicePowerInfo();
            _aidl_out.readFromParcel(_aidl_source);
            return _aidl_out;
        }

        @Override
        public DevicePowerInfo[] newArray(int _aidl_size) {
            return new DevicePowerInfo[_aidl_size];
        }
    };
    /**
     * These defaults remain whenever a received block ends before the field is reached.
     */
    public byte batteryLevel = 0;
    public byte batteryLevelIndex = 0;
    public long chargingMode = 0;
    public boolean powerSaveMode = false;
    public int totalBatteryCapacity = 0;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public final int getStability() {
        // 1 marks the parcelable as VINTF-stable, which lets it appear in stable AIDL interfaces.
        return 1;
    }

    public final void writeToParcel(Parcel _aidl_parcel, int _aidl_flag) {
        int _aidl_start_pos = _aidl_parcel.dataPosition();
        // This placeholder for the size is overwritten once the end position is known.
        _aidl_parcel.writeInt(0);
        // Field order here is the wire order and must match readFromParcel exactly.
        _aidl_parcel.writeLong(this.chargingMode);
        _aidl_parcel.writeInt(this.totalBatteryCapacity);
        _aidl_parcel.writeByte(this.batteryLevel);
        _aidl_parcel.writeByte(this.batteryLevelIndex);
        _aidl_parcel.writeBoolean(this.powerSaveMode);
        int _aidl_end_pos = _aidl_parcel.dataPosition();
        _aidl_parcel.setDataPosition(_aidl_start_pos);
        // The size counts the 4-byte prefix itself; Parcel stores the byte and boolean fields as
        // 4-byte ints, so a full block is 4+8+4+4+4+4 = 28.
        _aidl_parcel.writeInt(_aidl_end_pos - _aidl_start_pos);
        _aidl_parcel.setDataPosition(_aidl_end_pos);
    }

    public final void readFromParcel(Parcel _aidl_parcel) {
        int _aidl_start_pos = _aidl_parcel.dataPosition();
        int _aidl_parcelable_size = _aidl_parcel.readInt();
        try {
            // A size below 4 cannot even cover its own prefix.
            if (_aidl_parcelable_size < 4) {
                throw new BadParcelableException("Parcelable too small");
            }
            // Fields beyond the written size keep their defaults.
            readFields: {
                if (_aidl_parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) {
                    break readFields;
                }
                this.chargingMode = _aidl_parcel.readLong();
                if (_aidl_parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) {
                    break readFields;
                }
                this.totalBatteryCapacity = _aidl_parcel.readInt();
                if (_aidl_parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) {
                    break readFields;
                }
                this.batteryLevel = _aidl_parcel.readByte();
                if (_aidl_parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) {
                    break readFields;
                }
                this.batteryLevelIndex = _aidl_parcel.readByte();
                if (_aidl_parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) {
                    break readFields;
                }
                this.powerSaveMode = _aidl_parcel.readBoolean();
            }
        } catch (Throwable e) {
            // Before rethrowing, the position is moved past the whole block so the next read
            // starts at the following item; this happens only when start plus size still fits in
            // an int.
            if (_aidl_start_pos <= Integer.MAX_VALUE - _aidl_parcelable_size) {
                _aidl_parcel.setDataPosition(_aidl_start_pos + _aidl_parcelable_size);
                throw e;
            }
            throw new BadParcelableException("Overflow in the size of parcelable");
        }
        if (_aidl_start_pos > Integer.MAX_VALUE - _aidl_parcelable_size) {
            throw new BadParcelableException("Overflow in the size of parcelable");
        }
        // Jumps to the end of the block, which skips trailing fields written by a sender that has
        // more of them.
        _aidl_parcel.setDataPosition(_aidl_start_pos + _aidl_parcelable_size);
    }
}
