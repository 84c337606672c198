/*
 * Tests online repayment from the plan screen to a paid order, against the test server's account
 * for MOBILE. plan() logs in and waits for the payment-method list. The main test then runs the
 * whole flow: pick an amount and a method, check the fee and total on InterestActivity, and pass
 * the agree checkbox. It then pays on PayWebViewActivity through payAndReturn and reads the new
 * outstanding balance from both the server and HomeActivity. The other tests check that only the
 * last picked method's rate sets the fee, and that a missing method or amount stops the flow
 * before any request or screen.
 */
package com.zenroto.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import com.zenroto.loan.activity.HomeActivity;
import com.zenroto.loan.activity.home.InterestActivity;
import com.zenroto.loan.activity.home.PayWebViewActivity;
import com.zenroto.loan.activity.home.RepaymentActivity;
import com.zenroto.loan.model.BankInfo;
import com.zenroto.loan.storage.SessionManager;

/** Online repayment: plan and methods, simulate, the fee page, the order and its pay page. */
public class RepaymentTest extends AppTestBase {

    /** Opens the repayment screen and waits for its plan and payment methods. */
    private RepaymentActivity plan() throws Exception {
        loggedIn();
        RepaymentActivity activity = open(RepaymentActivity.class);
        ListView banks = activity.findViewById(R.id.lv_repayment_bank_info);
        // The list gets its adapter only once the plan and methods have arrived, so a test that
        // picks a method before this could find no rows.
        await(() -> banks.getAdapter() != null);
        return activity;
    }

    /**
     * Selects a row as a tap would, so the activity's item-click listener runs with that position;
     * also used by TodayInterestTest for its own list.
     */
    static void pick(ListView list, int position) {
        // A ListView under Robolectric has no child views until it is laid out, so getChildAt
        // would return null without this.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void repaymentIsSimulatedOrderedAndPaid() throws Exception {
        RepaymentActivity activity = plan();
        // The seeded loan has 30000.00 signed and 18000.00 still outstanding; the 17000.00 checks
        // below follow from this balance.
        assertEquals("18000.00", text(activity, R.id.tv_repayment_loan_balance));
        assertEquals("30000.00", text(activity, R.id.tv_repayment_sign_money));
        ListView banks = activity.findViewById(R.id.lv_repayment_bank_info);
        assertEquals(3, banks.getAdapter().getCount());
        shadowOf(banks).populateItems();
        TextView name = banks.getChildAt(0).findViewById(R.id.tv_item_repayment_name);
        assertEquals("银行卡快捷支付", name.getText().toString());
        ImageView logo = banks.getChildAt(0).findViewById(R.id.iv_item_repayment_logo);
        // The logo counts as shown only when the server saw its request and the ImageView holds a
        // decoded bitmap.
        await(() -> server.requests().contains("/logo/quickpay.png") && logo.getDrawable() instanceof BitmapDrawable);

        ((EditText) activity.findViewById(R.id.et_repayment_money)).setText("1000");
        pick(banks, 0);
        click(activity.getWindow().getDecorView(), R.id.btn_repayment_pay);
        Intent next = nextStarted(activity, InterestActivity.class);
        // Row 0 is the quick-pay method, whose payment id is "1"; the chosen BankInfo travels to
        // the fee page as a serializable extra.
        assertEquals("1", ((BankInfo) next.getSerializableExtra("INTENT_REPAYMENT_BANK_INFO")).getPaymentId());

        InterestActivity interest = open(InterestActivity.class, next);
        assertEquals("1000.00元", text(interest, R.id.tv_interest_repayment));
        // A fee of 3.00 on 1000.00 means row 0 charges 0.3%, so the total is 1000.00 + 3.00 =
        // 1003.00.
        assertEquals("3.00元", text(interest, R.id.tv_interest_broker));
        assertEquals("1003.00元", text(interest, R.id.tv_interest_pay_total));
        click(interest.getWindow().getDecorView(), R.id.btn_interest_pay);
        // Paying without ticking the agree checkbox only shows a toast; the second click after
        // ticking it is the one that starts the pay page.
        assertEquals("请选择同意支付信息", ShadowToast.getTextOfLatestToast());
        ((CheckBox) interest.findViewById(R.id.cb_interest_checkbox)).setChecked(true);
        click(interest.getWindow().getDecorView(), R.id.btn_interest_pay);
        Intent order = nextStarted(interest, PayWebViewActivity.class);

        PayWebViewActivity pay = open(PayWebViewActivity.class, order);
        // The pay URL ends in the order id the fee page passed on, so the test also proves that id
        // reached PayWebViewActivity.
        payAndReturn(pay, "https://app.lending-service.example/api/repaymentOrderPay/" + order.getStringExtra("INTENT_REPAYMENT_ORDER_ID"));
        // Only the 1000.00 principal comes off the balance, not the 3.00 fee: 18000.00 - 1000.00 =
        // 17000.00.
        assertEquals("17000.00", server.account(MOBILE).getJSONObject("loan").getString("outstanding"));

        Activity home = open(HomeActivity.class);
        // A freshly opened home screen must load the new balance from the server rather than show
        // a value from before the payment.
        await(() -> "17000.00".equals(text(home, R.id.tv_home_loan_balance)));
    }

    /** Fetches the URL the WebView was given with its headers, as the WebView would, then calls the page's toActivity(). */
    static void payAndReturn(PayWebViewActivity pay, String url) throws Exception {
        ShadowWebView web = shadowOf((WebView) pay.findViewById(R.id.wv_pay_webview));
        assertEquals(url, web.getLastLoadedUrl());
        Map<String, String> headers = web.getLastAdditionalHttpHeaders();
        // The page is only reachable with the session's access token, so the WebView must have
        // been given it as the Authorization header.
        assertEquals(SessionManager.getInstance(pay).getAccessToken(), headers.get("Authorization"));
        // The same request is repeated over HTTPS with the WebView's extra headers, because the
        // shadow WebView records the URL but loads no page.
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        headers.forEach(connection::setRequestProperty);
        String page;
        try (InputStream in = connection.getInputStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Passing the page as the assertion message shows its text whenever it lacks the success
        // text or the call back into the app.
        assertTrue(page, page.contains("支付成功") && page.contains("nativeMethod.toActivity()"));
        ((PayWebViewActivity) web.getJavascriptInterface("nativeMethod")).toActivity();
        nextStarted(pay, HomeActivity.class);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void anotherMethodsRateMakesTheFee() throws Exception {
        RepaymentActivity activity = plan();
        ListView banks = activity.findViewById(R.id.lv_repayment_bank_info);
        ((EditText) activity.findViewById(R.id.et_repayment_money)).setText("2000");
        pick(banks, 0);
        // Picking row 0 and then row 1 checks that the note shows only the latest method, with no
        // trace of the first pick's quick-pay text.
        pick(banks, 1);
        String note = text(activity, R.id.tv_repayment_note);
        assertTrue(note, note.endsWith("网银支付，手续费率0.5%") && !note.contains("快捷"));
        click(activity.getWindow().getDecorView(), R.id.btn_repayment_pay);
        Intent next = nextStarted(activity, InterestActivity.class);
        // Row 1's rate is 0.5%, so 2000.00 × 0.005 = 10.00 fee and 2000.00 + 10.00 = 2010.00
        // total, sent as string extras.
        assertEquals("10.00", next.getStringExtra("INTENT_REPAYMENT_FEEAMT"));
        assertEquals("2010.00", next.getStringExtra("INTENT_REPAYMENT_TOTAL_REPAYMENT_AMT"));
        assertEquals("2", ((BankInfo) next.getSerializableExtra("INTENT_REPAYMENT_BANK_INFO")).getPaymentId());
    }

    @Test
    public void missingMethodOrAmountStopsThePayment() throws Exception {
        RepaymentActivity activity = plan();
        ((EditText) activity.findViewById(R.id.et_repayment_money)).setText("1000");
        click(activity.getWindow().getDecorView(), R.id.btn_repayment_pay);
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        // With no method picked, the screen must stop before calling the simulate endpoint, not
        // merely before opening the next screen.
        assertFalse(server.requests().contains("/api/repaymentAmtSimulate"));

        ((EditText) activity.findViewById(R.id.et_repayment_money)).setText("");
        // Row 2 is picked here so that the only thing still missing is the amount, which clears
        // the method check above.
        pick(activity.findViewById(R.id.lv_repayment_bank_info), 2);
        click(activity.getWindow().getDecorView(), R.id.btn_repayment_pay);
        alert("请输入正确的还款金额");
        // Neither check starts an activity, so the user stays on the repayment screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
