/*
 * Checks how ApiResponse.checkUpdate picks an update type from force_update_android and
 * link_android in a reply's common_header, together with the active network type and its boolean
 * argument. Replies are built from JSON text, and the active network is switched through
 * Robolectric's ConnectivityManager shadow between calls, so the assertions after each setNetwork
 * depend on that order. Flag 2 with a link forces an update whatever the network; flag 1 needs
 * Wi-Fi and a true argument; a null reply, an empty link and flags 0 or 3 give no update.
 */
package com.zenroto.loan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.a.a.a.net.ApiResponse;
import cn.a.a.a.net.ApiResponse.UpdateType;

/** checkUpdate reads common_header: "2" with a link forces, "1" with a link is offered only on Wi-Fi. */
public class ApiResponseTest extends AppTestBase {

    @Test
    public void updateFollowsHeaderLinkAndWifi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        String link = "https://app.lender.example/download/loan.apk";
        // A null reply gives no update instead of failing.
        assertEquals(UpdateType.DoNotNeedUpdate, ApiResponse.checkUpdate(null, app, true));
        // A force flag without a link is not enough to update.
        assertEquals(UpdateType.DoNotNeedUpdate, ApiResponse.checkUpdate(reply("2", ""), app, true));
        // Forcing happens with a false argument and before any network type has been set.
        assertEquals(UpdateType.ForceUpdate, ApiResponse.checkUpdate(reply("2", link), app, false));
        setNetwork(connectivity, ConnectivityManager.TYPE_MOBILE);
        // On mobile data flag 1 is not offered, even with a link and a true argument.
        assertEquals(UpdateType.DoNotNeedUpdate, ApiResponse.checkUpdate(reply("1", link), app, true));
        setNetwork(connectivity, ConnectivityManager.TYPE_WIFI);
        assertEquals(UpdateType.OptionUpdate, ApiResponse.checkUpdate(reply("1", link), app, true));
        // On Wi-Fi flag 1 is still not offered when the argument is false.
        assertEquals(UpdateType.DoNotNeedUpdate, ApiResponse.checkUpdate(reply("1", link), app, false));
        assertEquals(UpdateType.DoNotNeedUpdate, ApiResponse.checkUpdate(reply("0", link), app, true));
        assertEquals(UpdateType.DoNotNeedUpdate, ApiResponse.checkUpdate(reply("3", link), app, true));
    }

    /**
     * Builds the JSON by plain concatenation with no escaping, so the arguments must not contain
     * quotes or backslashes; the token is empty and error_code is 0000.
     */
    private static ApiResponse reply(String force, String link) throws Exception {
        return new ApiResponse("{\"error_code\":\"0000\",\"common_header\":{\"token\":\"\",\"force_update_android\":\""
                + force + "\",\"link_android\":\"" + link + "\"}}");
    }

    static void setNetwork(ConnectivityManager connectivity, int type) {
        // Installs a connected, available network of the given type (subtype 0) as the active one,
        // which later connectivity lookups then see.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }
}
