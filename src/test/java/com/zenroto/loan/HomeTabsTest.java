/*
 * Covers HomeActivity's bottom tabs. Each tap must show and resume its fragment in realtabcontent
 * and give only its own label the on colour. Back must be pressed twice to finish: the first press
 * only shows a toast. The authority tab asks the server again each time it is shown, so after
 * credit_auth becomes "0" a round trip through settings brings up the OK button that opens
 * AuthorityLoanActivity. Settings shows the version and opens help and identity. Logging out calls
 * the logout endpoint, after which the home tab's next request ends in the expired-login dialog
 * and LoginActivity.
 */
package com.zenroto.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.zenroto.loan.activity.HomeActivity;
import com.zenroto.loan.activity.LoginActivity;
import com.zenroto.loan.activity.authority.AuthorityFragment;
import com.zenroto.loan.activity.home.AuthorityLoanActivity;
import com.zenroto.loan.activity.home.HelpActivity;
import com.zenroto.loan.activity.home.HomeFragment;
import com.zenroto.loan.activity.record.RecordFragment;
import com.zenroto.loan.activity.setting.IdentityActivity;
import com.zenroto.loan.activity.setting.SettingFragment;

/** HomeActivity's tabs, back twice to leave, the authority tab and the settings tab. */
public class HomeTabsTest extends AppTestBase {

    /**
     * Returns the fragment currently in the tab container, or null while none is attached.
     */
    static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    /** Taps a tab's radio button and waits until its fragment is shown. */
    static void tab(HomeActivity home, int button, Class<? extends Fragment> type) {
        click(home.getWindow().getDecorView(), button);
        // Waiting for isResumed as well as the type means the fragment has finished starting
        // before the test reads its views.
        await(() -> type.isInstance(shown(home)) && shown(home).isResumed());
    }

    @Test
    public void tabsShowTheirFragmentAndColourTheirLabel_backTwiceLeaves() throws Exception {
        loggedIn();
        HomeActivity home = open(HomeActivity.class);
        await(() -> shown(home) instanceof HomeFragment);
        // These three arrays are parallel; record comes first because home is already showing, and
        // the loop ends back on the home tab.
        int[] buttons = {R.id.rbtn_home_tabs_record, R.id.rbtn_home_tabs_authority, R.id.rbtn_home_tabs_setting, R.id.rbtn_home_tabs_home};
        int[] labels = {R.id.tv_home_tabs_record, R.id.tv_home_tabs_authority, R.id.tv_home_tabs_setting, R.id.tv_home_tabs_home};
        Class<?>[] types = {RecordFragment.class, AuthorityFragment.class, SettingFragment.class, HomeFragment.class};
        int on = home.getResources().getColor(R.color.text_color_tab_on);
        int off = home.getResources().getColor(R.color.text_color_tab_off);
        for (int i = 0; i < buttons.length; i++) {
            tab(home, buttons[i], types[i].asSubclass(Fragment.class));
            for (int j = 0; j < labels.length; j++) {
                // After each tap exactly one label, the tapped tab's, has the on colour, and the
                // other three have the off colour.
                assertEquals(j == i ? on : off, ((TextView) home.findViewById(labels[j])).getCurrentTextColor());
            }
        }

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press is handled, so onKeyDown returns true, and it only shows the press-twice
        // toast without finishing.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(home.getString(R.string.common_press_2_times_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // A second press straight after the first finishes the activity.
        assertExits(() -> home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(home.isFinishing());
    }

    @Test
    public void authorityTabShowsServerTextAndOpensAuthorisationWhenNeeded() throws Exception {
        loggedIn();
        HomeActivity home = open(HomeActivity.class);
        tab(home, R.id.rbtn_home_tabs_authority, AuthorityFragment.class);
        // For an account that has already authorised, the message carries the agreement date from
        // the server data and the OK button stays hidden.
        await(() -> text(home, R.id.tv_fragment_authority_message).contains("2024-01-10"));
        assertEquals(View.GONE, home.findViewById(R.id.btn_fragment_authority_ok).getVisibility());

        server.account(MOBILE).put("credit_auth", "0");
        // Switching to settings and back makes the authority tab ask the server again, which now
        // answers with credit_auth "0".
        tab(home, R.id.rbtn_home_tabs_setting, SettingFragment.class);
        tab(home, R.id.rbtn_home_tabs_authority, AuthorityFragment.class);
        await(() -> text(home, R.id.tv_fragment_authority_message).startsWith("为审核"));
        View button = home.findViewById(R.id.btn_fragment_authority_ok);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        nextStarted(home, AuthorityLoanActivity.class);
    }

    @Test
    public void settingsShowVersionOpenHelpAndResetAndLogOut() throws Exception {
        loggedIn();
        HomeActivity home = open(HomeActivity.class);
        tab(home, R.id.rbtn_home_tabs_setting, SettingFragment.class);
        assertEquals("当前版本：1.0.1", text(home, R.id.tv_setting_ver));
        View root = home.getWindow().getDecorView();
        click(root, R.id.tv_setting_help);
        nextStarted(home, HelpActivity.class);
        click(root, R.id.rl_setting_resetting);
        nextStarted(home, IdentityActivity.class);

        click(root, R.id.btn_setting_outlogin);
        confirm("是否确认要退出登录？");
        nextStarted(home, LoginActivity.class);
        // requests() lists the paths the server was asked for, which proves that the logout call
        // reached it.
        assertTrue(server.requests().contains("/api/nonauth/logout"));
        // the token no longer works: the home tab's next request is refused and leads to login
        tab(home, R.id.rbtn_home_tabs_home, HomeFragment.class);
        confirm("登录已失效，请重新登录");
        nextStarted(home, LoginActivity.class);
    }
}
