/*
 * Robolectric tests of the app's start-up and connectivity handling. Two tests check which screen
 * SplashScreen starts next, for a fresh install and for an activated member. One cuts the network
 * on the main screen and then on a merchant, expecting the no-internet dialog each time. One
 * points the API where nothing answers, so the start-up check fails. Network changes go through
 * connection, which sets the shadow ConnectivityManager's active network, sends the
 * CONNECTIVITY_ACTION broadcast and then lets the app settle.
 */
package pl.sysazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import pl.sysazo.Activitis.LoginActivity;
import pl.sysazo.Activitis.MainBNActivity;
import pl.sysazo.Activitis.SplashScreen;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void splashLeadsAFreshInstallToLogin() throws Exception {
        AppRun.server();
        Robolectric.buildActivity(SplashScreen.class).setup();
        Intent next = AppRun.nextStarted(10000);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void splashLeadsAnActivatedMemberToTheMainScreen() throws Exception {
        // Unlike the fresh-install test, a member's phone number is activated first, so the splash
        // is expected to go on to MainBNActivity instead of LoginActivity.
        AppRun.activate("+48600100300");
        Robolectric.buildActivity(SplashScreen.class).setup();
        Intent next = AppRun.nextStarted(10000);
        assertEquals(MainBNActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aLostConnectionShowsTheOfflineAlertOnTheMainScreenAndOnAMerchant() throws Exception {
        AppRun.pacedFrames();
        AppRun.server();
        MainBNActivity main = Robolectric.buildActivity(MainBNActivity.class).setup().get();
        AppRun.settle(500);
        // The current network is kept so it can be put back after the outage.
        NetworkInfo network = connectivity().getActiveNetworkInfo();
        connection(null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppRun.dialogTexts().contains(main.getString(R.string.text_no_internet)));
        ShadowDialog.getLatestDialog().dismiss();
        connection(network);
        // Reconnecting must not raise a new dialog, so the latest dialog is still the dismissed
        // one.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());   // nothing shows on reconnection

        MerchantTest.openMerchant("101");
        // The dialog from before is kept so the check below proves the merchant screen raised a
        // new one.
        Dialog before = ShadowDialog.getLatestDialog();
        connection(null);
        assertTrue(ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppRun.dialogTexts().contains(main.getString(R.string.text_no_internet)));
    }

    @Test
    public void aStartUpCheckThatFailsClosesTheSplashAndLeavesNoThreadWaiting() throws Exception {
        // The server's real address is saved so the finally block can restore sysazo.api for the
        // tests that follow.
        String api = "http://127.0.0.1:" + AppRun.server().port();
        System.setProperty("sysazo.api", "http://127.0.0.1:9");   // nothing answers there
        try {
            SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
            MerchantTest.until(() -> ShadowDialog.getLatestDialog() != null, 5000);
            // The alert's positive button is expected to finish the splash.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
            AppRun.settle(300);
            assertTrue(splash.isFinishing());
        } finally {
            System.setProperty("sysazo.api", api);
        }
        // Once the splash has closed, no thread may still be running code of SplashScreen's inner
        // or anonymous classes, whose names start with "SplashScreen$".
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement frame : stack)
                assertFalse(frame.toString(), frame.getClassName().startsWith(SplashScreen.class.getName() + "$"));
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** The network goes to the given state, and Android says so to the app. */
    private static void connection(NetworkInfo network) throws Exception {
        // A null network means no connection, and only the broadcast tells the app's receivers
        // about the change.
        shadowOf(connectivity()).setActiveNetworkInfo(network);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRun.settle(300);
    }
}
