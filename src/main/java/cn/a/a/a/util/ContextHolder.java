/*
 * Keeps one process-wide Context in a static field, stored by setContext and read by code such as
 * AsyncRequestTask. It also checks whether the top running task belongs to this app's package.
 */
package cn.a.a.a.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ContextHolder {
    private static Context sContext;

    public static Context getContext()
    {
        return sContext;
    }

    public static void setContext(Context mContext)
    {
        sContext = mContext;
    }

    public static boolean isInBackground(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        // Only the top task is fetched. An empty list is treated as foreground.
        List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
        boolean background=false;
        // 应用程序处于后台
        if (!tasksInfo.isEmpty() && !tasksInfo.get(0).topActivity.getPackageName()
                    .equals(context.getPackageName())) {
            Logger.log("fragment background");
            background=true;
        }else{
            Logger.log("fragment foreground");
            background=false;
        }
        return background;
    }
}
