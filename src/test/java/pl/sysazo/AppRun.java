package pl.sysazo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pl.sysazo.Activitis.MainBNActivity;
import pl.sysazo.Activitis.SplashScreen;
import pl.sysazo.Models.ActivationModel;
import pl.sysazo.Models.RegistrationResult;
import pl.sysazo.RestService.DataLoader.Activation;
import pl.sysazo.RestService.DataLoader.Registration;
import stub.server.StubServer;

/**
 * Runs the app the way its host would, for the README's start and the tests: the replacement server
 * from stubs/server on this machine, the app pointed at it by the sysazo.api setting, and the main
 * looper driven while the app's network calls come back.
 */
public final class AppRun {
    private static StubServer server;

    public static StubServer server() throws Exception {
        if (server == null) {
            server = StubServer.start(Integer.getInteger("stub.port", 0));
            System.setProperty("sysazo.api", "http://127.0.0.1:" + server.port());
        }
        return server;
    }

    /**
     * Makes frames come as the clock goes on, as on a device, for runs that open MerchantActivity:
     * its app bar listener sets the toolbar's layout params on every layout, which asks for yet
     * another frame.
     */
    public static void pacedFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** Runs the main looper for ms milliseconds, its clock going on with the real one. */
    public static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** The next activity the app starts within ms milliseconds, or null. */
    public static Intent nextStarted(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null)
                return intent;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** Launches the activity an Intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts a user sees on the activity's screen. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts a user sees in the latest dialog. */
    public static List<String> dialogTexts() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** The texts a user sees in a view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }

    /** A finger's tap on a row of a list whose taps are read from touches (a RecyclerTouchListener, a ListView), not clicks. */
    public static void tap(ViewGroup list, View row) {
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Activates the app for a member's phone number through the app's own loaders, as
     * ApplicationActivateActivity does after the SMS code: registration, the code the SMS gateway
     * sent, activation, then the activated status.
     */
    public static void activate(String phone) throws Exception {
        server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RegistrationResult[] registered = new RegistrationResult[1];
        Registration registration = new Registration(activity);
        registration.addParamPhoneNumber(phone);
        registration.setOnEventListener(new Registration.IDataLoaderCallback<RegistrationResult>() {
            public void onCallSuccess(RegistrationResult result) { registered[0] = result; }
            public void onCallFailure(String msg) { }
        });
        registration.Call();
        for (int i = 0; i < 250 && registered[0] == null; i++)
            settle(20);

        ActivationModel[] activated = new ActivationModel[1];
        Activation activation = new Activation(activity);
        activation.addParam("code", server().lastSmsCode(phone));
        activation.setOnEventListener(new Activation.IDataLoaderCallback<ActivationModel>() {
            public void onCallSuccess(ActivationModel result) { activated[0] = result; }
            public void onCallFailure(String msg) { }
        });
        activation.Call();
        for (int i = 0; i < 250 && activated[0] == null; i++)
            settle(20);
        settle(100);
        AppController.getInstance().setActivatedStatus();
    }

    /**
     * A member's activated app from the launcher to the main screen on its More tab, as the app
     * reopens it after activation.
     */
    public static MainBNActivity mainOnMore(String phone) throws Exception {
        activate(phone);
        Robolectric.buildActivity(SplashScreen.class).setup();
        MainBNActivity main = launch(nextStarted(10000).putExtra("MenuItemName", "MoreFragment"));
        settle(500);
        return main;
    }
}
