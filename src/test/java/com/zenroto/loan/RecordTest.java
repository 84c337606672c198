/*
 * Tests the records tab's paged list of applications and provides the list helpers that
 * MessageTest also uses. adapter unwraps the header wrapper around the app's adapter. rows counts
 * its items. pull calls the private refresh listener directly, the way a drag would. The test
 * walks the first page, the next page, a reload after the server data changes, opening a row, and
 * a failing next page followed by a reload on resume.
 */
package com.zenroto.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.RocketLoadingLayout;
import com.zenroto.loan.activity.HomeActivity;
import com.zenroto.loan.activity.record.ApplicationInfoActivity;
import com.zenroto.loan.activity.record.RecordFragment;
import com.zenroto.loan.model.Product;

/** The records tab: applications five a page, pull down to reload, pull up for more, open one. */
public class RecordTest extends AppTestBase {

    /** The app's adapter behind the list's header and footer views; null before the first page. */
    static BaseAdapter adapter(PullToRefreshListView list) {
        ListAdapter a = list.getRefreshableView().getAdapter();
        // A ListView with header or footer views wraps its adapter in a HeaderViewListAdapter,
        // which is why the unwrapping is needed.
        return a instanceof HeaderViewListAdapter ? (BaseAdapter) ((HeaderViewListAdapter) a).getWrappedAdapter() : (BaseAdapter) a;
    }

    static int rows(PullToRefreshListView list) {
        // Before the first page arrives the adapter is null, which rows reports as zero.
        return adapter(list) == null ? 0 : adapter(list).getCount();
    }

    /** Calls the list's OnRefreshListener2 as the library does when the user pulls down or up. */
    @SuppressWarnings("unchecked")
    static void pull(PullToRefreshListView list, boolean down) throws Exception {
        // The listener sits in a private field of PullToRefreshBase, so it is read through
        // reflection and cast without a type check.
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2<ListView> listener = (PullToRefreshBase.OnRefreshListener2<ListView>) field.get(list);
        if (down) {
            listener.onPullDownToRefresh(list);
        } else {
            listener.onPullUpToRefresh(list);
        }
    }

    @Test
    public void applicationsPageReloadAndOpen() throws Exception {
        loggedIn();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        HomeTabsTest.tab(home, R.id.rbtn_home_tabs_record, RecordFragment.class);
        PullToRefreshListView list = (PullToRefreshListView) home.findViewById(R.id.lv_record_info);
        assertTrue(list.getChildAt(0) instanceof RocketLoadingLayout);
        await(() -> rows(list) == 5);
        assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());
        View row = adapter(list).getView(0, null, list.getRefreshableView());
        // The record number is "ZL", eight digits, then the application id; row 0 is application
        // 1007.
        assertTrue(((TextView) row.findViewById(R.id.tv_item_record_no)).getText().toString().matches("ZL\\d{8}1007"));
        TextView result = (TextView) row.findViewById(R.id.tv_item_record_result);
        assertEquals("待确认金额", result.getText().toString());
        assertEquals(Color.parseColor("#4A90E2"), result.getCurrentTextColor());

        pull(list, false);
        await(() -> rows(list) == 7);
        // Seven applications give a full page of five plus two, and a page shorter than five
        // switches pull-up off.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
        // Row 6, the last one, is application 1001.
        assertEquals("1001", ((Product) adapter(list).getItem(6)).getId());

        // After the server's first entry is removed, a reload shows five rows and the next page
        // one more, six in all.
        server.account(MOBILE).getJSONArray("applications").remove(0);
        pull(list, true);
        await(() -> rows(list) == 5);
        pull(list, false);
        await(() -> rows(list) == 6);

        // Row 5, now the last, opens 1002, which shows that the removed entry was 1001.
        adapter(list).getView(5, null, list.getRefreshableView()).findViewById(R.id.ll_item_record_bg).performClick();
        // peekNextStartedActivity leaves the intent in place, so the next line can still take it
        // and read its extra.
        assertEquals(ApplicationInfoActivity.class.getName(), shadowOf(home).peekNextStartedActivity().getComponent().getClassName());
        assertEquals("1002", shadowOf(home).getNextStartedActivity().getStringExtra("INTENT_APPLICATIONINFO_ID"));

        // a next page that fails leaves no mark: back on the tab, the first page replaces the list
        String token = server.account(MOBILE).getString("token");
        // With the token cleared, the next-page request is refused and the app shows the
        // expired-login alert.
        server.account(MOBILE).put("token", "");
        pull(list, false);
        alert("登录已失效，请重新登录");
        server.account(MOBILE).put("token", token);
        // The old adapter is kept so the wait can see the first page replace it, either as a new
        // adapter or as a changed count.
        BaseAdapter before = adapter(list);
        // Pausing and resuming makes the tab load its first page again.
        controller.pause().resume();
        await(() -> adapter(list) != before || rows(list) != 6);
        assertEquals(5, rows(list));
    }
}
