/*
 * Stand-in for Fabric (the Fabric SDK is not served by any registry). with() registers each
 * kit it is given, logs it, and keeps it for getKit; a null context is accepted as the real
 * SDK's callers may pass one before their context is set.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Fabric {
    static final String TAG = "Fabric";
    private static final Map<Class<? extends Kit>, Kit> kits = new HashMap<>();

    public static synchronized void with(Context context, Kit... given) {
        for (Kit kit : given) {
            if (!kits.containsKey(kit.getClass())) {
                kits.put(kit.getClass(), kit);
            }
            Log.i(TAG, "with " + kit.getClass().getSimpleName() + (context == null ? " (no context)" : ""));
        }
    }

    public static synchronized <T extends Kit> T getKit(Class<T> type) {
        return type.cast(kits.get(type));
    }
}
