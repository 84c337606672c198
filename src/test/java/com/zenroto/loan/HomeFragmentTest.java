/*
 * Drives HomeActivity's home tab against the test server's account, changing the loan and
 * application 1007 between openings. home() destroys the previous controller before building a new
 * one, so each opening reads the server as it then stands. The last test instead pauses and
 * resumes the same activity to see the tab refresh in place. The helpers check visibilities, count
 * visible text views with a given text, read text colours and report which activity a tap starts
 * together with its application id extra.
 */
package com.zenroto.loan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.LocalDate;

import com.alibaba.fastjson.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.zenroto.loan.activity.HomeActivity;
import com.zenroto.loan.activity.home.ApplicationActivity;
import com.zenroto.loan.activity.home.AuthorityLoanActivity;
import com.zenroto.loan.activity.home.RepaymentActivity;
import com.zenroto.loan.activity.record.ApplicationInfoActivity;

/** The home tab for each loan status the server reports, its unread dot and its buttons. */
public class HomeFragmentTest extends AppTestBase {
    /**
     * Kept between calls so home() can end the previous screen and a test can pause and resume the
     * current one.
     */
    private ActivityController<HomeActivity> controller;

    /** Opens home (closing the one before) and waits for the loan summary. */
    private HomeActivity home() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        await(() -> text(home, R.id.tv_home_loan_info_total).length() > 0);
        return home;
    }

    private static void visibility(HomeActivity home, int visibility, int... ids) {
        for (int id : ids) {
            // The resource entry name is the assertion message, so a failure names the view whose
            // visibility was wrong.
            assertEquals(home.getResources().getResourceEntryName(id), visibility, home.findViewById(id).getVisibility());
        }
    }

    /** How many of the shown text views under the view read the text. */
    private static int shown(View view, String text) {
        // isShown is true only when the view and all of its ancestors are visible, so text inside
        // a hidden container is not counted.
        int count = view.isShown() && view instanceof TextView && text.equals(((TextView) view).getText().toString()) ? 1 : 0;
        // Recurses into every child of a ViewGroup; for a plain view the loop ends at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            count += shown(((ViewGroup) view).getChildAt(i), text);
        }
        return count;
    }

    private static int color(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getCurrentTextColor();
    }

    private static String started(HomeActivity home, int id) {
        click(home.getWindow().getDecorView(), id);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // String concatenation turns a missing extra into "null", which the asserts expect for
        // screens opened without an application id.
        return intent.getComponent().getClassName() + " " + intent.getStringExtra("INTENT_APPLICATIONINFO_ID");
    }

    @Test
    public void status0ShowsRepaymentSummaryLastApplicationAndUnreadDot() throws Exception {
        loggedIn();
        JSONObject loan = server.account(MOBILE).getJSONObject("loan");
        // Index 6 is application 1007, the one the last-application button is expected to open.
        JSONObject open = server.account(MOBILE).getJSONArray("applications").getJSONObject(6);
        HomeActivity first = home();
        // The unread dot can appear after the loan summary, so the wait inside home() is not
        // enough for it.
        await(() -> first.findViewById(R.id.iv_home_message_point).getVisibility() == View.VISIBLE);
        HomeActivity home = first;
        // The dot sits right against the message label: its left edge equals the label's right
        // edge.
        assertEquals(home.findViewById(R.id.tv_home_message).getRight(), home.findViewById(R.id.iv_home_message_point).getLeft());
        assertEquals("30000.00", text(home, R.id.tv_home_sign_money));
        assertEquals("18000.00", text(home, R.id.tv_home_loan_balance));
        assertEquals(loan.getString("contract_day"), text(home, R.id.tv_home_sign_day));
        assertEquals(loan.getString("next_repayment_day"), text(home, R.id.tv_home_next_repayment_day));
        assertEquals("**** **** **** 1234", text(home, R.id.tv_home_repayment_number));
        visibility(home, View.GONE, R.id.tv_home_loan_info, R.id.btn_home_add_loan);
        assertEquals("待确认金额", text(home, R.id.btn_home_last_info_status));
        assertEquals(RepaymentActivity.class.getName() + " null", started(home, R.id.btn_home_online_repayment));
        assertEquals(ApplicationInfoActivity.class.getName() + " 1007", started(home, R.id.btn_home_last_info_status));

        // an application that waits for the credit authorisation leads there
        open.put("status", "01");
        // With 1007 at status "01" and credit_auth "0", the last-application button reads under
        // review and leads to authorisation instead of the application details.
        server.account(MOBILE).put("credit_auth", "0");
        home = home();
        assertEquals("审核中", text(home, R.id.btn_home_last_info_status));
        assertEquals(AuthorityLoanActivity.class.getName() + " null", started(home, R.id.btn_home_last_info_status));

        // no open application: the add-loan button; no online repayment
        open.put("status", "08");
        // repayment_online "0" is what hides online repayment, while status "08" on 1007 hides the
        // last-application button.
        loan.put("repayment_online", "0");
        home = home();
        visibility(home, View.GONE, R.id.btn_home_last_info_status, R.id.btn_home_online_repayment);
        assertEquals(ApplicationActivity.class.getName() + " null", started(home, R.id.btn_home_add_loan));
    }

    @Test
    public void statuses1To3ShowTheirViews() throws Exception {
        loggedIn();
        JSONObject loan = server.account(MOBILE).getJSONObject("loan");
        // A next repayment day of yesterday turns the next-amount line into a contact-support
        // message in red and hides online repayment.
        loan.put("next_repayment_day", LocalDate.now().minusDays(1).toString());
        HomeActivity home = home();
        int red = home.getResources().getColor(R.color.red_text);
        assertEquals("请联系客服:021-60001234", text(home, R.id.tv_home_next_repayment_money));
        assertEquals(red, color(home, R.id.tv_home_loan_next_repayment_money));
        assertEquals("18000.00", text(home, R.id.tv_home_loan_balance));
        visibility(home, View.GONE, R.id.btn_home_online_repayment, R.id.ll_home_add_last_status_bg, R.id.tv_home_loan_info);
        visibility(home, View.VISIBLE, R.id.ll_home_loan_info_bg);

        // frozen "1" swaps the loan details for a red notice and hides both the details block and
        // the repayment rows.
        loan.put("frozen", "1");
        home = home();
        assertEquals("您的贷款暂不可操作，请联系客服", text(home, R.id.tv_home_loan_info));
        assertEquals(red, color(home, R.id.tv_home_loan_info));
        assertEquals("贷款详情", text(home, R.id.tv_home_loan_info_title));
        visibility(home, View.VISIBLE, R.id.tv_home_loan_info);
        visibility(home, View.GONE, R.id.ll_home_loan_info_bg, R.id.rl_home_next_repayment_day_bg, R.id.btn_home_online_repayment);

        // Removing the loan object leaves no loan at all, shown as a notice in the home_cellbg
        // colour.
        server.account(MOBILE).remove("loan");
        home = home();
        assertEquals("您目前没有贷款", text(home, R.id.tv_home_loan_info));
        // Only one visible text view may carry the no-loan text, so it is not shown twice on
        // screen.
        assertEquals(1, shown(home.getWindow().getDecorView(), "您目前没有贷款"));
        assertEquals(home.getResources().getColor(R.color.home_cellbg), color(home, R.id.tv_home_loan_info));
        visibility(home, View.GONE, R.id.ll_home_loan_info_bg, R.id.rl_home_next_repayment_money_bg, R.id.ll_home_add_last_status_bg);

        // the same tab, refreshed on resume: a loan that allows a new application, then no loan again
        HomeActivity last = home;
        // An unfrozen loan due in nine days, with 1007 at status "08", should let the add-loan
        // area appear.
        loan.remove("frozen");
        loan.put("next_repayment_day", LocalDate.now().plusDays(9).toString());
        server.account(MOBILE).put("loan", loan);
        server.account(MOBILE).getJSONArray("applications").getJSONObject(6).put("status", "08");
        // Pausing and resuming the same controller makes the tab ask the server again; the test
        // polls last rather than a new instance.
        controller.pause().resume();
        await(() -> last.findViewById(R.id.ll_home_loan_info_bg).getVisibility() == View.VISIBLE);
        visibility(last, View.VISIBLE, R.id.ll_home_add_last_status_bg, R.id.btn_home_add_loan);
        server.account(MOBILE).remove("loan");
        controller.pause().resume();
        await(() -> last.findViewById(R.id.ll_home_loan_info_bg).getVisibility() == View.GONE);
        visibility(last, View.VISIBLE, R.id.tv_home_loan_info);
    }
}
