/*
 * Drives ApplicationInfoActivity against the stub server's seed for the logged-in customer: the
 * detail of application 1007, its three PDF documents, confirming and giving up, the hotline call
 * for 1005, and a start from push data carrying the id. Tests edit the seed through server.account
 * before or while a screen is open, then check what the screen shows, which activity it starts
 * next and what the server has stored. Every test logs in first, because the screen's requests use
 * the session token.
 */
package com.zenroto.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;
import cn.jpush.android.api.JPushInterface;
import com.zenroto.loan.activity.record.ApplicationInfoActivity;
import com.zenroto.loan.activity.record.ContractSignActivity;
import com.zenroto.loan.activity.record.PdfContractActivity;
import com.zenroto.loan.activity.record.RepaymentTrailActivity;

/** ApplicationInfoActivity: detail, documents, confirm, give up, hotline, start from a push. */
public class ApplicationInfoTest extends AppTestBase {

    /**
     * Logs in the default customer and opens the screen with the id as the
     * INTENT_APPLICATIONINFO_ID extra.
     */
    static ApplicationInfoActivity openApplication(String id) throws Exception {
        loggedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplicationInfoActivity.class);
        intent.putExtra("INTENT_APPLICATIONINFO_ID", id);
        return open(ApplicationInfoActivity.class, intent);
    }

    /** The seeded customer's application at this index of the seed (1007 is 6). */
    static JSONObject application(AppTestBase test, int index) {
        // Returns the server's own JSON object, so a put on it changes what the server answers
        // next.
        return test.server.account(MOBILE).getJSONArray("applications").getJSONObject(index);
    }

    @Test
    public void detailFillsScreenAndConfirmOpensTrial() throws Exception {
        loggedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplicationInfoActivity.class).putExtra("INTENT_APPLICATIONINFO_ID", "1007");
        ActivityController<ApplicationInfoActivity> controller = Robolectric.buildActivity(ApplicationInfoActivity.class, intent).setup();
        ApplicationInfoActivity activity = controller.get();
        // The detail arrives asynchronously, so the test waits on one field and then reads the
        // others directly.
        await(() -> text(activity, R.id.tv_application_info_loan_money).equals("15000.00元"));
        assertEquals("18000.00元", text(activity, R.id.tv_application_info_loan_balance));
        assertEquals("660.00元", text(activity, R.id.tv_application_info_contract_fee));
        // The borrow-contract link shows a dash instead of a download label while this application
        // is not ready to sign.
        assertEquals("－", text(activity, R.id.tv_application_info_borrow_contract));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_application_info_btn).getVisibility());

        click(activity.getWindow().getDecorView(), R.id.btn_application_info_confirm);
        // The confirm dialog shows 33000.00, which matches the sum of the two amounts on screen,
        // 15000.00 and 18000.00.
        assertEquals("33000.00元", dialogText(R.id.tv_dac_contract_amt));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dac_ok).performClick();
        // The trial screen gets the amounts without the currency suffix, version 1, a 12-period
        // term and the per-period amount.
        Intent trial = nextStarted(activity, RepaymentTrailActivity.class);
        assertEquals("1007", trial.getStringExtra("INTENT_APPLICATIONINFO_ID"));
        assertEquals("1", trial.getStringExtra("INTENT_APPLICATIONINFO_VER"));
        assertEquals("15000.00", trial.getStringExtra("INTENT_APPLICATIONINFO_BORROWBALANCE"));
        assertEquals("18000.00", trial.getStringExtra("INTENT_APPLICATIONINFO_LOANBALANCE"));
        assertEquals("12", trial.getStringExtra("INTENT_APPLICATIONINFO_SUGGEST_REPAYMENT_TERM"));
        assertEquals("2932.01", trial.getStringExtra("INTENT_APPLICATIONINFO_SUGGEST_PER_REPAYMENT_AMT"));

        // back on the screen with the application moved on: its buttons go and its status shows
        application(this, 6).put("status", "04");
        // Pausing and resuming makes the screen reload the application, so the changed status is
        // read from the server.
        controller.pause().resume();
        await(() -> activity.findViewById(R.id.ll_application_info_btn).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_application_info_confirming).getVisibility());
    }

    /** Each link downloads its PDF into its own directory and opens the viewer; a refused download only toasts. */
    @Test
    public void documentsDownloadAndOpenViewerThenSign() throws Exception {
        // Documents are written under external file directories, so storage must be mounted and
        // permitted first.
        allowStorage();
        ContractTest.readyToSign(this);
        ApplicationInfoActivity activity = openApplication("1007");
        View root = activity.getWindow().getDecorView();
        // Waiting for the contract-rule label means the detail has loaded with the document links
        // in place.
        await(() -> text(activity, R.id.tv_application_info_contract_rule).equals("下载查看"));

        String token = server.account(MOBILE).getString("token");
        // An empty token makes the server refuse the download; the real token is restored
        // afterwards.
        server.account(MOBILE).put("token", "");
        click(root, R.id.tv_application_info_borrow_contract);
        await(() -> "文件下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A refused download leaves no file behind and starts no viewer.
        assertFalse(new File(activity.getExternalFilesDir("loan"), "贷款合同1007.pdf").exists());
        server.account(MOBILE).put("token", token);

        int[] links = {R.id.tv_application_info_borrow_contract, R.id.tv_application_info_repayment_plan, R.id.tv_application_info_contract_rule};
        String[] dirs = {"loan", "plan", "rule"};
        String[] names = {"贷款合同1007.pdf", "还款计划1007.pdf", "合同规约1007.pdf"};
        // Link i saves into dirs[i] as names[i], and the viewer gets flag i + 1, from 1 for the
        // loan contract to 3 for the contract rule.
        for (int i = 0; i < 3; i++) {
            click(root, links[i]);
            Intent viewer = nextStarted(activity, PdfContractActivity.class);
            assertEquals(names[i], viewer.getStringExtra("INTENT_CONTRACT_FILENAME"));
            assertEquals(String.valueOf(i + 1), viewer.getStringExtra("INTENT_CONTRACT_FLAG"));
            String pdf = new String(Files.readAllBytes(new File(activity.getExternalFilesDir(dirs[i]), names[i]).toPath()), "US-ASCII");
            // Each file must start with the PDF header; the repayment plan (i == 1) holds "Period
            // 12", the other two the 33000.00 amount.
            assertTrue(pdf.startsWith("%PDF") && pdf.contains(i == 1 ? "Period 12" : "33000.00"));
            // After a download the link changes to the open label.
            assertEquals("打开", text(activity, links[i]));
        }

        click(root, R.id.btn_application_info_confirm);
        // Once all three documents are fetched, confirm opens contract signing with version 3
        // rather than the trial screen.
        Intent sign = nextStarted(activity, ContractSignActivity.class);
        assertEquals("3", sign.getStringExtra("INTENT_APPLICATIONINFO_VER"));
        assertEquals("1007", sign.getStringExtra("INTENT_APPLICATIONINFO_CONTRACTRULEFLG"));
    }

    @Test
    public void giveUpGoesToServerAndCloses() throws Exception {
        ApplicationInfoActivity activity = openApplication("1007");
        // Waiting for the buttons means the status that shows them has loaded.
        await(() -> activity.findViewById(R.id.ll_application_info_btn).getVisibility() == View.VISIBLE);
        click(activity.getWindow().getDecorView(), R.id.btn_application_info_stop);
        // button1 is the positive button of the give-up question dialog.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        confirm("您已放弃本次增贷申请");
        assertTrue(activity.isFinishing());
        // The server records a given-up application with status 07.
        assertEquals("07", application(this, 6).getString("status"));
    }

    @Test
    public void phoneButtonCallsFirstHotline() throws Exception {
        // Sets application 1005 (index 4) to status 11 before opening it, which makes the phone
        // button appear.
        application(this, 4).put("status", "11");
        // With CALL_PHONE granted, confirming dials directly through ACTION_CALL.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CALL_PHONE");
        ApplicationInfoActivity activity = openApplication("1005");
        await(() -> activity.findViewById(R.id.btn_application_phone).getVisibility() == View.VISIBLE);
        // Hotlines load separately, so the click is repeated until it produces an AlertDialog.
        await(() -> {
            click(activity.getWindow().getDecorView(), R.id.btn_application_phone);  // once the hotlines are in
            return ShadowDialog.getLatestDialog() instanceof AlertDialog;
        });
        confirm("是否拨打：021-60001234");
        // The call goes to the first hotline number as a tel: URI.
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:021-60001234", call.getDataString());
    }

    @Test
    public void pushStartTakesIdFromExtrasAndReportsOpen() throws Exception {
        loggedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplicationInfoActivity.class);
        // The launch data is the JSON a push open carries; its nested n_extras string holds
        // contentId 1007 as text, and no INTENT_APPLICATIONINFO_ID extra is set.
        intent.setData(Uri.parse("{\"msg_id\":\"m42\",\"rom_type\":1,\"n_extras\":\"{\\\"contentId\\\":\\\"1007\\\",\\\"type\\\":\\\"1\\\"}\"}"));
        Activity activity = open(ApplicationInfoActivity.class, intent);
        await(() -> text(activity, R.id.tv_application_info_loan_money).equals("15000.00元"));
        // The message id from the push data is reported to JPush as opened.
        assertEquals("m42", JPushInterface.getOpenedMessageId(activity));
        // A push start stays on this screen instead of forwarding to another activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
