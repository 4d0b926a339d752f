/*
 * Stand-in for one slot's radio HAL service (IQtiRadio/slotN), a device service these machines
 * lack. register(slotId) serves it through Robolectric's ShadowServiceManager. It keeps the slot's
 * traffic protection status, answers getTrafficProtectionStatus from it, and setTrafficProtection
 * reports a change through the registered indication object. The other requests of IQtiRadio are
 * never sent by this program and are refused.
 */
package standin;

import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Proxy;

import vendor.qti.hardware.radio.qtiradio.IQtiRadio;
import vendor.qti.hardware.radio.qtiradio.IQtiRadioIndication;

public class QtiRadioHal {
    public boolean trafficProtected;
    public IQtiRadioIndication indication;

    public static QtiRadioHal register(int slotId) {
        QtiRadioHal hal = new QtiRadioHal();
        String name = IQtiRadio.DESCRIPTOR + "/slot" + (slotId + 1);
        IQtiRadio service = (IQtiRadio) Proxy.newProxyInstance(IQtiRadio.class.getClassLoader(),
                new Class<?>[] {IQtiRadio.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "setCallbacks":
                            hal.indication = (IQtiRadioIndication) args[1];
                            return null;
                        case "getTrafficProtectionStatus":
                            return hal.trafficProtected;
                        default:
                            throw new UnsupportedOperationException(method.getName());
                    }
                });
        ShadowServiceManager.addBinderService(name, IQtiRadio.class, service);
        ShadowServiceManager.setServiceDeclaredOrNot(name, true);
        return hal;
    }

    public void setTrafficProtection(boolean isProtected) {
        trafficProtected = isProtected;
        indication.onTrafficProtectionStatusChanged(isProtected);
    }
}
