/*
 * Exercises the top-up flow against the stub server. ApplicationActivity loads the customer's
 * address, company and allowed amount range, checks its fields in a fixed order and shows a
 * summary dialog. ConfirmPassActivity submits the application after either the account password or
 * an SMS code that is only sent once a picture captcha has been entered. A rule page opens from
 * the form. Form tests use NEW_CUSTOMER, whose application list starts empty. Results are read
 * back from the server's stored application records, so these tests check what was sent as well as
 * what the screens show.
 */
package com.zenroto.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.util.Timer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.zenroto.loan.activity.HomeActivity;
import com.zenroto.loan.activity.home.ApplicationActivity;
import com.zenroto.loan.activity.home.AuthorityLoanActivity;
import com.zenroto.loan.activity.home.ConfirmPassActivity;
import com.zenroto.loan.activity.home.HelpActivity;
import com.zenroto.loan.activity.home.RuleWebActivity;

/** The top-up application: the form and its checks, confirming by password or SMS, the rule page. */
public class ApplicationTest extends AppTestBase {
    /**
     * A seeded customer with no applications yet, so the first one submitted is at index 0.
     */
    private static final String NEW_CUSTOMER = "13900139000";

    private static ApplicationActivity openForm() {
        ApplicationActivity activity = open(ApplicationActivity.class);
        // The form fills its address from a request, so a non-empty address means the loaded data
        // is in.
        await(() -> text(activity, R.id.tv_application_address).length() > 0);
        return activity;
    }

    /**
     * Casts to EditText, unlike the base helper, which takes a root view and any TextView.
     */
    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /** Clicks the form's OK and returns the toast it showed. */
    private static String submit(Activity activity) {
        // Clearing toasts first lets a null result mean this click showed none.
        ShadowToast.reset();
        click(activity.findViewById(android.R.id.content), R.id.btn_application_ok);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void applicationByPasswordEndsOnAuthorityScreen() throws Exception {
        loggedIn(NEW_CUSTOMER);
        ApplicationActivity form = openForm();
        View root = form.findViewById(android.R.id.content);
        assertEquals("北京市朝阳区建国路88号", text(form, R.id.tv_application_address));
        assertEquals("北京远航科技有限公司", text(form, R.id.tv_application_company));
        type(form, R.id.et_application_money, "5000");
        click(root, R.id.rb_application_add_address_no_change);
        click(root, R.id.rb_application_add_company_change);
        type(form, R.id.et_application_other_card, "100");
        type(form, R.id.et_application_other_card_repayment_every, "20");
        type(form, R.id.et_application_other_borrow_money, "3000");
        type(form, R.id.et_application_other_repayment_every, "300");
        click(root, R.id.rl_application_agreein_checkbg);
        click(root, R.id.ll_application_agree_rule_bg);
        click(root, R.id.rl_application_agreeall_checkbg);
        // With every field valid the click shows no toast and opens the summary dialog instead.
        assertNull(submit(form));

        Dialog confirm = ShadowDialog.getLatestDialog();
        // The summary repeats each amount with the currency suffix, and each choice as a
        // changed/unchanged or agreed label.
        assertEquals("5000元", dialogText(R.id.tv_dialog_change_loan));
        assertEquals("无变更", dialogText(R.id.tv_dialog_change_address));
        assertEquals("有变更", dialogText(R.id.tv_dialog_change_company));
        assertEquals("100元", dialogText(R.id.tv_dialog_change_card));
        assertEquals("20元", dialogText(R.id.tv_dialog_change_card_repayment));
        assertEquals("3000元", dialogText(R.id.tv_dialog_change_borrow));
        assertEquals("300元", dialogText(R.id.tv_dialog_change_repayment));
        assertEquals("同意", dialogText(R.id.tv_dialog_change_agree_in));
        assertEquals("同意", dialogText(R.id.tv_dialog_change_agree_all));
        confirm.findViewById(R.id.btn_dialog_change_ok).performClick();
        // OK closes the summary before the password screen starts.
        assertFalse(confirm.isShowing());
        Intent next = nextStarted(form, ConfirmPassActivity.class);
        assertEquals("5000", next.getStringExtra("INTENT_APPLICATION_ADD_LOAN"));
        // The check extras are true when there is no change: the address was marked unchanged
        // (true), the company changed (false).
        assertTrue(next.getBooleanExtra("INTENT_APPLICATION_HOME_ADDRESS_CHECK", false));
        assertFalse(next.getBooleanExtra("INTENT_APPLICATION_CORPORATION", true));

        // The password screen is opened by hand with the intent the form produced.
        ConfirmPassActivity pass = open(ConfirmPassActivity.class, next);
        View passRoot = pass.findViewById(android.R.id.content);
        click(passRoot, R.id.btn_confirm_pass_ok);
        // An empty password shows the hint toast without sending anything.
        assertEquals(pass.getString(R.string.common_hint_pass), ShadowToast.getTextOfLatestToast());
        type(pass, R.id.et_confirm_pass_pass, "wrong123");
        click(passRoot, R.id.btn_confirm_pass_ok);
        confirm("密码错误");
        assertNull(shadowOf(pass).getNextStartedActivity());
        // A wrong password creates no application on the server.
        assertTrue(server.account(NEW_CUSTOMER).getJSONArray("applications").isEmpty());

        type(pass, R.id.et_confirm_pass_pass, PASSWORD);
        click(passRoot, R.id.btn_confirm_pass_ok);
        // The success alert appears first, and the next activity starts only after its OK is
        // pressed.
        alert("您的增贷申请已提交");
        assertNull(shadowOf(pass).getNextStartedActivity());
        confirm("您的增贷申请已提交");
        nextStarted(pass, AuthorityLoanActivity.class);
        assertTrue(pass.isFinishing());
        JSONObject app = server.account(NEW_CUSTOMER).getJSONArray("applications").getJSONObject(0);
        // The amount typed as 5000 is stored with two decimals.
        assertEquals("5000.00", app.getString("apply_amt"));
        assertEquals("01", app.getString("status"));
        // The other-loan amount and the card repayment per period come from the form as typed.
        assertEquals("3000", app.getString("other_loan_amt"));
        assertEquals("20", app.getString("credit_card_cashing_per_repayment_amt"));
        // The check flags are stored as 1 and 0, matching the true and false extras above.
        assertEquals("1", app.getString("home_address_check"));
        assertEquals("0", app.getString("corporation_check"));
    }

    @Test
    public void applicationBySmsGoesHome() throws Exception {
        // The seeded customer is used here, and new applications are appended to its existing
        // list.
        JSONObject account = server.account(MOBILE);
        // Marks application 6 as given up (status 07, as the give-up flow stores it) before
        // applying again.
        account.getJSONArray("applications").getJSONObject(6).put("status", "07");
        loggedIn(MOBILE);
        // Opens the confirm screen directly with an amount and the agreement flag, without the
        // form.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmPassActivity.class)
                .putExtra("INTENT_APPLICATION_ADD_LOAN", "8000")
                .putExtra("INTENT_APPLICATION_AGREEMENT_CHECK", true);
        ConfirmPassActivity pass = open(ConfirmPassActivity.class, intent);
        View root = pass.findViewById(android.R.id.content);
        // Switching to SMS hides the password view and shows the phone view.
        click(root, R.id.tv_confirm_phone_pass);
        assertEquals(View.GONE, pass.findViewById(R.id.ll_confirm_pass_view).getVisibility());
        assertEquals(View.VISIBLE, pass.findViewById(R.id.ll_confirm_phone_view).getVisibility());
        // The captcha token is a private field, read by reflection; it becomes non-empty once a
        // captcha has been fetched.
        Field id = ConfirmPassActivity.class.getDeclaredField("captchaToken");
        id.setAccessible(true);
        await(() -> !"".equals(field(id, pass)));

        // The "x" prefix makes the typed code wrong, so no SMS is sent.
        type(pass, R.id.et_confirm_phone_pass_code, "x" + server.captchaText((String) field(id, pass)));
        click(root, R.id.btn_confirm_phone_pass_getsms);
        confirm("图形验证码错误");
        assertNull(server.lastSms(MOBILE));

        // After the error the screen loads a new captcha that the server knows and clears the code
        // field; both must hold before retyping.
        await(() -> server.captchaText((String) field(id, pass)) != null && text(pass, R.id.et_confirm_phone_pass_code).isEmpty());
        type(pass, R.id.et_confirm_phone_pass_code, server.captchaText((String) field(id, pass)));
        click(root, R.id.btn_confirm_phone_pass_getsms);
        // The countdown text must read between 50 and 59 seconds, which shows it started after the
        // SMS was sent.
        await(() -> text(pass, R.id.tv_confirm_phone_pass_validation_code_number).matches("5\\d s"));
        // During the countdown the send button is hidden and captcha refresh is disabled.
        assertEquals(View.GONE, pass.findViewById(R.id.btn_confirm_phone_pass_getsms).getVisibility());
        assertFalse(pass.findViewById(R.id.btn_confirm_phone_pass_refresh_validation_code).isEnabled());
        // The code the server last sent to this mobile is typed back.
        type(pass, R.id.et_confirm_phone_pass_sms, server.lastSms(MOBILE));
        click(root, R.id.btn_confirm_phone_pass_ok);
        confirm("您的增贷申请已提交");
        // The SMS path returns home, unlike the password path, which goes to the authority screen.
        nextStarted(pass, HomeActivity.class);
        Field timer = ConfirmPassActivity.class.getDeclaredField("countdownTimer");
        timer.setAccessible(true);
        ((Timer) field(timer, pass)).cancel();
        // The new application follows the seeded ones at index 7.
        JSONObject app = account.getJSONArray("applications").getJSONObject(7);
        assertEquals("8000.00", app.getString("apply_amt"));
        // The stored amount 8000 gets two decimals; this path stores status 02, the password path
        // 01.
        assertEquals("02", app.getString("status"));
    }

    /**
     * Wraps the checked reflection exception so it can be used inside lambdas.
     */
    private static Object field(Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void formChecksRunInOrder() throws Exception {
        loggedIn(NEW_CUSTOMER);
        ApplicationActivity form = openForm();
        View root = form.findViewById(android.R.id.content);
        // An empty amount gives the amount hint before any other check.
        assertEquals(form.getString(R.string.application_add_hint_money), submit(form));
        type(form, R.id.et_application_money, "0");
        // Both "0" and "." count as not above zero.
        assertEquals("追加金额必须大于0", submit(form));
        type(form, R.id.et_application_money, ".");
        assertEquals("追加金额必须大于0", submit(form));
        // 60000 passes the early checks; the range is tested only after all the others.
        type(form, R.id.et_application_money, "60000");
        assertEquals("请选择现住址是否更改信息", submit(form));
        click(root, R.id.rb_application_add_address_change);
        assertEquals("请选择工作单位是否更改信息", submit(form));
        click(root, R.id.rb_application_add_company_no_change);
        assertEquals("请输入信用卡取现尚未结清额，如无请输0", submit(form));
        type(form, R.id.et_application_other_card, "0");
        assertEquals("请输入信用卡每月还款金额", submit(form));
        type(form, R.id.et_application_other_card_repayment_every, "0");
        assertEquals("请输入其他金融无担保贷款尚未结清额，如无请输0", submit(form));
        type(form, R.id.et_application_other_borrow_money, "0");
        assertEquals("请输入其他金融无担保贷款每月还款金额", submit(form));
        type(form, R.id.et_application_other_repayment_every, "0");
        assertEquals("请选择同意电话核实单位信息", submit(form));
        click(root, R.id.rl_application_agreein_checkbg);
        assertEquals("请阅读增贷申请同意事项", submit(form));
        click(root, R.id.ll_application_agree_rule_bg);
        assertEquals("请选择同意上述申请信息", submit(form));
        click(root, R.id.rl_application_agreeall_checkbg);

        // The range comes from the server: 60000 is over its max of 50000, 999 under its min of 1000.
        assertEquals("申请贷款金额最高为5万元", submit(form));
        type(form, R.id.et_application_money, "999");
        assertEquals("申请贷款金额最低为1000元", submit(form));
        // 50000 equals the server's maximum and passes, so the upper bound is inclusive.
        type(form, R.id.et_application_money, "50000");
        assertNull(submit(form));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("有变更", dialogText(R.id.tv_dialog_change_address));
        assertEquals("无变更", dialogText(R.id.tv_dialog_change_company));
        // Cancel closes the summary and starts nothing.
        confirm.findViewById(R.id.btn_dialog_change_cancel).performClick();
        assertFalse(confirm.isShowing());
        assertNull(shadowOf(form).getNextStartedActivity());

        // without the range, as when its request failed, no amount passes
        server.account(NEW_CUSTOMER).put("token", "");
        ApplicationActivity unknown = open(ApplicationActivity.class);
        alert("登录已失效，请重新登录");
        type(unknown, R.id.et_application_money, "50000");
        int[] choices = {R.id.rb_application_add_address_change, R.id.rb_application_add_company_no_change, R.id.rl_application_agreein_checkbg,
                R.id.ll_application_agree_rule_bg, R.id.rl_application_agreeall_checkbg};
        for (int choice : choices) {
            click(unknown.findViewById(android.R.id.content), choice);
        }
        for (int id : new int[]{R.id.et_application_other_card, R.id.et_application_other_card_repayment_every,
                R.id.et_application_other_borrow_money, R.id.et_application_other_repayment_every}) {
            type(unknown, id, "0");
        }
        // With no range loaded the maximum reads 0, so even 50000 fails; the message shows the
        // maximum in units of ten thousand, so 50000 appeared as 5 and this shows 0.
        assertEquals("申请贷款金额最高为0万元", submit(unknown));
    }

    @Test
    public void ruleLinkOpensRulePage() throws Exception {
        loggedIn(NEW_CUSTOMER);
        ApplicationActivity form = openForm();
        // The rule link opens RuleWebActivity, which is then opened by hand with that intent.
        click(form.findViewById(android.R.id.content), R.id.tv_application_addmoney_rule);
        Intent next = nextStarted(form, RuleWebActivity.class);

        RuleWebActivity rule = open(RuleWebActivity.class, next);
        // The rule page shows the agreement title and loads the agreement page into its WebView.
        assertEquals("增贷申请同意事项", text(rule, R.id.tv_rule_title));
        WebView web = (WebView) rule.findViewById(R.id.wv_rule_webview);
        assertEquals("https://app.lender.example/rule/loanAgreement", shadowOf(web).getLastLoadedUrl());
        View root = rule.findViewById(android.R.id.content);
        // Help opens HelpActivity, and back finishes the rule page.
        click(root, R.id.tv_rule_help);
        nextStarted(rule, HelpActivity.class);
        click(root, R.id.btn_rule_back);
        assertTrue(rule.isFinishing());
    }
}
