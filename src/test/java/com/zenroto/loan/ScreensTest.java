package com.zenroto.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.talrolor.common.lib.base.BaseFragment;
import com.zenroto.loan.activity.HomeActivity;
import com.zenroto.loan.activity.authority.AuthorityFragment;
import com.zenroto.loan.activity.home.HomeFragment;
import com.zenroto.loan.activity.record.RecordFragment;
import com.zenroto.loan.activity.setting.SettingFragment;
import com.zenroto.loan.model.BankInfo;
import com.zenroto.loan.model.LoanRecord;

/** Every activity of the manifest and every home tab's fragment opens with its layout. */
public class ScreensTest extends AppTestBase {

    @Test
    public void everyActivityOpensWithItsLayout() throws Exception {
        loggedIn();
        Application app = RuntimeEnvironment.getApplication();
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        assertEquals(22, activities.length);
        for (ActivityInfo info : activities) {
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            Intent intent = new Intent(app, type)
                    .putExtra("INTENT_APPLICATIONINFO_ID", "1007")
                    .putExtra("INTENT_APPLICATIONINFO_VER", "1")
                    .putExtra("INTENT_CONTRACT_FLAG", "1")
                    .putExtra("INTENT_CONTRACT_FILENAME", "1007.pdf")
                    .putExtra("INTENT_RULE_WEBVIEW_URL", "/rule/loanAgreement")
                    .putExtra("INTENT_AUTHORITY_WEBVIEW_URL", "https://app.lender.example/rule/creditInvestigation")
                    .putExtra("INTENT_REPAYMENT_ORDER_ID", "1")
                    .putExtra("INTENT_REPAYMENT_BANK_INFO", new BankInfo())
                    .putExtra("INTENT_MESSAGE_DETIAL_INFO", new LoanRecord("6", "title", "text", "2024-01-01 10:00", "0", "1007", "1"));
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            Activity activity = controller.get();
            int root = container(cn.talrolor.common.lib.base.BaseActivity.class, activity);
            assertNotNull(info.name, activity.findViewById(root));
            await(() -> true);
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void everyHomeTabShowsItsFragment() throws Exception {
        loggedIn();
        FragmentActivity home = open(HomeActivity.class);
        FragmentTabHost tabs = home.findViewById(android.R.id.tabhost);
        int[] buttons = {R.id.rbtn_home_tabs_home, R.id.rbtn_home_tabs_record, R.id.rbtn_home_tabs_authority, R.id.rbtn_home_tabs_setting};
        Class<?>[] types = {HomeFragment.class, RecordFragment.class, AuthorityFragment.class, SettingFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            click(home.getWindow().getDecorView(), buttons[i]);
            await(() -> true);
            Fragment fragment = home.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag());
            assertEquals(types[i], fragment.getClass());
            assertNotNull(types[i].getName(), fragment.getView().findViewById(container(BaseFragment.class, fragment)));
        }
    }

    private static int container(Class<?> base, Object screen) throws Exception {
        Field field = base.getDeclaredField("containerId");
        field.setAccessible(true);
        return field.getInt(screen);
    }
}
