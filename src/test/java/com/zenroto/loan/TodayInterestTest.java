/*
 * Tests paying today's interest for application 1007 after its term was confirmed. The server
 * record is set to status "04" with 27.00 due, and TodayInterestAmtActivity must show that amount
 * and require a payment method. The chosen method's rate sets the fee on
 * TodayInterestConfirmActivity, which also requires the agree checkbox before any order is made.
 * The order is paid through RepaymentTest.payAndReturn, after which the application's status
 * becomes "05".
 */
package com.zenroto.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.zenroto.loan.activity.home.PayWebViewActivity;
import com.zenroto.loan.activity.record.TodayInterestAmtActivity;
import com.zenroto.loan.activity.record.TodayInterestConfirmActivity;

/** Settling today's interest: the amount and methods, the fee at the chosen method, the order and its pay page. */
public class TodayInterestTest extends AppTestBase {

    @Test
    public void todaysInterestIsSimulatedOrderedAndPaid() throws Exception {
        // Application 1007 (seeded as approved) after its term was confirmed with interest due today.
        JSONObject app = server.account(MOBILE).getJSONArray("applications").getJSONObject(6);
        assertEquals("1007", app.getString("id"));
        // Status "04" with an amount in today_interest is the state the trial screen leaves when
        // interest is due on the day the term is confirmed.
        app.put("status", "04");
        app.put("today_interest", "27.00");
        loggedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TodayInterestAmtActivity.class);
        intent.putExtra("INTENT_APPLICATIONINFO_ID", "1007");
        TodayInterestAmtActivity amt = open(TodayInterestAmtActivity.class, intent);
        await(() -> "27.00元".equals(text(amt, R.id.tv_atia_pay_total)));
        click(amt.getWindow().getDecorView(), R.id.btn_atia_pay);
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        // Without a method only the toast appears; no confirm screen is started.
        assertNull(shadowOf(amt).getNextStartedActivity());

        // Row 2 is the scan-to-pay method, whose rate the confirm screen shows as 0.6%.
        RepaymentTest.pick(amt.findViewById(R.id.lv_atia_bank_info), 2);
        click(amt.getWindow().getDecorView(), R.id.btn_atia_pay);
        Intent next = nextStarted(amt, TodayInterestConfirmActivity.class);
        assertEquals("1007", next.getStringExtra("INTENT_APPLICATIONINFO_ID"));

        TodayInterestConfirmActivity confirm = open(TodayInterestConfirmActivity.class, next);
        assertEquals("扫码支付，手续费率0.6%", text(confirm, R.id.tv_atic_desc));
        // 27.00 × 0.006 = 0.162, shown to two places as 0.16, so the total is 27.00 + 0.16 =
        // 27.16.
        await(() -> "0.16元".equals(text(confirm, R.id.tv_atic_broker)));
        assertEquals("27.00元", text(confirm, R.id.tv_atic_repayment_money));
        assertEquals("27.16元", text(confirm, R.id.tv_atic_pay_total));
        click(confirm.getWindow().getDecorView(), R.id.btn_atic_pay);
        assertEquals("请选择同意支付信息", ShadowToast.getTextOfLatestToast());
        // The order is created only after the agree checkbox is ticked, so the unticked click must
        // not reach the order endpoint.
        assertFalse(server.requests().contains("/api/todayInterestOrderCreate"));
        ((CheckBox) confirm.findViewById(R.id.cb_atic_checkbox)).setChecked(true);
        click(confirm.getWindow().getDecorView(), R.id.btn_atic_pay);
        Intent pay = nextStarted(confirm, PayWebViewActivity.class);

        RepaymentTest.payAndReturn(open(PayWebViewActivity.class, pay),
                "https://app.lending-service.example/api/todayInterestOrderPay/" + pay.getStringExtra("INTENT_REPAYMENT_ORDER_ID"));
        // The app record is the same JSONObject the server holds, so reading it after paying shows
        // the server's status change.
        assertEquals("05", app.getString("status"));
    }
}
