/*
 * Response side of IQtiRadio. This client consumes none of its responses, so it declares no
 * method and QtiRadioAidl registers none.
 */
package vendor.qti.hardware.radio.qtiradio;

import android.os.IInterface;

public interface IQtiRadioResponse extends IInterface {
}
