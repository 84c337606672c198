/*
 * Exercises contract signing for application 1007 against the test server, starting with the PDF
 * viewer's title, file, open-with handoff and back result. It then covers the signing screen,
 * which needs all three documents downloaded and ticked before agree moves on, and refusal, which
 * sets status "09". Confirmation by password, and by captcha plus SMS code, moves the status from
 * "05" to "08" and ends on HomeActivity. readyToSign and openFor1007 give every signing test the
 * same server record and intent extras. CaptchaSeen listens on the default EventBus so a test can
 * read the answer to whichever captcha is on screen.
 */
package com.zenroto.loan;

import static com.zenroto.loan.ApplicationInfoTest.application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;
import com.joanzapata.pdfview.PDFView;
import com.zenroto.loan.activity.HomeActivity;
import com.zenroto.loan.activity.record.ContractConfirmPassActivity;
import com.zenroto.loan.activity.record.ContractSignActivity;
import com.zenroto.loan.activity.record.PdfContractActivity;
import com.zenroto.loan.custmizeviews.CustomDialog;
import com.zenroto.loan.response.Captcha;
import de.greenrobot.event.EventBus;

/** PdfContractActivity, ContractSignActivity and ContractConfirmPassActivity, for application 1007 ready to sign. */
public class ContractTest extends AppTestBase {

    /** Sees the captcha replies the app gets, as the person in front of the screen sees the picture. */
    public static class CaptchaSeen {
        /**
         * Volatile so that a write from whichever thread delivers the event is visible to the test
         * thread polling it through await.
         */
        public volatile String id;

        /**
         * EventBus calls this public onEvent method by its parameter type once the object is
         * registered; each new captcha reply overwrites the id, so a changed id is how the tests
         * notice a refresh.
         */
        public void onEvent(Captcha captcha) {
            id = captcha.getCaptchaId();
        }
    }

    /** Puts 1007 where confirmRepaymentTerm leaves it when no interest is due: "05", documents drawn. */
    static JSONObject readyToSign(AppTestBase test) {
        // Index 6 of the account's applications is application 1007, the id openFor1007 passes in.
        JSONObject app = application(test, 6);
        app.put("status", "05");
        app.put("repayment_term", "12");
        app.put("per_repayment_amt", "2932.01");
        // The password test expects this contract amount to become the loan's outstanding balance
        // once the contract is confirmed.
        app.put("contract_amt", "33000.00");
        app.put("contract_service_fee", "660.00");
        // Matches the "3" that openFor1007 sends as INTENT_APPLICATIONINFO_VER, which the sign
        // screen passes on to the confirm screen.
        app.put("ver", "3");
        return app;
    }

    private JSONObject loggedInReady() throws Exception {
        loggedIn();
        return readyToSign(this);
    }

    private static Activity openFor1007(Class<? extends Activity> type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        intent.putExtra("INTENT_APPLICATIONINFO_ID", "1007");
        intent.putExtra("INTENT_APPLICATIONINFO_VER", "3");
        // Each of the three document flags carries the same application id, 1007.
        for (String flag : new String[]{"CONTRACTFLG", "REPAYMENTPLANFLG", "CONTRACTRULEFLG"}) {
            intent.putExtra("INTENT_APPLICATIONINFO_" + flag, "1007");
        }
        return open(type, intent);
    }

    /** The success dialog's confirm button opens HomeActivity. */
    private static void successDialogGoesHome(Activity activity) {
        // The success dialog appears only after the server answers, so the test waits for a
        // CustomDialog before reading its message.
        await(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        assertEquals("贷款合同已确认，请等待系统确认放款日", dialogText(android.R.id.message));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        nextStarted(activity, HomeActivity.class);
    }

    @Test
    public void viewerTitleFileOpenWithAndBack() throws Exception {
        // The viewer opened with flag "2" reads this name from the plan folder, as the getFile
        // assert shows; a PDF header is written so the file is not empty.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("plan"), "还款计划1007.pdf");
        Files.write(file.toPath(), "%PDF-1.4\n".getBytes("US-ASCII"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PdfContractActivity.class);
        intent.putExtra("INTENT_CONTRACT_FLAG", "2");
        intent.putExtra("INTENT_CONTRACT_FILENAME", "还款计划1007.pdf");
        Activity activity = open(PdfContractActivity.class, intent);
        View root = activity.getWindow().getDecorView();
        assertEquals("还款计划", text(activity, R.id.tv_pdf_title));
        assertEquals(file, ((PDFView) activity.findViewById(R.id.pdf_contract)).getFile());

        click(root, R.id.tv_pdf_sign_open_contract);
        // With no app able to view a PDF, the open-with tap only shows a toast saying no other
        // software was found.
        assertEquals("没有发现可用的其他软件", ShadowToast.getTextOfLatestToast());
        // Registers one component that handles ACTION_VIEW of content PDFs in the default
        // category, so the second tap resolves to it and starts an intent.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType("application/pdf");
        filter.addDataScheme("content");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName reader = new ComponentName("reader.example", "reader.example.View");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(reader);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(reader, filter);
        click(root, R.id.tv_pdf_sign_open_contract);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The file is handed over as a content URI under the com.zenroto.loan.files authority,
        // with the file name as its last segment, rather than as a file path.
        assertEquals("com.zenroto.loan.files", view.getData().getAuthority());
        assertEquals(file.getName(), view.getData().getLastPathSegment());

        click(root, R.id.btn_pdf_contract_back);
        assertEquals(6, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signDownloadsEachDocumentThenAgrees() throws Exception {
        loggedInReady();
        // The downloads below are checked under the external files dirs, so storage is allowed
        // before the screen opens.
        allowStorage();
        Activity activity = openFor1007(ContractSignActivity.class);
        View root = activity.getWindow().getDecorView();
        // Agree is refused while nothing is ticked, and the borrow-contract row cannot be ticked
        // before that contract is downloaded.
        click(root, R.id.btn_contract_sign_agree);
        assertEquals("请确认借款合同内容", ShadowToast.getTextOfLatestToast());
        click(root, R.id.ll_contract_sign_borrow_bg);
        assertEquals("请先下载借款合同", ShadowToast.getTextOfLatestToast());

        // These four arrays are parallel: document i has its link, checkbox, folder and file name
        // at index i, and its viewer gets INTENT_CONTRACT_FLAG i + 1, so the loan contract is 1,
        // the plan 2 and the rule 3.
        int[] links = {R.id.tv_contract_sign_borrow_contract, R.id.tv_contract_sign_repayment_plan, R.id.tv_contract_sign_contract_rule};
        int[] boxes = {R.id.cb_contract_sign_borrow, R.id.cb_contract_sign_plan, R.id.cb_contract_sign_contract_rule};
        String[] dirs = {"loan", "plan", "rule"};
        String[] names = {"贷款合同1007.pdf", "还款计划1007.pdf", "合同规约1007.pdf"};
        for (int i = 0; i < 3; i++) {
            // Each checkbox stays unclickable until its own link is tapped; that tap downloads the
            // file, opens the viewer and relabels the link as open.
            assertFalse(activity.findViewById(boxes[i]).isClickable());
            click(root, links[i]);
            Intent viewer = nextStarted(activity, PdfContractActivity.class);
            assertEquals(names[i], viewer.getStringExtra("INTENT_CONTRACT_FILENAME"));
            assertEquals(String.valueOf(i + 1), viewer.getStringExtra("INTENT_CONTRACT_FLAG"));
            assertTrue(new File(activity.getExternalFilesDir(dirs[i]), names[i]).length() > 0);
            assertEquals("打开", text(activity, links[i]));
            click(root, boxes[i]);
            assertTrue(((CheckBox) activity.findViewById(boxes[i])).isChecked());
        }
        // With all three boxes ticked, agree opens the confirmation screen and passes it the id
        // and version.
        click(root, R.id.btn_contract_sign_agree);
        Intent confirm = nextStarted(activity, ContractConfirmPassActivity.class);
        assertEquals("1007", confirm.getStringExtra("INTENT_APPLICATIONINFO_ID"));
        assertEquals("3", confirm.getStringExtra("INTENT_APPLICATIONINFO_VER"));
    }

    @Test
    public void refuseGoesToServerThenHome() throws Exception {
        JSONObject app = loggedInReady();
        Activity activity = openFor1007(ContractSignActivity.class);
        click(activity.getWindow().getDecorView(), R.id.btn_contract_sign_disagree);
        // Refusal asks for confirmation first; only the positive button sends it and returns home.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        nextStarted(activity, HomeActivity.class);
        // The status is read from the server's own record of 1007, so "09" shows that the refusal
        // reached the server.
        assertEquals("09", app.getString("status"));
    }

    @Test
    public void confirmByPasswordAfterAWrongOne() throws Exception {
        JSONObject app = loggedInReady();
        Activity activity = openFor1007(ContractConfirmPassActivity.class);
        EditText password = activity.findViewById(R.id.et_confirm_pass_pass);
        password.setText("wrong123");
        click(activity.getWindow().getDecorView(), R.id.btn_confirm_pass_ok);
        // A wrong password leaves the application at "05": nothing is confirmed.
        alert("密码错误");
        assertEquals("05", app.getString("status"));

        password.setText(PASSWORD);
        click(activity.getWindow().getDecorView(), R.id.btn_confirm_pass_ok);
        successDialogGoesHome(activity);
        assertEquals("08", app.getString("status"));
        assertEquals("33000.00", server.account(MOBILE).getJSONObject("loan").getString("outstanding"));
    }

    @Test
    public void confirmByCaptchaAndSmsAfterAWrongCode() throws Exception {
        JSONObject app = loggedInReady();
        server.config().put("sms_interval", "1");  // the countdown ends at its first tick
        CaptchaSeen seen = new CaptchaSeen();
        // Registered before the screen opens, so the first captcha reply is not missed.
        EventBus.getDefault().register(seen);
        Activity activity = openFor1007(ContractConfirmPassActivity.class);
        View root = activity.getWindow().getDecorView();
        click(root, R.id.tv_confirm_phone_pass);
        // Switching to phone confirmation asks for a captcha; captchaText returns the answer for
        // that id, as a person would read it off the picture.
        await(() -> seen.id != null);
        String first = seen.id;
        ((EditText) activity.findViewById(R.id.et_confirm_phone_pass_code)).setText(server.captchaText(first));
        click(root, R.id.btn_confirm_phone_pass_getsms);
        // Both conditions must hold before the SMS is read: the refresh button is enabled again
        // after the one-tick countdown, and a new captcha id has arrived.
        await(() -> activity.findViewById(R.id.btn_confirm_phone_pass_refresh_validation_code).isEnabled() && !first.equals(seen.id));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_confirm_phone_pass_refresh_bg).getVisibility());
        String sms = server.lastSms(MOBILE);

        String second = seen.id;
        EditText code = activity.findViewById(R.id.et_confirm_phone_pass_sms);
        // Chooses a code that surely differs from the real one: a real 000000 gets 111111, and any
        // other real code gets 000000.
        code.setText(sms.equals("000000") ? "111111" : "000000");
        click(root, R.id.btn_confirm_phone_pass_ok);
        alert("短信验证码错误");
        // A wrong SMS code also brings a fresh captcha, seen as the id moving away from second.
        await(() -> !second.equals(seen.id));
        assertEquals("05", app.getString("status"));

        code.setText(sms);
        click(root, R.id.btn_confirm_phone_pass_ok);
        successDialogGoesHome(activity);
        assertEquals("08", app.getString("status"));
    }
}
