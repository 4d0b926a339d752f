/*
 * Stand-in for the host's hwbinder service lookup: a Robolectric shadow of HwBinder.getService,
 * installed for every test through robolectric.properties, that answers from HidlServiceManager.
 */
package standin;

import android.os.HwBinder;
import android.os.IHwBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = HwBinder.class, isInAndroidSdk = false)
public class ShadowHwBinder {
    @Implementation
    protected static IHwBinder getService(String iface, String serviceName, boolean retry) {
        return HidlServiceManager.getService(iface, serviceName);
    }
}
