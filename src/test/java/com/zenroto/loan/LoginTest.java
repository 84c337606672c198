/*
 * Drives LoginActivity through Robolectric against the test base's stub server. The helper type
 * fills the phone and password fields. One test logs in with and without the remember box checked
 * and checks the session, the stored credentials and the prefilled next start. The others cover
 * input rejected on the device, a wrong password answered by the server, and the remember option
 * when storage is unavailable.
 */
package com.zenroto.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.zenroto.loan.activity.HomeActivity;
import com.zenroto.loan.activity.LoginActivity;
import com.zenroto.loan.storage.SessionManager;
import com.zenroto.loan.util.CredentialStore;

/** Logging in: home on success, remembered credentials, and the failure paths. */
public class LoginTest extends AppTestBase {

    private static void type(Activity a, String phone, String password) {
        ((EditText) a.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) a.findViewById(R.id.et_login_pass)).setText(password);
    }

    @Test
    public void loginOpensHomeAndRememberedPasswordFillsNextStart() {
        // Storage access is granted first, so this test only changes whether the remember box is
        // checked.
        allowStorage();
        LoginActivity unchecked = open(LoginActivity.class);
        type(unchecked, MOBILE, PASSWORD);
        click(unchecked.getWindow().getDecorView(), R.id.btn_login);
        await(unchecked::isFinishing);
        // The box was left unchecked, so nothing may have been stored even though the login
        // succeeded.
        assertEquals(0, CredentialStore.loadCredentials(unchecked).length);

        LoginActivity login = open(LoginActivity.class);
        type(login, MOBILE, PASSWORD);
        ((CheckBox) login.findViewById(R.id.cb_login_remember_pass)).setChecked(true);
        click(login.getWindow().getDecorView(), R.id.btn_login);
        await(login::isFinishing);

        nextStarted(login, HomeActivity.class);
        SessionManager session = SessionManager.getInstance(login);
        // The session keeps the server's raw token with a "Bearer " prefix.
        assertEquals("Bearer " + server.account(MOBILE).getString("token"), session.getAccessToken());
        assertTrue(session.isRememberPass());

        // A fresh LoginActivity reads the remembered phone, password and checkbox state back into
        // its views.
        LoginActivity next = open(LoginActivity.class);
        assertEquals(MOBILE, text(next, R.id.et_login_phone));
        assertEquals(PASSWORD, text(next, R.id.et_login_pass));
        assertTrue(((CheckBox) next.findViewById(R.id.cb_login_remember_pass)).isChecked());
    }

    @Test
    public void blankOrMalformedInputSendsNothingAndWrongPasswordShowsServerMessage() {
        LoginActivity login = open(LoginActivity.class);
        // The cases are an empty phone, ten digits, eleven digits not starting with 1, and a
        // password of a single space, which counts as empty. Each row holds phone, password and
        // the expected toast.
        String[][] cases = {{"", PASSWORD, "请输入正确的手机号码"}, {"1380013800", PASSWORD, "请输入正确的手机号码"},
                {"23800138000", PASSWORD, "请输入正确的手机号码"}, {MOBILE, " ", "请输入密码"}};
        for (String[] c : cases) {
            type(login, c[0], c[1]);
            click(login.getWindow().getDecorView(), R.id.btn_login);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            // The phone field stays enabled, a sign that no request was started for rejected
            // input.
            assertTrue(login.findViewById(R.id.et_login_phone).isEnabled());
        }
        assertFalse(server.requests().contains("/api/nonauth/login"));

        type(login, MOBILE, "wrong");
        click(login.getWindow().getDecorView(), R.id.btn_login);
        // While the login request is outstanding the inputs are disabled; the server's error alert
        // enables them again.
        assertFalse(login.findViewById(R.id.et_login_phone).isEnabled());
        alert("手机号或密码错误");
        assertTrue(login.findViewById(R.id.et_login_phone).isEnabled());
        assertTrue(login.findViewById(R.id.et_login_pass).isEnabled());
        assertFalse(login.isFinishing());
        // The server's token for the account is still empty, so the failed attempt issued none.
        assertEquals("", server.account(MOBILE).getString("token"));
    }

    @Test
    public void withoutStoragePermissionOrCardNoPasswordIsKept() {
        LoginActivity login = open(LoginActivity.class);
        // With no storage granted, the remember box cannot be used at all.
        assertFalse(login.findViewById(R.id.cb_login_remember_pass).isEnabled());

        // Mounting the card enables the box, but permission is still missing, so checking it only
        // leads to the toast below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        login = open(LoginActivity.class);
        type(login, MOBILE, PASSWORD);
        ((CheckBox) login.findViewById(R.id.cb_login_remember_pass)).setChecked(true);
        click(login.getWindow().getDecorView(), R.id.btn_login);
        await(login::isFinishing);
        assertEquals("请开通读写权限，否则无法保存密码！", ShadowToast.getTextOfLatestToast());
        assertFalse(SessionManager.getInstance(login).isRememberPass());
        assertEquals(0, CredentialStore.loadCredentials(login).length);
        // Failing to store the password does not block the login itself.
        nextStarted(login, HomeActivity.class);
    }
}
