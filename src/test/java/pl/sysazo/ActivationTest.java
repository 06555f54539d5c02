/*
 * Robolectric tests that drive the app's activation, deactivation and profile-choice screens, and
 * its data loaders, against the stub server AppRun starts. Each test builds activities and clicks
 * their views. It then runs the main looper through AppRun.settle or AppRun.nextStarted until a
 * network answer comes back or a started Intent shows up. Activity results are handed back by hand
 * with receiveResult. App state is read from AppController and from the ForFilter shared
 * preferences, while register, sendCode and confirmDeactivation hold the click sequences that
 * several tests share.
 */
package pl.sysazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.sysazo.Activitis.ApplicationActivateActivity;
import pl.sysazo.Activitis.ChoiceProfileActivity;
import pl.sysazo.Activitis.DialogConfirmationActivity;
import pl.sysazo.Activitis.DialogInformationActivity;
import pl.sysazo.Activitis.LoginActivity;
import pl.sysazo.Activitis.MainBNActivity;
import pl.sysazo.Activitis.MorePhoneNumberActivity;
import pl.sysazo.Common.GsonUtil;
import pl.sysazo.Models.CustomerInfo;
import pl.sysazo.Models.Pos;
import pl.sysazo.RestService.DataLoader.Activation;
import pl.sysazo.RestService.DataLoader.MerchantList;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

    /** J2: Login → phone number → SMS code → activated with the member's profiles → main screen. */
    @Test
    public void activationFromLoginLeadsToTheMainScreen() throws Exception {
        // Starts the stub server on its first call and sets sysazo.api before any activity builds
        // a request; later calls reuse the same server.
        AppRun.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_activate).performClick();
        // The activate button starts the phone-number screen; nextStarted runs the looper until
        // that Intent is queued.
        Intent toPhone = AppRun.nextStarted(1000);
        MorePhoneNumberActivity phone = AppRun.launch(toPhone);

        // A number the server knows gets an answer, so the code screen starts, and the sTitle
        // extra of its Intent must show up on that screen.
        Intent toCode = register(phone, "600100200");
        assertEquals(ApplicationActivateActivity.class.getName(), toCode.getComponent().getClassName());
        ApplicationActivateActivity code = AppRun.launch(toCode);
        assertTrue(AppRun.texts(code).contains(toCode.getStringExtra("sTitle")));

        // The stub server records the code it would send by SMS, keyed by the number in
        // international form; typing that code back completes the activation.
        Intent toDone = sendCode(code, AppRun.server().lastSmsCode("+48600100200"));
        assertEquals(DialogInformationActivity.class.getName(), toDone.getComponent().getClassName());
        assertTrue(AppController.getInstance().getActivatedStatus());
        // The stored profiles are checked by name, in stored order, against the member's two
        // persons.
        assertEquals("[Jan Kowalski, Zofia Kowalska]", names(AppController.getInstance().getProfiles()).toString());

        // Results go back down the chain: the code screen gets OK from the information dialog,
        // then each earlier screen gets the result code its child set, and only then does the
        // login screen start the main screen.
        shadowOf(code).receiveResult(toDone, Activity.RESULT_OK, null);
        shadowOf(phone).receiveResult(toCode, shadowOf(code).getResultCode(), null);
        shadowOf(login).receiveResult(toPhone, shadowOf(phone).getResultCode(), null);
        assertEquals(MainBNActivity.class.getName(), AppRun.nextStarted(1000).getComponent().getClassName());
    }

    /** J2: "continue without activating" goes on to the main screen, not activated, which comes back without a dialog. */
    @Test
    public void loginWithoutActivationLeadsToTheMainScreen() throws Exception {
        AppRun.server();
        // setup runs create, start and resume, so the buttons can be clicked.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_skip).performClick();
        Intent next = AppRun.nextStarted(1000);
        assertEquals(MainBNActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(AppController.getInstance().getActivatedStatus());

        ActivityController<MainBNActivity> main = Robolectric.buildActivity(MainBNActivity.class, next).setup();
        AppRun.settle(1000);                  // the start-up flags arrive
        main.pause().resume();                // back on the main screen: the offline codes are asked for
        AppRun.settle(1000);
        // Neither the start-up flags nor the offline-codes request opened any dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** J2 error paths: an unknown number and a wrong SMS code → 409 dialog with the server's message. */
    @Test
    public void unknownNumberAndWrongCodeAreRefused() throws Exception {
        AppRun.server();
        // Built without an Intent, as only the phone screen's own behaviour is tested here.
        MorePhoneNumberActivity phone = Robolectric.buildActivity(MorePhoneNumberActivity.class).setup().get();
        // The refusal starts no screen, so register gives null once its five seconds run out, and
        // the server's message shows in a dialog.
        assertNull(register(phone, "600999999"));
        assertTrue(AppRun.dialogTexts().toString(), AppRun.dialogTexts().toString().contains("nie należy do żadnego członka"));

        ApplicationActivateActivity code = AppRun.launch(register(phone, "600100300"));
        String right = AppRun.server().lastSmsCode("+48600100300");
        // Picking between two fixed codes always gives a wrong one: if the server drew "1111" the
        // test sends "2222", otherwise "1111".
        assertNull(sendCode(code, right.equals("1111") ? "2222" : "1111"));
        assertTrue(AppRun.dialogTexts().toString(), AppRun.dialogTexts().toString().contains("Nieprawidłowy lub nieważny kod"));
        // A refused code leaves the app not activated.
        assertFalse(AppController.getInstance().getActivatedStatus());
    }

    /** J3: More tab phone row → confirmation → deactivated, profiles cleared, main screen relaunched. */
    @Test
    public void deactivationFromTheMoreTab() throws Exception {
        // Activates through the loaders directly, skipping the screens, so the test begins already
        // activated.
        AppRun.activate("+48600100300");
        // Read before the deactivation, so the old app id can still be checked against the server
        // afterwards.
        String appId = AppController.GetAppId();
        confirmDeactivation();
        assertEquals(MainBNActivity.class.getName(), AppRun.nextStarted(5000).getComponent().getClassName());
        assertFalse(AppController.getInstance().getActivatedStatus());
        assertNull(AppController.getInstance().getProfiles());
        assertNull(AppController.getInstance().getCurrentProfile());
        // Asks the server directly with the old app id; a 409 shows the activation was dropped on
        // the server as well as in the app.
        HttpURLConnection profiles = (HttpURLConnection) new URL(System.getProperty("sysazo.api")
                + "/mobileapisearch/mobileapisearch-apk10/customerInfo").openConnection();
        profiles.setRequestProperty("X-OKS-AppId", appId);
        assertEquals(409, profiles.getResponseCode());
    }

    /** J3: the deactivation ends and relaunches the main screen also when the user left the More tab before its answer. */
    @Test
    public void deactivationEndsAfterTheUserLeftTheMoreTab() throws Exception {
        AppRun.activate("+48600100300");
        MainBNActivity main = confirmDeactivation();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_oferta);
        // Commits the tab switch now, so the fragment is gone before the answer is handled.
        main.getSupportFragmentManager().executePendingTransactions();
        assertEquals(MainBNActivity.class.getName(), AppRun.nextStarted(5000).getComponent().getClassName());
        assertFalse(AppController.getInstance().getActivatedStatus());
    }

    /** J4: the profile picker lists the distinct packages of the stored profiles and "all"; a tap sets profile and filter. */
    @Test
    public void choosingTheActivePackage() throws Exception {
        AppRun.activate("+48600100200");
        List<CustomerInfo> persons = AppController.getInstance().getProfiles();
        // Adds the same person again, so the stored list repeats a package that the picker must
        // show only once.
        persons.add(persons.get(0)); // a further person with a package already listed
        // Changes the second person's thumbnail; setProfiles then saves the whole list as JSON, so
        // getProfilesDistinct reads the changed copy.
        persons.get(1).getProfile().setThumbnailUrl("https://img.example/junior.png");
        AppController.getInstance().setProfiles(GsonUtil.toJson(persons));
        assertEquals("https://img.example/junior.png", AppController.getInstance().getProfilesDistinct().get(1).getThumbnailUrl());
        ChoiceProfileActivity choice = Robolectric.buildActivity(ChoiceProfileActivity.class).setup().get();
        RecyclerView list = choice.findViewById(R.id.recycler_view);
        assertTrue(AppRun.texts(choice).containsAll(List.of("GOLD", "JUNIOR", "Pakiety razem")));
        // Three rows: the two distinct packages plus the all-packages row, though the stored list
        // now holds three persons.
        assertEquals(3, list.getAdapter().getItemCount());

        // Tapping row 1 must make that package the current profile, store "3" under mPackage in
        // ForFilter and set RESULT_OK on the picker.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("JUNIOR", AppController.getInstance().getCurrentProfile().getName());
        assertEquals("3", filter("mPackage"));
        assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());

        // A new picker is built for the second tap.
        choice = Robolectric.buildActivity(ChoiceProfileActivity.class).setup().get();
        ((RecyclerView) choice.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(Set.of("2", "3"), new HashSet<>(Arrays.asList(filter("mPackage").split(";"))));
    }

    /** An empty answer to the activation shows the service-unavailable dialog and stores no profiles. */
    @Test
    public void anEmptyActivationAnswerShowsAnError() throws Exception {
        // A bare Activity is enough here; no server is needed because the answer is fed straight
        // into the loader.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Runs the success path with an empty body, as if the server had answered with nothing.
        new Activation(activity).onApiCallSuccess("");
        AppRun.settle(300);
        assertTrue(AppRun.dialogTexts().contains(activity.getString(R.string.information_error_header)));
        // The empty answer stores nothing, so getProfiles still gives null.
        assertNull(AppController.getInstance().getProfiles());
    }

    /**
     * Issues "Replacement of the backend server" and the models: registration, activation and a
     * merchant search through the app's loaders against the server, parsed into the models; a search
     * around a location within a range returns the merchants in range, nearest first.
     */
    @Test
    public void loadersRunAgainstTheServerIntoTheModels() throws Exception {
        AppRun.activate("+48600100200");
        CustomerInfo first = AppController.getInstance().getProfiles().get(0);
        assertEquals("Jan Kowalski", first.getName());
        assertEquals("GOLD", first.getProfile().getName());

        // The callback runs on the main looper, so the result is put in a list that the loop below
        // can poll.
        List<List<Pos>> found = new ArrayList<>();
        MerchantList search = new MerchantList(Robolectric.buildActivity(Activity.class).setup().get());
        HashMap<String, String> params = new HashMap<>();
        params.put("user_location[latitude]", "52.15");
        params.put("user_location[longitude]", "21.045");
        params.put("range", "10");
        search.AddParamRange(params);
        search.setOnEventListener(new MerchantList.IDataLoaderCallback<ArrayList<Pos>>() {
            public void onCallSuccess(ArrayList<Pos> result) { found.add(result); }
            public void onCallFailure(String message) { }
        });
        search.Get();
        // Polls up to 250 times at about 20 ms each, roughly five seconds, stopping as soon as an
        // answer is in.
        for (int i = 0; i < 250 && found.isEmpty(); i++)
            AppRun.settle(20);
        List<String> ids = new ArrayList<>();
        for (Pos pos : found.get(0))
            ids.add(pos.getId() + " " + pos.getName());
        // Order matters: the expected list is sorted by distance from the given point, with each
        // entry written as id and name.
        assertEquals("[108 Klub Sportowy Ursynów, 103 Studio Ruchu Mokotów, 101 Fit Point Centrum]", ids.toString());
    }

    // ---- helpers ----

    /** The main screen on its More tab, whose phone row and the confirmation's OK start the deactivation. */
    private static MainBNActivity confirmDeactivation() throws Exception {
        // MenuItemName opens the main screen straight on the More tab.
        MainBNActivity main = Robolectric.buildActivity(MainBNActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("MenuItemName", "MoreFragment")).setup().get();
        // Lets the start-up requests answer before the phone row is used.
        AppRun.settle(500);
        // Drops the screens queued during start-up, so the nextStarted below returns the
        // confirmation.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.findViewById(R.id.rPhone).performClick();
        Intent confirm = AppRun.nextStarted(1000);
        assertEquals(DialogConfirmationActivity.class.getName(), confirm.getComponent().getClassName());
        // The OK result from the confirmation starts the deactivation; callers wait for the
        // relaunch that follows.
        shadowOf(main).receiveResult(confirm, Activity.RESULT_OK, null);
        return main;
    }

    /** Types the number and taps "save"; the next started screen, or null. */
    private static Intent register(MorePhoneNumberActivity phone, String number) throws Exception {
        ((EditText) phone.findViewById(R.id.PhoneNumber)).setText(number);
        phone.findViewById(R.id.btnZapisz).performClick();
        // Five seconds covers the registration round trip; null means no screen was started.
        return AppRun.nextStarted(5000);
    }

    /** Types the 4 code characters one per field and taps "next"; the next started screen, or null. */
    private static Intent sendCode(ApplicationActivateActivity code, String digits) throws Exception {
        int[] fields = {R.id.SMSCodeNumber_1, R.id.SMSCodeNumber_2, R.id.SMSCodeNumber_3, R.id.SMSCodeNumber_4};
        // digits needs at least four characters, or substring throws.
        for (int i = 0; i < 4; i++) {
            // Each field gets focus before its text is set, in the order a user types.
            code.findViewById(fields[i]).requestFocus();
            ((EditText) code.findViewById(fields[i])).setText(digits.substring(i, i + 1));
        }
        code.findViewById(R.id.btnDalej).performClick();
        return AppRun.nextStarted(5000);
    }

    /**
     * Profile names in list order; a null list throws.
     */
    private static List<String> names(List<CustomerInfo> profiles) {
        List<String> names = new ArrayList<>();
        for (CustomerInfo c : profiles)
            names.add(c.getName());
        return names;
    }

    private static String filter(String key) {
        // The value the profile picker stored under key in ForFilter, or null when there is none.
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("ForFilter", Context.MODE_PRIVATE).getString(key, null);
    }
}
