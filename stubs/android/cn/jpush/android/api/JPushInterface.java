// Stand-in for the push service SDK's JPushInterface, which cannot be had here: it keeps a
// registration id and records opened notifications. The SDK delivers a message to the app as a
// broadcast of ACTION_MESSAGE_RECEIVED to the app's receiver.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        getRegistrationID(context);
    }

    /**
     * Made once, then kept in the app's preferences.
     */
    public static String getRegistrationID(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("registration_id", id).commit();
        }
        return id;
    }

    public static void reportNotificationOpened(Context context, String msgId, byte romType) {
        prefs(context).edit().putString("opened_msg_id", msgId).commit();
    }

    /**
     * The id of the last notification the app reported as opened, or null.
     */
    public static String getOpenedMessageId(Context context) {
        return prefs(context).getString("opened_msg_id", null);
    }
}
