/*
 * Starts the app as the launcher would: it takes the launch intent from the package manager and
 * opens that intent's activity. It then checks that the manifest's Application class set up the
 * shared context holder, and that the push registration id was stored as the session id. After
 * waiting for the hot-lines request, it draws the screen into a bitmap and writes it to
 * target/start.png.
 */
package com.zenroto.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.a.a.a.util.ContextHolder;
import cn.jpush.android.api.JPushInterface;
import com.zenroto.loan.activity.LoginActivity;
import com.zenroto.loan.storage.InstallationInfo;

/**
 * The start as Android does it: the manifest's Application class, then its launcher activity.
 * Writes what the screen shows to target/start.png.
 */
public class StartTest extends AppTestBase {

    @Test
    public void launcherShowsLoginScreen() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zenroto.loan");
        assertNotNull(launch);
        // The manifest's launcher entry must resolve to LoginActivity.
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        Activity activity = open(LoginActivity.class, launch);

        assertTrue(RuntimeEnvironment.getApplication() instanceof LoanApplication);
        // ContextHolder must hold the Application instance itself, set during app start.
        assertSame(RuntimeEnvironment.getApplication(), ContextHolder.getContext());
        String registrationId = JPushInterface.getRegistrationID(activity);
        assertTrue(registrationId.length() > 0);
        // The push registration id doubles as the installation's session id.
        assertEquals(registrationId, InstallationInfo.getInstance(activity).getSessionId());
        await(() -> server.requests().contains("/api/nonauth/getHotLines"));

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so a view that was never measured would
        // give zero sizes here.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target/start.png"))) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
