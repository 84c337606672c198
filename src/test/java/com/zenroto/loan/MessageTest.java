/*
 * Follows the messages screen from the home screen's unread dot to the message list, its detail
 * screen and the linked application. The test relies on the stub server's seeded messages and on
 * RecordTest's list helpers, which unwrap the adapter and fire the pull listeners. Pausing and
 * resuming HomeActivity around the reads checks that the dot clears once the server has marked the
 * messages read.
 */
package com.zenroto.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.RocketLoadingLayout;
import com.zenroto.loan.activity.HomeActivity;
import com.zenroto.loan.activity.message.MessageActivity;
import com.zenroto.loan.activity.message.MessageInfoActivity;
import com.zenroto.loan.activity.record.ApplicationInfoActivity;

/** Messages: pages, reading one (server, badge, detail), opening its application, the home dot. */
public class MessageTest extends AppTestBase {

    @Test
    public void messagesPageReadOpenAndClearTheHomeDot() throws Exception {
        loggedIn();
        ActivityController<HomeActivity> homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeController.get();
        await(() -> home.findViewById(R.id.iv_home_message_point).getVisibility() == View.VISIBLE);
        click(home.getWindow().getDecorView(), R.id.rl_home_message);
        Intent toMessages = shadowOf(home).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), toMessages.getComponent().getClassName());
        // Home is paused, not finished, so resuming it later can check the dot again.
        homeController.pause();

        MessageActivity messages = open(MessageActivity.class, toMessages);
        PullToRefreshListView list = (PullToRefreshListView) messages.findViewById(R.id.swrl_message_list);
        // The list's first child is the custom loading layout used as its header.
        assertTrue(list.getChildAt(0) instanceof RocketLoadingLayout);
        await(() -> RecordTest.rows(list) == 5);
        // A full first page of five leaves both pull directions on, which suggests more pages may
        // follow.
        assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());
        RecordTest.pull(list, false);
        await(() -> RecordTest.rows(list) == 7);
        // The second page brought only two rows, fewer than five, so pulling up is switched off
        // and only a pull down to reload remains.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
        RecordTest.pull(list, true);
        // Pulling down replaces the list with the first page of five rather than adding to it.
        await(() -> RecordTest.rows(list) == 5);

        // newest first: 7 (unread, no application), 6 (unread, application 1007), 5 (unread)
        for (int i = 0; i < 3; i++) {
            // Rows 0, 1 and 2 hold messages 7, 6 and 5.
            String id = String.valueOf(7 - i);
            View row = RecordTest.adapter(list).getView(i, null, list.getRefreshableView());
            TextView badge = (TextView) row.findViewById(R.id.tv_item_message_new);
            assertEquals(View.VISIBLE, badge.getVisibility());
            click(row, R.id.ll_item_message_bg);
            // The badge hides as soon as the row is clicked, before the server answers; the await
            // that follows checks the server side.
            assertEquals(View.GONE, badge.getVisibility());
            await(() -> "1".equals(message(id).getString("read_flg")));
            Intent detail = shadowOf(messages).getNextStartedActivity();
            assertEquals(MessageInfoActivity.class.getName(), detail.getComponent().getClassName());
            // A newly built view for the same position has no badge either, so the adapter's data
            // was updated and not only the old view.
            View again = RecordTest.adapter(list).getView(i, null, list.getRefreshableView());
            assertEquals(View.GONE, again.findViewById(R.id.tv_item_message_new).getVisibility());
            // Message 5 is only checked for its read state and badge; its detail screen is not
            // opened.
            if (i == 2) {
                continue;
            }
            MessageInfoActivity info = open(MessageInfoActivity.class, detail);
            assertEquals(message(id).getString("title"), text(info, R.id.tv_message_info_title));
            assertEquals(message(id).getString("description"), text(info, R.id.tv_message_info_description));
            View openButton = info.findViewById(R.id.btn_message_info_open);
            // Only message 6 has an application, so only its detail screen shows the open button.
            assertEquals(i == 1 ? View.VISIBLE : View.GONE, openButton.getVisibility());
            if (i == 1) {
                openButton.performClick();
                Intent app = shadowOf(info).getNextStartedActivity();
                assertEquals(ApplicationInfoActivity.class.getName(), app.getComponent().getClassName());
                assertEquals("1007", app.getStringExtra("INTENT_APPLICATIONINFO_ID"));
            }
        }

        homeController.resume();
        // Once it resumes, the home screen hides its dot because all the unread messages have been
        // read.
        await(() -> home.findViewById(R.id.iv_home_message_point).getVisibility() == View.GONE);
    }

    /** The server's message of this id (the seed holds them in id order). */
    private JSONObject message(String id) {
        // The message with id n is at index n - 1; for example, "7" reads index 6.
        return server.account(MOBILE).getJSONArray("messages").getJSONObject(Integer.parseInt(id) - 1);
    }
}
