/*
 * Turns each received custom push message into a PushMessageEvent on the default EventBus, taking
 * the message text and the type and contentId fields from its JSON extras.
 */
package com.zenroto.loan.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import cn.a.a.a.util.Logger;
import cn.jpush.android.api.JPushInterface;
import de.greenrobot.event.EventBus;

/**
 * 接收推送消息: the extras are a JSON text with "type" and "contentId" (the application id), as
 * in a notification's n_extras.
 */
public class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action that reaches this receiver is ignored.
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            Logger.log("push message:" + message + " extras:" + extras);
            try {
                JSONObject json = new JSONObject(extras);
                EventBus.getDefault().post(new PushMessageEvent(message,
                        json.optString("type"), json.optString("contentId")));
            } catch (JSONException e) {
                // Extras that are not valid JSON print a stack trace, and no event is posted.
                e.printStackTrace();
            }
        }
    }
}
