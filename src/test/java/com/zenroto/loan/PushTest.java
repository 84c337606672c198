/*
 * Sends a push message as a broadcast of the push library's received action and checks the dialog
 * it raises on the screen in front. Confirming a type "1" message opens the application named in
 * the message's extra. A second test puts another app's task on top and checks that stopped
 * screens stay registered with EventBus until they are destroyed.
 */
package com.zenroto.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.jpush.android.api.JPushInterface;
import com.zenroto.loan.activity.HomeActivity;
import com.zenroto.loan.activity.message.MessageActivity;
import com.zenroto.loan.activity.record.ApplicationInfoActivity;
import de.greenrobot.event.EventBus;

/** A push message reaches the app's receiver and shows on the screen in front; type "1" opens its application. */
public class PushTest extends AppTestBase {

    @Test
    public void pushShowsOnEachScreenAndOpensItsApplication() throws Exception {
        loggedIn();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        int[] tabs = {R.id.rbtn_home_tabs_home, R.id.rbtn_home_tabs_record, R.id.rbtn_home_tabs_setting};
        // On each of the three home tabs a push must raise a dialog and open the application.
        for (int tab : tabs) {
            click(home.getWindow().getDecorView(), tab);
            // The tab id is appended to the text, so each confirm finds its own dialog and not one
            // left from the previous tab.
            push(home, "1", "增贷申请状态已更新" + tab, true);
        }
        // Home is stopped before MessageActivity opens, so the message screen is the one in front.
        controller.pause().stop();
        MessageActivity messages = open(MessageActivity.class);
        push(messages, "1", "请确认还款计划", true);
        // A type "0" message still shows a dialog but starts no screen.
        push(messages, "0", "系统维护通知", false);
    }

    /** Screens stopped while the app is in the background keep their events until they are destroyed. */
    @Test
    public void screensLeftInTheBackgroundLetGoOfEventsWhenDestroyed() throws Exception {
        loggedIn();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        Fragment tab = HomeTabsTest.shown(home.get());
        ActivityController<MessageActivity> messages = Robolectric.buildActivity(MessageActivity.class).setup();
        // The only running task reported has another package's activity on top, which makes the
        // app look like it is in the background when its screens stop.
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("com.example.other", "com.example.other.Main");
        shadowOf((ActivityManager) home.get().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(other));
        home.pause().stop();
        messages.pause().stop();
        // After pause and stop, the tab fragment and the message screen are still subscribed.
        assertTrue(EventBus.getDefault().isRegistered(tab));
        assertTrue(EventBus.getDefault().isRegistered(messages.get()));
        home.destroy();
        messages.destroy();
        assertFalse(EventBus.getDefault().isRegistered(tab));
        assertFalse(EventBus.getDefault().isRegistered(messages.get()));
    }

    /** Delivers a message as the push service does, confirms its dialog and checks where it leads. */
    private static void push(Activity screen, String type, String text, boolean opensApplication) {
        // setPackage keeps the broadcast to this app's own receivers. The extra JSON carries the
        // type and the application id 1007 that the receiver reads.
        screen.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(screen.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, text)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"" + type + "\",\"contentId\":\"1007\"}"));
        confirm(text);
        // getNextStartedActivity consumes the started intent, so each push call sees only what its
        // own confirm started; null means nothing was started.
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (opensApplication) {
            assertEquals(ApplicationInfoActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("1007", next.getStringExtra("INTENT_APPLICATIONINFO_ID"));
        } else {
            assertNull(next);
        }
    }
}
