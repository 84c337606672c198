package cn.talrolor.framework.core.net.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Decides whether an optional update may be offered now: only while the device is on Wi-Fi.
 */
public class UpdateChecker {
    private static UpdateChecker instance = null;
    private final Context context;

    private UpdateChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UpdateChecker getInstance(Context context) {
        if (instance == null) instance = new UpdateChecker(context);
        return instance;
    }

    /**
     * True when the active network is a connected Wi-Fi network. extraInfo is the response's extra
     * information and does not change the answer.
     */
    public boolean check(String extraInfo) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
