// Stand-in for the push service SDK's JPluginPlatformInterface, which cannot be had here: it
// follows the activity that is started and the last activity result handed to it.
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class JPluginPlatformInterface {
    private static String startedActivity;
    private static int lastRequestCode;
    private static int lastResultCode;

    public JPluginPlatformInterface(Context context) {
    }

    public void onStart(Activity activity) {
        startedActivity = activity.getClass().getName();
    }

    public void onStop(Activity activity) {
        if (activity.getClass().getName().equals(startedActivity)) {
            startedActivity = null;
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        lastRequestCode = requestCode;
        lastResultCode = resultCode;
    }

    /**
     * Class name of the activity started last and not stopped since, or null.
     */
    public static String getStartedActivity() {
        return startedActivity;
    }

    public static int getLastRequestCode() {
        return lastRequestCode;
    }

    public static int getLastResultCode() {
        return lastResultCode;
    }
}
