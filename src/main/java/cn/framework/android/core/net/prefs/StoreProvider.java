/*
 * Keeps one PreferenceStore for the process, built on the application context of the first caller.
 * Later calls ignore their context argument, and because getInstance is synchronized, two threads
 * cannot create two instances.
 */
package cn.framework.android.core.net.prefs;

import android.content.Context;

/**
 * Hands out the application's preference store.
 */
public class StoreProvider {
    private static StoreProvider instance = null;
    private final PreferenceStore store;

    private StoreProvider(Context context) {
        store = new PreferenceStore(context.getApplicationContext());
    }

    public static synchronized StoreProvider getInstance(Context context) {
        if (instance == null) instance = new StoreProvider(context);
        return instance;
    }

    public PreferenceStore getStore() {
        return store;
    }
}
