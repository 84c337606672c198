/*
 * Covers RegisterActivity from the login screen's register link through captcha, SMS code and
 * countdown, the date and area pickers, the success dialog and the result returned to
 * LoginActivity, and finally a login with the new account. typeNewCaptcha reads the activity's
 * private captchaId and types the stub server's text for it, waiting first for a captcha different
 * from the last one. The tests depend on this because every refusal or expired countdown loads a
 * new captcha. idle runs pending main-looper tasks so dialog clicks take effect.
 */
package com.zenroto.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.zenroto.loan.activity.HomeActivity;
import com.zenroto.loan.activity.LoginActivity;
import com.zenroto.loan.activity.RegisterActivity;
import com.zenroto.loan.custmizeviews.CustomDialog;
import com.zenroto.loan.storage.SessionManager;

/** Registration: captcha, SMS code with its countdown, pickers, success, then the new account logs in. */
public class RegisterTest extends AppTestBase {
    private static final String NEW_MOBILE = "13600136000";

    /** Waits for a captcha other than the one given and types what it shows. */
    private String typeNewCaptcha(RegisterActivity register, String old) {
        // Waiting for a different id, not just any id, keeps the old captcha text from being typed
        // after the activity has loaded a new one.
        await(() -> !ReflectionHelpers.getField(register, "captchaId").equals(old));
        String id = ReflectionHelpers.getField(register, "captchaId");
        type(register.getWindow().getDecorView(), R.id.et_register_code, server.captchaText(id));
        return id;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registerWithPickersThenLoginOpensHomeAndTheAccountLogsIn() {
        ActivityController<LoginActivity> loginController = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = loginController.get();
        click(login.getWindow().getDecorView(), R.id.tv_login_register);
        Intent intent = shadowOf(login).getNextStartedActivity();
        // Login is stopped, not finished, so it can later receive the registration result.
        loginController.pause().stop();
        RegisterActivity register = open(RegisterActivity.class, intent);
        View root = register.getWindow().getDecorView();

        // The server sets the SMS interval at 2 seconds, so the countdown label shows "1 s"
        // partway through.
        server.config().put("sms_interval", "2");
        type(root, R.id.et_register_phone, NEW_MOBILE);
        String captcha = typeNewCaptcha(register, "");
        click(root, R.id.btn_register_getsms);
        await(() -> root.findViewById(R.id.ll_register_refresh_bg).getVisibility() == View.VISIBLE
                && "1 s".equals(text(register, R.id.tv_register_validation_code_number)));
        assertEquals(View.GONE, root.findViewById(R.id.btn_register_getsms).getVisibility());
        assertFalse(root.findViewById(R.id.btn_register_refresh_validation_code).isEnabled());
        // During the countdown the get-SMS button is hidden, the refresh button is disabled and
        // the phone number is locked.
        assertFalse(root.findViewById(R.id.et_register_phone).isEnabled());
        // the countdown ends: inputs back, a new captcha, and the refresh button sends another code
        await(() -> root.findViewById(R.id.btn_register_refresh_validation_code).isEnabled());
        // When the countdown ends, the label is reset to the full interval of "2 s".
        assertEquals("2 s", text(register, R.id.tv_register_validation_code_number));
        assertTrue(root.findViewById(R.id.et_register_phone).isEnabled());
        typeNewCaptcha(register, captcha);
        server.config().put("sms_interval", "1");
        click(root, R.id.btn_register_refresh_validation_code);
        await(() -> "1 s".equals(text(register, R.id.tv_register_validation_code_number)));
        // Both the first send and the resend reached the server, so sendSmsForReg appears twice in
        // its request log.
        assertEquals(2, server.requests().stream().filter("/api/nonauth/sendSmsForReg"::equals).count());
        type(root, R.id.et_register_sms, server.lastSms(NEW_MOBILE));

        click(root, R.id.rl_register_birthday_bg);
        AlertDialog date = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) shadowOf(date).getView()).updateDate(1990, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1990年05月06日", text(register, R.id.tv_register_birthday));
        click(root, R.id.rl_register_address_bg);
        AlertDialog area = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) shadowOf(area).getView()).setValue(2);
        area.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("广州", text(register, R.id.tv_register_address));
        type(root, R.id.et_register_pass, "new12345");
        type(root, R.id.et_register_pass_again, "new12345");
        click(root, R.id.btn_register);
        await(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        Dialog success = ShadowDialog.getLatestDialog();
        assertEquals("注册成功", ((TextView) success.findViewById(android.R.id.title)).getText().toString());
        // No storage was granted, so registering also shows the permission toast.
        assertEquals("请开通读写权限，否则无法保存密码！", ShadowToast.getTextOfLatestToast());
        success.findViewById(android.R.id.button1).performClick();
        assertTrue(register.isFinishing());
        // Result code 2 is what LoginActivity takes as a finished registration.
        assertEquals(2, shadowOf(register).getResultCode());

        JSONObject account = server.account(NEW_MOBILE);
        assertEquals("19900506", account.getString("birthday"));
        assertEquals("GZ", account.getString("area_short_code"));
        assertEquals("Bearer " + account.getString("token"), SessionManager.getInstance(register).getAccessToken());
        loginController.restart();
        // The intent that started registration is passed back with code 2, as the platform would
        // do on return. Login then opens home and finishes itself.
        shadowOf(login).receiveResult(intent, 2, null);
        nextStarted(login, HomeActivity.class);
        assertTrue(login.isFinishing());

        LoginActivity again = open(LoginActivity.class);
        type(again.getWindow().getDecorView(), R.id.et_login_phone, NEW_MOBILE);
        type(again.getWindow().getDecorView(), R.id.et_login_pass, "new12345");
        click(again.getWindow().getDecorView(), R.id.btn_login);
        await(again::isFinishing);
        nextStarted(again, HomeActivity.class);
    }

    @Test
    public void blankFieldsWrongCaptchaAndWrongSmsCodeRegisterNothing() {
        // A one-second interval keeps the countdown later in this test short.
        server.config().put("sms_interval", "1");
        RegisterActivity register = open(RegisterActivity.class);
        View root = register.getWindow().getDecorView();
        String captcha = typeNewCaptcha(register, "");
        // Each row holds a view id, the value to fill in and the toast for that field when it is
        // blank. The loop clicks register before filling each field, so the rows must follow the
        // activity's check order.
        Object[][] fields = {{R.id.et_register_phone, NEW_MOBILE, "请输入正确的手机号码"}, {R.id.et_register_sms, "123456", "请输入短信验证码"},
                {R.id.tv_register_birthday, "1990年05月06日", "请选择出生日期"}, {R.id.tv_register_address, "上海", "请选择邮寄地址"},
                {R.id.et_register_pass, "new12345", "请输入密码"}, {R.id.et_register_pass_again, "new12345", "请再次输入密码"}};
        for (Object[] f : fields) {
            click(root, R.id.btn_register);
            assertEquals(f[2], ShadowToast.getTextOfLatestToast());
            ((TextView) root.findViewById((Integer) f[0])).setText((String) f[1]);
        }
        // None of the blank-field attempts reached the server's register endpoint.
        assertFalse(server.requests().contains("/api/nonauth/register"));
        // an SMS code typed before one was sent: refused, and the SMS button works again
        click(root, R.id.btn_register);
        confirm("短信验证码错误");
        assertTrue(root.findViewById(R.id.btn_register_getsms).isEnabled());
        // The refusal also brought a new captcha, which has to be typed before the next SMS
        // request.
        captcha = typeNewCaptcha(register, captcha);

        click(root, R.id.iv_register_code);
        captcha = typeNewCaptcha(register, captcha);
        // With the captcha field empty, the SMS request is stopped on the device with a toast.
        type(root, R.id.et_register_code, "");
        click(root, R.id.btn_register_getsms);
        assertEquals("请输入图片验证码", ShadowToast.getTextOfLatestToast());
        type(root, R.id.et_register_code, "abcd");
        click(root, R.id.btn_register_getsms);
        // The wrong captcha is refused by the server, which sends no SMS; a new captcha arrives
        // with the alert.
        captcha = typeNewCaptcha(register, captcha);
        alert("图形验证码错误");
        assertNull(server.lastSms(NEW_MOBILE));
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_register_getsms).getVisibility());

        click(root, R.id.btn_register_getsms);
        await(() -> server.lastSms(NEW_MOBILE) != null);
        String sms = server.lastSms(NEW_MOBILE);
        // Changing only the first digit always gives a wrong code of the same length: "1…" becomes
        // "2…" and any other digit becomes "1".
        type(root, R.id.et_register_sms, (sms.charAt(0) == '1' ? "2" : "1") + sms.substring(1));
        // Waiting for the one-second countdown to end makes sure its new captcha has arrived
        // before it is typed.
        await(() -> root.findViewById(R.id.btn_register_refresh_validation_code).isEnabled());
        String last = typeNewCaptcha(register, captcha);
        click(root, R.id.btn_register);
        // The register button stays disabled while the request is outstanding.
        assertFalse(root.findViewById(R.id.btn_register).isEnabled());
        alert("短信验证码错误");
        assertTrue(root.findViewById(R.id.btn_register).isEnabled());
        assertTrue(root.findViewById(R.id.et_register_sms).isEnabled());
        assertTrue(root.findViewById(R.id.et_register_code).isEnabled());
        // The server created no account for the number.
        assertNull(server.account(NEW_MOBILE));
        assertFalse(register.isFinishing());
        // The failed registration brought yet another captcha.
        typeNewCaptcha(register, last);
    }
}
