/*
 * Tests resetting the password through IdentityActivity, reached from the login screen's "forgot"
 * link. The @Before method saves remembered credentials so that login starts prefilled with the
 * old password. fill() completes the form with the server's captcha text and SMS code and confirms
 * the dialog; it can also corrupt the SMS code on purpose. A good code must finish with result
 * code 4, store the new credentials, and let only the new password log in. A wrong code must leave
 * the password on the server and in storage unchanged and make the form usable again.
 */
package com.zenroto.loan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.zenroto.loan.activity.HomeActivity;
import com.zenroto.loan.activity.LoginActivity;
import com.zenroto.loan.activity.setting.IdentityActivity;
import com.zenroto.loan.storage.SessionManager;
import com.zenroto.loan.util.CredentialStore;

/** Password reset from login's "forgot": captcha, SMS code, confirm, saved credentials, result 4. */
public class ResetPasswordTest extends AppTestBase {
    /**
     * Differs from PASSWORD, so the prefilled field and the later login show which password is in
     * use.
     */
    private static final String NEW_PASSWORD = "xyz98765";

    @Before
    public void rememberedLogin() {
        allowStorage();
        // Remembering the password is what makes LoginActivity fill its password field from the
        // saved credentials.
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).setRememberPass(true);
        CredentialStore.saveCredentials(RuntimeEnvironment.getApplication(), MOBILE, PASSWORD);
        // Kept short for fill, which waits for the code-refresh button to be enabled again after
        // the SMS is sent.
        server.config().put("sms_interval", "1");
    }

    /** Fills the form with the phone's SMS code (changed when wrong is set) and the new password. */
    private void fill(IdentityActivity identity, boolean wrong) {
        View root = identity.getWindow().getDecorView();
        // The captcha token is set once the captcha has loaded; the server maps that token to the
        // captcha's text.
        await(() -> !ReflectionHelpers.getField(identity, "captchaToken").equals(""));
        type(root, R.id.et_identity_phone, MOBILE);
        type(root, R.id.et_identity_code, server.captchaText(ReflectionHelpers.getField(identity, "captchaToken")));
        click(root, R.id.btn_identity_getsms);
        await(() -> server.lastSms(MOBILE) != null && root.findViewById(R.id.btn_identity_refresh_validation_code).isEnabled());
        String sms = server.lastSms(MOBILE);
        // A wrong code swaps only the first digit: it becomes "2" if it was "1" and "1" otherwise,
        // so "123456" is sent as "223456" and is never the real code.
        type(root, R.id.et_identity_sms, wrong ? (sms.charAt(0) == '1' ? "2" : "1") + sms.substring(1) : sms);
        type(root, R.id.et_identity_pass, NEW_PASSWORD);
        type(root, R.id.et_identity_pass_again, NEW_PASSWORD);
        click(root, R.id.btn_identity_resetting_pass);
        // Resetting first asks for confirmation in a dialog titled as the reset confirmation;
        // button1 is its positive button.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("重置密码确认", ((TextView) confirm.findViewById(android.R.id.title)).getText().toString());
        confirm.findViewById(android.R.id.button1).performClick();
    }

    @Test
    public void forgotPasswordResetsItSavesTheNewOneAndOnlyItLogsIn() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        // The prefilled old password shows the saved credentials were loaded before the reset.
        assertEquals(PASSWORD, text(login, R.id.et_login_pass));
        click(login.getWindow().getDecorView(), R.id.tv_login_forget_pass);
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(IdentityActivity.class.getName(), started.intent.getComponent().getClassName());
        // The login screen is paused and stopped while IdentityActivity is on top, as Android
        // would do it, so that restart and resume below follow a real lifecycle.
        controller.pause().stop();
        IdentityActivity identity = open(IdentityActivity.class, started.intent);
        fill(identity, false);
        await(identity::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(4, shadowOf(identity).getResultCode());
        // A successful reset overwrites the stored credentials with the same phone and the new
        // password.
        assertArrayEquals(new String[]{MOBILE, NEW_PASSWORD}, CredentialStore.loadCredentials(identity));

        controller.restart();
        // The result is handed back with code 4 and no data, so login must reload the new password
        // from storage rather than from the intent.
        shadowOf(login).receiveResult(started.intent, 4, null);
        controller.resume();
        assertEquals(NEW_PASSWORD, text(login, R.id.et_login_pass));
        click(login.getWindow().getDecorView(), R.id.btn_login);
        await(login::isFinishing);
        nextStarted(login, HomeActivity.class);

        // A new login screen with the old password typed in must be refused with an alert and stay
        // open.
        LoginActivity again = open(LoginActivity.class);
        type(again.getWindow().getDecorView(), R.id.et_login_pass, PASSWORD);
        click(again.getWindow().getDecorView(), R.id.btn_login);
        alert("手机号或密码错误");
        assertFalse(again.isFinishing());
    }

    @Test
    public void wrongSmsCodeKeepsThePasswordAndEnablesTheForm() {
        IdentityActivity identity = open(IdentityActivity.class);
        fill(identity, true);
        View root = identity.getWindow().getDecorView();
        // The reset button is disabled at once while the request runs; the next wait shows it is
        // enabled again after the error.
        assertFalse(root.findViewById(R.id.btn_identity_resetting_pass).isEnabled());
        await(() -> root.findViewById(R.id.btn_identity_resetting_pass).isEnabled());
        alert("短信验证码错误");
        assertTrue(root.findViewById(R.id.et_identity_sms).isEnabled());
        assertFalse(identity.isFinishing());
        // Waiting for the captcha endpoint's third request lets the form's follow-up requests
        // after the failed reset arrive before the checks below.
        await(() -> server.requests().stream().filter("/api/nonauth/getCaptcha"::equals).count() == 3);
        assertEquals(PASSWORD, server.account(MOBILE).getString("password"));
        assertArrayEquals(new String[]{MOBILE, PASSWORD}, CredentialStore.loadCredentials(identity));
    }
}
