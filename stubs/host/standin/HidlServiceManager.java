/*
 * Stand-in for the host's HIDL service manager (hwservicemanager), which this host lacks: under
 * Robolectric HwBinder.getService answers null. ShadowHwBinder serves this manager and the HIDL
 * services added to it. It keeps the services a run adds, answers getService from them, and calls
 * onRegistration on each notification registered for an instance when that instance is added, or
 * at once when it is already there. Services are in this process, reached as their binders' local
 * interfaces.
 */
package standin;

import android.hidl.manager.V1_0.IServiceManager;
import android.hidl.manager.V1_0.IServiceNotification;
import android.os.HwParcel;
import android.os.IHwBinder;
import android.os.IHwInterface;
import android.os.RemoteException;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public final class HidlServiceManager implements IHwBinder {
    private static final HidlServiceManager INSTANCE = new HidlServiceManager();
    private static final Map<String, IHwBinder> sServices = new HashMap<>();
    private static final Map<String, List<IServiceNotification>> sNotifications = new HashMap<>();

    private final IServiceManager mServiceManager = (IServiceManager) Proxy.newProxyInstance(
            IServiceManager.class.getClassLoader(), new Class<?>[] {IServiceManager.class},
            (proxy, method, args) -> {
                switch (method.getName()) {
                    case "registerForNotifications":
                        registerForNotifications((String) args[0], (String) args[1],
                                (IServiceNotification) args[2]);
                        return true;
                    case "asBinder":
                        return this;
                    default:
                        throw new UnsupportedOperationException(method.getName());
                }
            });

    private static String key(String fqName, String name) {
        return fqName + "/" + name;
    }

    static synchronized IHwBinder getService(String fqName, String name) {
        if (IServiceManager.kInterfaceName.equals(fqName)) {
            return INSTANCE;
        }
        IHwBinder service = sServices.get(key(fqName, name));
        if (service == null) {
            throw new NoSuchElementException(key(fqName, name));
        }
        return service;
    }

    public static void add(String fqName, String name, IHwBinder service) throws RemoteException {
        List<IServiceNotification> notifications;
        synchronized (HidlServiceManager.class) {
            sServices.put(key(fqName, name), service);
            notifications = new ArrayList<>(
                    sNotifications.getOrDefault(key(fqName, name), new ArrayList<>()));
        }
        for (IServiceNotification notification : notifications) {
            notification.onRegistration(fqName, name, false);
        }
    }

    public static synchronized void remove(String fqName, String name) {
        sServices.remove(key(fqName, name));
    }

    static synchronized void reset() {
        sServices.clear();
        sNotifications.clear();
    }

    private static void registerForNotifications(String fqName, String name,
            IServiceNotification notification) throws RemoteException {
        boolean preexisting;
        synchronized (HidlServiceManager.class) {
            sNotifications.computeIfAbsent(key(fqName, name), k -> new ArrayList<>())
                    .add(notification);
            preexisting = sServices.containsKey(key(fqName, name));
        }
        if (preexisting) {
            notification.onRegistration(fqName, name, true);
        }
    }

    @Override
    public IHwInterface queryLocalInterface(String descriptor) {
        return IServiceManager.kInterfaceName.equals(descriptor) ? mServiceManager : null;
    }

    @Override
    public void transact(int code, HwParcel request, HwParcel reply, int flags) {
        throw new UnsupportedOperationException("no hwbinder transactions on this host");
    }

    @Override
    public boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie) {
        return true;
    }

    @Override
    public boolean unlinkToDeath(IHwBinder.DeathRecipient recipient) {
        return true;
    }
}
