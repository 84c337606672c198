/*
 * Tests the update prompts driven by force_update_android and link_android in the server config,
 * and the screen each session error code leads to. A forced update ("2") shows a dialog,
 * unregisters the screen from EventBus, and exits after opening the download link. An optional one
 * ("1") is offered on Wi-Fi and not again on a second screen. Business errors posted on EventBus
 * map to LoginActivity, IdentityActivity, HomeActivity or no screen. A stale token, whether at
 * start or after replies have arrived on the home tabs, must lead back to login with no dialog
 * left showing.
 */
package com.zenroto.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.a.a.a.net.ApiRequest;
import cn.a.a.a.net.ApiResponse;
import cn.a.a.a.net.ApiResult.ErrorCode;
import com.zenroto.loan.activity.HomeActivity;
import com.zenroto.loan.activity.LoginActivity;
import com.zenroto.loan.activity.home.HelpActivity;
import com.zenroto.loan.activity.home.RepaymentActivity;
import com.zenroto.loan.activity.setting.IdentityActivity;
import com.zenroto.loan.storage.SessionManager;
import de.greenrobot.event.EventBus;

/** The update prompts the server's common_header asks for, and the screens session errors lead to. */
public class UpdateAndSessionTest extends AppTestBase {
    private static final String LINK = "https://app.lender.example/download/loan.apk";

    @Test
    public void forcedUpdateOpensTheLinkAndLeaves() {
        server.config().put("force_update_android", "2");
        server.config().put("link_android", LINK);
        HelpActivity help = open(HelpActivity.class);
        AlertDialog dialog = alert(help.getString(R.string.common_force_update_msg));
        // Once a forced update is shown, the screen stops receiving EventBus events, so no other
        // reply can act on it.
        assertFalse(EventBus.getDefault().isRegistered(help));
        // The positive button opens the download link and makes the app exit, which assertExits
        // expects.
        assertExits(() -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        Intent view = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(LINK, view.getDataString());
    }

    @Test
    public void optionalUpdateShowsOnceOnWifi() {
        server.config().put("force_update_android", "1");
        server.config().put("link_android", LINK);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The optional prompt is checked on a Wi-Fi connection.
        ApiResponseTest.setNetwork(connectivity, ConnectivityManager.TYPE_WIFI);
        HelpActivity help = open(HelpActivity.class);
        confirm(help.getString(R.string.common_option_update_msg));
        assertEquals(LINK, shadowOf(help).getNextStartedActivity().getDataString());

        // The second screen loads its hot lines from the same kind of reply, and the unchanged
        // dialog count shows the prompt did not appear again.
        int shown = ShadowDialog.getShownDialogs().size();
        HelpActivity again = open(HelpActivity.class);
        ListView hotlines = again.findViewById(R.id.lv_help_phone);
        await(() -> hotlines.getAdapter() != null);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void sessionErrorsLeadToTheirScreens() throws Exception {
        HelpActivity help = open(HelpActivity.class);
        // Each pair maps an error code to the activity it must start; null for "0999" means no
        // activity is started.
        Object[][] cases = {{"0401", LoginActivity.class}, {"0402", LoginActivity.class}, {"0403", LoginActivity.class},
                {"0700", LoginActivity.class}, {"0405", IdentityActivity.class}, {"0037", HomeActivity.class},
                {"0041", HomeActivity.class}, {"0999", null}};
        for (Object[] c : cases) {
            String message = "错误" + c[0];
            // A minimal reply body carries the code, the message and an empty common_header, so no
            // update prompt is triggered.
            String body = "{\"error_code\":\"" + c[0] + "\",\"error_message\":\"" + message + "\",\"common_header\":{}}";
            EventBus.getDefault().post(new ApiRequest(ErrorCode.BusinessError, message, "API_ID_REQUEST_HOME_PAGE_INFO", body));
            confirm(message);
            Intent next = shadowOf(help).getNextStartedActivity();
            // The code is the assertion message, so a failure names the case; both sides are class
            // names or null.
            assertEquals((String) c[0], c[1] == null ? null : ((Class<?>) c[1]).getName(), next == null ? null : next.getComponent().getClassName());
        }
    }

    @Test
    public void staleTokenLeadsBackToLogin() throws Exception {
        // A token the server does not accept is set before the repayment screen opens, so its
        // first request fails.
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).setAccessToken("Bearer stale");
        ActivityController<RepaymentActivity> repayment = Robolectric.buildActivity(RepaymentActivity.class).setup();
        backToLogin(repayment.get());
        // The repayment screen is stopped so that it does not remain in the foreground while the
        // home screen is tested.
        repayment.pause().stop();

        loggedIn();
        Replies replies = new Replies();
        EventBus.getDefault().register(replies);
        HomeActivity home = open(HomeActivity.class);
        // Home's two replies must arrive first; otherwise a request started before the reset could
        // return after it and confuse the checks.
        await(() -> replies.count == 2);
        // After the reset the logged-in token is no longer accepted, so each tab's request fails
        // with a session error.
        server.reset();
        click(home.getWindow().getDecorView(), R.id.rbtn_home_tabs_record);
        backToLogin(home);
        click(home.getWindow().getDecorView(), R.id.rbtn_home_tabs_home);
        backToLogin(home);
        click(home.getWindow().getDecorView(), R.id.rbtn_home_tabs_authority);
        backToLogin(home);
    }

    /** Counts the replies the app gets, so that none is still on its way when the token goes stale. */
    public static class Replies {
        int count;

        public void onEvent(ApiResponse reply) {
            count++;
        }
    }

    private static void backToLogin(Activity screen) {
        // The session-expired message must be confirmed before the login screen starts, and
        // afterwards no dialog may still be showing.
        confirm("登录已失效，请重新登录");
        nextStarted(screen, LoginActivity.class);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }
}
