/*
 * Base class for the app's Robolectric tests: before each test the stub loan server is started and
 * reset, and after it the static singletons of the event bus, session, installation info, store
 * provider and update checker are nulled, the image loader is destroyed and the progress-dialog
 * helper is emptied. Helpers drive screens by view id and poll the main looper until conditions
 * that depend on background requests hold. loggedIn gets a token from the server directly over
 * HTTPS. assertExits catches System.exit through a temporary SecurityManager. await underlies
 * nextStarted, alert and confirm.
 */
package com.zenroto.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import cn.talrolor.common.lib.base.DialogHelper;
import cn.framework.android.core.net.prefs.StoreProvider;
import cn.talrolor.framework.core.net.update.UpdateChecker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenroto.loan.storage.InstallationInfo;
import com.zenroto.loan.storage.SessionManager;
import de.greenrobot.event.EventBus;
import stubserver.LoanStubServer;

/**
 * Runs each test in the app as Android starts it (the manifest's Application class), with the stub
 * loan server up and in its seeded state. The app's singletons are cleared after each test, as a
 * new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Mobile of the seeded customer used by loggedIn() when no other is given.
     */
    protected static final String MOBILE = "13800138000";
    /**
     * Password that loggedIn sends for every seeded customer, and that tests type into password
     * screens.
     */
    protected static final String PASSWORD = "abc12345";
    protected LoanStubServer server;

    @Before
    public void startServer() {
        server = LoanStubServer.start();
        // Resetting after start returns the accounts to their seed, so edits a previous test made
        // through server.account do not carry over.
        server.reset();
    }

    @After
    public void clearSingletons() {
        // Nulling each static field by name leaves no instance from this test for the next one to
        // reuse.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(SessionManager.class, "instance", null);
        ReflectionHelpers.setStaticField(InstallationInfo.class, "instance", null);
        ReflectionHelpers.setStaticField(StoreProvider.class, "instance", null);
        ReflectionHelpers.setStaticField(UpdateChecker.class, "instance", null);
        // The image loader is destroyed instead of having a field nulled.
        ImageLoader.getInstance().destroy();
        // The dialog and its count are cleared together, so the helper starts the next test with
        // no dialog and a count of 0.
        ReflectionHelpers.setStaticField(DialogHelper.class, "progressDialog", null);
        ReflectionHelpers.setStaticField(DialogHelper.class, "progressDialogCount", 0);
    }

    /** Runs the main looper until the condition holds, while requests finish on their threads. */
    protected static void await(BooleanSupplier condition) {
        // Gives any condition 15 seconds of wall-clock time.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling the main looper first runs callbacks that finished requests have posted, so
            // the condition sees their effect.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after the condition fails, so a condition that becomes
            // true on the last pass still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The 20 ms pause lets request threads make progress between polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // setup takes the activity through create, start and resume to a visible state before it
        // is returned.
        return controller.setup().get();
    }

    protected static <T extends Activity> T open(Class<T> type) {
        // Default launch: an explicit intent to the class with no extras.
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The activity started next, once there is one; it must be of the expected class. */
    protected static Intent nextStarted(Activity activity, Class<?> expected) {
        // A one-element array lets the lambda hand the found intent out.
        Intent[] next = new Intent[1];
        // Robolectric removes the intent it returns, so each started activity is seen once and
        // later calls wait for the next one.
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // Compares by class name, so starting a different activity fails the test.
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Mounts external storage and grants the permission the app checks before writing there. */
    protected static void allowStorage() {
        // Storage is marked mounted as well as permitted, since the app checks both before writing
        // there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /** Runs the action, which must end the app with System.exit(0). */
    @SuppressWarnings("removal")
    protected static void assertExits(Runnable action) {
        SecurityManager old = System.getSecurityManager();
        // This manager allows every permission except exit, which it turns into a
        // SecurityException carrying the status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            // Reached only if the action returns normally without calling exit.
            fail("the app goes on");
        } catch (SecurityException e) {
            // Only status 0 passes: exit(1) produces the message "exit 1" and fails this equality.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The old manager is restored in finally, so a failed assertion does not leave exit
            // blocked for later tests.
            System.setSecurityManager(old);
        }
    }

    /** Logs the seeded customer in on the server and keeps the token as LoginActivity does. */
    protected static void loggedIn() throws Exception {
        loggedIn(MOBILE);
    }

    /** Logs this seeded customer in (password PASSWORD) and keeps the token as LoginActivity does. */
    protected static void loggedIn(String mobile) throws Exception {
        // Posts the login straight to the server's endpoint rather than through the login screen.
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://loans.example/api/nonauth/login?").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            // The JSON body is built by concatenation, so the mobile must not contain quotes.
            out.write(("{\"mobile\":\"" + mobile + "\",\"password\":\"" + PASSWORD + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            String token = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONObject("common_header").getString("token");
            // The token is stored with the "Bearer " prefix in the session singleton, which the
            // app's later requests read.
            SessionManager.getInstance(RuntimeEnvironment.getApplication()).setAccessToken("Bearer " + token);
        }
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    protected static void type(View root, int id, String value) {
        ((TextView) root.findViewById(id)).setText(value);
    }

    protected static String dialogText(int id) {
        // Reads only from the most recently created dialog, whether or not it is still showing.
        return String.valueOf(((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText());
    }

    /** The showing dialog with this message, once it is there. */
    protected static AlertDialog alert(String text) {
        AlertDialog[] shown = new AlertDialog[1];
        await(() -> {
            // Scans every shown dialog on each poll; if several match, the last one in the list is
            // returned.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView message = dialog.findViewById(android.R.id.message);
                // A dialog counts only while showing, with a standard message view whose text
                // equals the argument exactly.
                if (dialog.isShowing() && message != null && text.equals(message.getText().toString())) {
                    shown[0] = (AlertDialog) dialog;
                }
            }
            return shown[0] != null;
        });
        return shown[0];
    }

    /** Waits for the dialog with this message and presses its OK. */
    protected static void confirm(String text) {
        AlertDialog dialog = alert(text);
        // Uses the positive button, so the dialog must be an AlertDialog with one.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the dismissal so the next step sees the state after OK was handled.
        await(() -> !dialog.isShowing());
    }
}
