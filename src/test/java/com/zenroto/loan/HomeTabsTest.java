package com.zenroto.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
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

    static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    /** Taps a tab's radio button and waits until its fragment is shown. */
    static void tab(HomeActivity home, int button, Class<? extends Fragment> type) {
        click(home.getWindow().getDecorView(), button);
        await(() -> type.isInstance(shown(home)) && shown(home).isResumed());
    }

    static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void tabsShowTheirFragmentAndColourTheirLabel_backTwiceLeaves() throws Exception {
        loggedIn();
        HomeActivity home = open(HomeActivity.class);
        await(() -> shown(home) instanceof HomeFragment);
        int[] buttons = {R.id.rbtn_home_tabs_record, R.id.rbtn_home_tabs_authority, R.id.rbtn_home_tabs_setting, R.id.rbtn_home_tabs_home};
        int[] labels = {R.id.tv_home_tabs_record, R.id.tv_home_tabs_authority, R.id.tv_home_tabs_setting, R.id.tv_home_tabs_home};
        Class<?>[] types = {RecordFragment.class, AuthorityFragment.class, SettingFragment.class, HomeFragment.class};
        int on = home.getResources().getColor(R.color.text_color_tab_on);
        int off = home.getResources().getColor(R.color.text_color_tab_off);
        for (int i = 0; i < buttons.length; i++) {
            tab(home, buttons[i], types[i].asSubclass(Fragment.class));
            for (int j = 0; j < labels.length; j++) {
                assertEquals(j == i ? on : off, ((TextView) home.findViewById(labels[j])).getCurrentTextColor());
            }
        }

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(home.getString(R.string.common_press_2_times_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("the second back within 2 s must end the app");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
        assertTrue(home.isFinishing());
    }

    @Test
    public void authorityTabShowsServerTextAndOpensAuthorisationWhenNeeded() throws Exception {
        loggedIn();
        HomeActivity home = open(HomeActivity.class);
        tab(home, R.id.rbtn_home_tabs_authority, AuthorityFragment.class);
        await(() -> text(home, R.id.tv_fragment_authority_message).contains("2024-01-10"));
        assertEquals(View.GONE, home.findViewById(R.id.btn_fragment_authority_ok).getVisibility());

        server.account(MOBILE).put("credit_auth", "0");
        tab(home, R.id.rbtn_home_tabs_setting, SettingFragment.class);
        tab(home, R.id.rbtn_home_tabs_authority, AuthorityFragment.class);
        await(() -> text(home, R.id.tv_fragment_authority_message).startsWith("为审核"));
        View button = home.findViewById(R.id.btn_fragment_authority_ok);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertEquals(AuthorityLoanActivity.class.getName(), next(home));
    }

    @Test
    public void settingsShowVersionOpenHelpAndResetAndLogOut() throws Exception {
        loggedIn();
        HomeActivity home = open(HomeActivity.class);
        tab(home, R.id.rbtn_home_tabs_setting, SettingFragment.class);
        assertEquals("当前版本：1.0.1", text(home, R.id.tv_setting_ver));
        View root = home.getWindow().getDecorView();
        click(root, R.id.tv_setting_help);
        assertEquals(HelpActivity.class.getName(), next(home));
        click(root, R.id.rl_setting_resetting);
        assertEquals(IdentityActivity.class.getName(), next(home));

        click(root, R.id.btn_setting_outlogin);
        AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), next(home));
        assertTrue(server.requests().contains("/api/nonauth/logout"));
        // the token no longer works: the home tab's next request is refused and leads to login
        tab(home, R.id.rbtn_home_tabs_home, HomeFragment.class);
        await(() -> ShadowDialog.getLatestDialog() != sure && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("登录已失效，请重新登录", ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), next(home));
    }
}
