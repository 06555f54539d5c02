/*
 * Feeds data-only pushes to the app's Firebase messaging service under Robolectric and checks the
 * notifications it posts and the token the test server records. The first test sends three
 * messages and expects a notification for each typed one, in arrival order. Each notification's
 * saved intent leads through the main screen to the news list or to a merchant. The second test
 * builds the login screen before the token arrives, then polls the server until the token shows up
 * under this device's id.
 */
package pl.sysazo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import pl.sysazo.Activitis.LoginActivity;
import pl.sysazo.Activitis.MainBNActivity;
import pl.sysazo.Activitis.MerchantActivity;
import pl.sysazo.Activitis.MoreNewsActivity;
import pl.sysazo.Services.MyFirebaseMessagingService;

/** J20: pushes from Firebase Cloud Messaging post notifications that open their screens; a new token is registered. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void newsAndMerchantPushesOpenTheirScreens() throws Exception {
        // The member is activated before any push, so the screens later launched from the saved
        // intents run for that member.
        AppRun.activate("+48600100200");
        // Location permission is held before the pushes, so the screens opened from them start
        // with it already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(Map.of("title", "Nowości", "body", "Nowy basen")));
        // The two typed messages arrive in this order, so notification 0 is the news push and
        // notification 1 is the merchant push.
        service.onMessageReceived(new RemoteMessage(Map.of("type", "showNews", "title", "Nowości", "body", "Nowy basen")));
        service.onMessageReceived(new RemoteMessage(Map.of("type", "showMerchantProfile", "merchant_id", "105",
                "title", "Basen Nowa Huta", "body", "Zapraszamy")));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(manager).getAllNotifications().size()); // the push without a type posts none
        Notification news = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Nowości", shadowOf(news).getContentTitle().toString());
        assertEquals("Nowy basen", shadowOf(news).getContentText().toString());
        // getSavedIntent returns the intent wrapped in the notification's PendingIntent, so its
        // target and extras are checked without sending it.
        Intent open = shadowOf(news.contentIntent).getSavedIntent();
        assertEquals(MainBNActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("showNews", open.getStringExtra("actionKey"));
        // The notification opens the main screen, and that screen, not the notification, must
        // start the news list from actionKey.
        AppRun.launch(open);
        assertEquals(MoreNewsActivity.class.getName(), AppRun.nextStarted(2000).getComponent().getClassName());

        open = shadowOf(shadowOf(manager).getAllNotifications().get(1).contentIntent).getSavedIntent();
        // The type showMerchantProfile arrives as actionKey showMerchants, while merchant_id 105
        // must reach the merchant screen as merchantsId.
        assertEquals("showMerchants", open.getStringExtra("actionKey"));
        AppRun.launch(open);
        Intent merchant = AppRun.nextStarted(2000);
        assertEquals(MerchantActivity.class.getName(), merchant.getComponent().getClassName());
        assertEquals("105", merchant.getStringExtra("merchantsId"));
    }

    @Test
    public void aNewTokenIsRegisteredWithTheServer() throws Exception {
        AppRun.server();
        // The token comes while the app runs: its screens hand AppController the context it checks the connection with.
        Robolectric.buildActivity(LoginActivity.class).setup();
        // onNewToken is called directly on a freshly set up service, and registration is not
        // awaited here, hence the polling below.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-1");
        // Up to 500 rounds of settle(20), stopping as soon as the server holds a token for this
        // device id; if none arrives, the assertion sees null and fails.
        for (int i = 0; i < 500 && AppRun.server().fcmToken(AppController.GetDeviceID()) == null; i++)
            AppRun.settle(20);
        assertEquals("token-1", AppRun.server().fcmToken(AppController.GetDeviceID()));
    }
}
