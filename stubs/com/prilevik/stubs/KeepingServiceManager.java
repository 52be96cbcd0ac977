/*
 * Stand-in for the device's service manager: a Robolectric shadow of android.os.ServiceManager that keeps
 * the binders added to it (Robolectric's own forgets them) and otherwise answers as Robolectric's does.
 */
package com.prilevik.stubs;

import android.os.IBinder;
import android.os.ServiceManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.HashMap;
import java.util.Map;

@Implements(value = ServiceManager.class, isInAndroidSdk = false)
public class KeepingServiceManager extends ShadowServiceManager {

    private static final Map<String, IBinder> added = new HashMap<>();

    @Implementation
    protected static synchronized void addService(String name, IBinder service) {
        added.put(name, service);
    }

    @Implementation
    protected static synchronized IBinder getService(String name) {
        IBinder binder = added.get(name);
        return binder != null ? binder : ShadowServiceManager.getService(name);
    }

    @Resetter
    public static synchronized void reset() {
        added.clear();
        ShadowServiceManager.reset();
    }
}
