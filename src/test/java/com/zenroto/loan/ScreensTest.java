/*
 * Opens every activity declared in the manifest, one after another, while logged in. It fails if
 * the count stops being 22. Each activity receives one intent carrying all the extras any of them
 * reads, so every screen finds its inputs. A screen passes when the view whose id is in its
 * containerId field exists, and each one is torn down before the next opens.
 */
package com.zenroto.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import com.zenroto.loan.model.BankInfo;
import com.zenroto.loan.model.LoanRecord;

/** Every activity of the manifest opens with its layout. */
public class ScreensTest extends AppTestBase {

    @Test
    public void everyActivityOpensWithItsLayout() throws Exception {
        loggedIn();
        Application app = RuntimeEnvironment.getApplication();
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // The exact count makes a new or removed activity fail here until the test is updated for
        // it.
        assertEquals(22, activities.length);
        for (ActivityInfo info : activities) {
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            // The same extras go to every activity; each one reads only the keys it needs, and the
            // serializable BankInfo and LoanRecord cover the screens that cast them.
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
            // Every activity is expected to have an int containerId field holding its root view's
            // id, read by reflection.
            int root = ReflectionHelpers.getField(activity, "containerId");
            // The class name as the message shows which activity lacked its root view.
            assertNotNull(info.name, activity.findViewById(root));
            // The condition is already true, so only whatever the await helper does before its
            // first check runs here, ahead of teardown.
            await(() -> true);
            // Each activity is destroyed before the next is built, so no earlier screen stays
            // registered or running while the next is checked.
            controller.pause().stop().destroy();
        }
    }
}
