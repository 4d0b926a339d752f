/*
 * Stand-in for the host's HIDL service manager (hwservicemanager), which this host lacks: under
 * Robolectric HwBinder.getService answers null. ShadowHwBinder serves this manager and the HIDL
 * services added to it. It keeps the services a run adds, answers getService from them, and calls
 * onRegistration on each notification registered for an instance when that instance is added, or
 * at once when it is already there. Services are in this process, reached as their binders' local
 * interfaces. Each run's application gets its own manager.
 */
package standin;

import android.app.Application;
import android.hidl.manager.V1_0.IServiceManager;
import android.hidl.manager.V1_0.IServiceNotification;
import android.os.HwParcel;
import android.os.IHwBinder;
import android.os.IHwInterface;
import android.os.RemoteException;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.WeakHashMap;

public final class HidlServiceManager implements IHwBinder {
    private static final Map<Application, HidlServiceManager> sManagers = new WeakHashMap<>();

    private final Map<String, IHwBinder> mServices = new HashMap<>();
    private final Map<String, List<IServiceNotification>> mNotifications = new HashMap<>();

    /**
     * Only registerForNotifications and asBinder are answered; every other IServiceManager method,
     * such as get, add or list, throws UnsupportedOperationException, where hwservicemanager
     * serves them.
     */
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

    static HidlServiceManager get() {
        synchronized (sManagers) {
            return sManagers.computeIfAbsent(RuntimeEnvironment.getApplication(),
                    application -> new HidlServiceManager());
        }
    }

    static IHwBinder getService(String fqName, String name) {
        HidlServiceManager manager = get();
        if (IServiceManager.kInterfaceName.equals(fqName)) {
            return manager;
        }
        synchronized (manager) {
            IHwBinder service = manager.mServices.get(key(fqName, name));
            if (service == null) {
                throw new NoSuchElementException(key(fqName, name));
            }
            return service;
        }
    }

    public static void add(String fqName, String name, IHwBinder service) throws RemoteException {
        HidlServiceManager manager = get();
        List<IServiceNotification> notifications;
        synchronized (manager) {
            manager.mServices.put(key(fqName, name), service);
            notifications = new ArrayList<>(
                    manager.mNotifications.getOrDefault(key(fqName, name), List.of()));
        }
        for (IServiceNotification notification : notifications) {
            notification.onRegistration(fqName, name, false);
        }
    }

    public static void remove(String fqName, String name) {
        HidlServiceManager manager = get();
        synchronized (manager) {
            manager.mServices.remove(key(fqName, name));
        }
    }

    private void registerForNotifications(String fqName, String name,
            IServiceNotification notification) throws RemoteException {
        boolean preexisting;
        synchronized (this) {
            mNotifications.computeIfAbsent(key(fqName, name), k -> new ArrayList<>())
                    .add(notification);
            preexisting = mServices.containsKey(key(fqName, name));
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

    /**
     * Returns true but keeps no recipient, so no death of this manager is ever reported, unlike a
     * remote hwbinder, whose linked recipients are called when it dies.
     */
    @Override
    public boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie) {
        return true;
    }

    @Override
    public boolean unlinkToDeath(IHwBinder.DeathRecipient recipient) {
        return true;
    }
}
