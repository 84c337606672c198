/*
 * Opens HelpActivity, waits for the hotline list from the server and checks that it has three rows
 * and what the second row shows. It then taps that row twice. Without CALL_PHONE granted, the tap
 * only shows a toast and opens no dialog. Once the permission is granted, a confirmation naming
 * the number leads to an ACTION_CALL intent with a tel: URI.
 */
package com.zenroto.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.zenroto.loan.activity.home.HelpActivity;

/** Help: the server's hotlines and the call dialog. */
public class HelpTest extends AppTestBase {

    @Test
    public void listsHotlinesAndDialsTheTappedOneOnlyWithCallPermission() {
        HelpActivity help = open(HelpActivity.class);
        ListView list = help.findViewById(R.id.lv_help_phone);
        // The adapter is set only when the server's list arrives, so its presence marks the end of
        // loading.
        await(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("北京", ((TextView) row.findViewById(R.id.tv_help_name)).getText().toString());
        assertEquals("010-60005678", ((TextView) row.findViewById(R.id.tv_help_phone)).getText().toString());

        // Position 1 and id 1 point at the second hotline, the same row whose texts were checked
        // above.
        list.performItemClick(row, 1, 1);
        assertEquals("请开通打电话权限！", ShadowToast.getTextOfLatestToast());
        // Null because no dialog has been shown yet in this test, which proves the refused tap
        // opened none.
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        list.performItemClick(row, 1, 1);
        confirm("是否拨打：010-60005678");
        Intent call = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:010-60005678", call.getDataString());
    }
}
