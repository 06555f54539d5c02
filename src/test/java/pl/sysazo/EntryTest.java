/*
 * Robolectric tests that drive entry flows from start to finish. A merchant or main screen starts
 * the person picker, then the variant list, then EntryActivity. Each hop is checked by taking the
 * next started Intent and handing the child screen's result back to its parent with receiveResult.
 * showCode builds EntryActivity and waits for its code text, and scan posts that code to the local
 * test server's terminal endpoint. awaitConfirmation moves the main looper past the 10 s poll
 * delay until a dialog with the expected title shows. The entry field holds the last built
 * EntryActivity so closeEntry can destroy it after each test.
 */
package pl.sysazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.sysazo.MerchantTest.openMerchant;
import static pl.sysazo.MerchantTest.started;
import static pl.sysazo.MerchantTest.tapRow;
import static pl.sysazo.MerchantTest.until;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import pl.sysazo.Activitis.DialogCancelEntryActivity;
import pl.sysazo.Activitis.EntryActivity;
import pl.sysazo.Activitis.MainBNActivity;
import pl.sysazo.Activitis.MerchantActivity;
import pl.sysazo.Activitis.PersonEntryActivity;
import pl.sysazo.Activitis.SMSVariantsActivity;
import pl.sysazo.Fragments.EntranceFragment;
import pl.sysazo.Models.Codes;
import pl.sysazo.Models.Favorites;

/** J11 QR and SMS entry, J12 cancel entry, J13 offline codes and the Entrance tab. */
@RunWith(RobolectricTestRunner.class)
public class EntryTest {

    /**
     * Runs before every test, so AppRun's frame setup is in place before any activity is built.
     */
    @Before
    public void framesTakeTime() {
        AppRun.pacedFrames();
    }

    /**
     * Set by showCode and replaced by recreated; it stays null in tests that never open
     * EntryActivity, which is why closeEntry checks it.
     */
    private ActivityController<EntryActivity> entry;

    @After
    public void closeEntry() {
        // EntryActivity keeps its code in static fields until it is destroyed.
        if (entry != null)
            entry.destroy();
    }

    @Test
    public void qrEntryShowsAnOnlineCodeUntilTheTerminalScansIt() throws Exception {
        // The app is activated first; without activation the QR button leads to the activation
        // teaser instead of the person picker, as MerchantTest shows.
        AppRun.activate("+48600100200");
        MerchantActivity merchant = openMerchant("101");
        // btnSmsVariants starts the QR path, whose variants Intent pickPersonAndVariant checks for
        // isSMS false; btnSmsVariantsSMS, used below, starts the SMS path.
        merchant.findViewById(R.id.btnSmsVariants).performClick();
        Intent entryIntent = pickPersonAndVariant(merchant, 0, "OK 101 SILOWNIA");
        assertEquals("1001", entryIntent.getStringExtra("selPerson"));

        String code = showCode(entryIntent);
        // Passing code as the message puts the actual text into the failure report when it is not
        // exactly eight digits.
        assertTrue(code, code.matches("\\d{8}"));
        assertNotNull(((ImageView) entry.get().findViewById(R.id.entrance_code)).getDrawable());
        // A 200 means the server accepted the scan; the success dialog still depends on the app's
        // later confirmation poll.
        assertEquals(200, scan(code));
        awaitConfirmation(R.string.dialog_entrance_succes);
    }

    @Test
    public void smsEntryOpensTheSmsComposerWithTheVariantText() throws Exception {
        // Only the test server is started here; this test does not activate the app.
        AppRun.server();
        MerchantActivity merchant = openMerchant("103");
        merchant.findViewById(R.id.btnSmsVariantsSMS).performClick();
        Intent variants = started(SMSVariantsActivity.class);
        SMSVariantsActivity screen = AppRun.launch(variants);
        tapRow(screen.findViewById(R.id.recycler_view), 0);

        Intent sms = AppRun.nextStarted(1000);
        // ACTION_SENDTO with an smsto: URI and an sms_body extra opens the platform SMS composer
        // with the number and text filled in.
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:555010100", sms.getDataString());
        assertEquals("OK 103 FITNESS", sms.getStringExtra("sms_body"));
        // The SMS is the entry: no QR code screen follows.
        shadowOf(merchant).receiveResult(variants, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertNull(AppRun.nextStarted(500));
    }

    @Test
    public void cancelEntryFromTheMerchantMenuGivesACancelCode() throws Exception {
        AppRun.activate("+48600100200");
        MerchantActivity merchant = openMerchant("101");
        // The menu item starts the cancel dialog; confirming it makes the rest of the flow a
        // cancel, which shows up as isCancel on the entry Intent.
        shadowOf(merchant).clickMenuItem(R.id.menu_cancel_entry);
        Intent ask = started(DialogCancelEntryActivity.class);
        DialogCancelEntryActivity dialog = AppRun.launch(ask);
        dialog.findViewById(R.id.btn_success).performClick();
        shadowOf(merchant).receiveResult(ask, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        Intent entryIntent = pickPersonAndVariant(merchant, 0, "OK 101 SILOWNIA");
        assertTrue(entryIntent.getBooleanExtra("isCancel", false));

        String code = showCode(entryIntent);
        // The cancel variant of the screen shows its own explanatory text, which tells it apart
        // from a normal entry.
        assertTrue(AppRun.texts(entry.get()).contains(entry.get().getString(R.string.entrance_show_cancel_code_text2)));
        assertEquals(200, scan(code));
        awaitConfirmation(R.string.dialog_entrance_succes_cancel);
    }

    @Test
    public void offlineCancelOfTheOnlyPersonShowsAStoredCodeForThatPerson() throws Exception {
        ActivityController<MainBNActivity> main = offlineWithStoredCodes("+48600100300");
        // The stored list is read before the cancel so that its size can be compared afterwards.
        List<Codes> stored = AppController.getInstance().getCodesOffLine();
        ((BottomNavigationView) main.get().findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_entrance);
        AppRun.settle(200);
        main.get().findViewById(R.id.button_cancel).performClick();
        Intent entryIntent = started(EntryActivity.class);
        assertTrue(entryIntent.getBooleanExtra("isCancel", false));

        // An offline code is a stored code, a dash and the person id; for example, stored code ABC
        // and person 1003 give ABC-1003. Showing it uses up one stored code, so five stored codes
        // leave four.
        assertEquals(stored.get(0).getCode() + "-1003", showCode(entryIntent));
        assertEquals(stored.size() - 1, AppController.getInstance().getCodesOffLine().size());
        // The terminal reaches the test server directly, so the scan works even though the app
        // itself is offline.
        assertEquals(200, scan(stored.get(0).getCode() + "-1003"));
    }

    @Test
    public void entranceScreenOfflineShowsAStoredCodeForThePersonAndCountsItDown() throws Exception {
        MainBNActivity main = offlineWithStoredCodes("+48600100300").get();
        String stored = AppController.getInstance().getCodesOffLine().get(0).getCode();
        main.swithFrame(EntranceFragment.newInstance("1003", "1", "OK 101 SILOWNIA"));
        // 1.5 s gives the fragment time to draw the code and start its countdown.
        AppRun.settle(1500);
        assertEquals(stored + "-1003", ((TextView) main.findViewById(R.id.entrance_show_code_value)).getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.countdownText2)).getText().toString().endsWith("sek"));
        // Confirmation requests are counted before and after 11 s, which is longer than the 10 s
        // delay the online poll waits. An unchanged count shows that no poll was sent while
        // offline.
        int confirms = AppRun.server().asked("getcodes-confirm-answer");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        AppRun.settle(500);
        assertEquals(confirms, AppRun.server().asked("getcodes-confirm-answer"));   // offline, no poll
    }

    @Test
    public void entranceTabRegistersAChosenPersonWithAGeneralCode() throws Exception {
        AppRun.activate("+48600100200");
        MainBNActivity main = Robolectric.buildActivity(MainBNActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_entrance);
        AppRun.settle(200);
        main.findViewById(R.id.button_register).performClick();
        Intent person = started(PersonEntryActivity.class);
        PersonEntryActivity persons = AppRun.launch(person);
        // Row 1 is the second person, so the entry Intent must carry id 1002.
        tapRow(persons.findViewById(R.id.recycler_view), 1);
        shadowOf(main).receiveResult(person, Activity.RESULT_OK, shadowOf(persons).getResultIntent());
        Intent entryIntent = started(EntryActivity.class);
        assertEquals("1002", entryIntent.getStringExtra("selPerson"));

        String code = showCode(entryIntent);
        assertTrue(code, code.matches("\\d{8}"));
        assertEquals(200, scan(code));
    }

    @Test
    public void variantsAreThoseThePersonsPackageHolds() throws Exception {
        AppRun.activate("+48600100200");      // Jan (GOLD) and Zofia (JUNIOR)
        MerchantActivity merchant = openMerchant("105");
        merchant.findViewById(R.id.btnSmsVariants).performClick();
        // Each pick uses up the Intent it started, so the button is pressed again before the
        // second person is picked. The two persons' packages offer different variant lists.
        assertEquals(List.of("Basen", "Sauna"), variants(pickPerson(merchant, 0)));
        merchant.findViewById(R.id.btnSmsVariants).performClick();
        assertEquals(List.of("Basen"), variants(pickPerson(merchant, 1)));
    }

    @Test
    public void aShownCodeIsRedrawnCountedAndConfirmedAfterARotationAndAfterTheProcessWasKilled() throws Exception {
        AppRun.activate("+48600100200");
        Intent entryIntent = new Intent(RuntimeEnvironment.getApplication(), EntryActivity.class)
                .putExtra("selPerson", "1001").putExtra("selProfile", "2").putExtra("selVariant", "OK 101 SILOWNIA");
        String code = showCode(entryIntent);
        // The logo is kept from the first screen so that, after recreation, the test can check its
        // scale has stopped changing.
        View logo = entry.get().findViewById(R.id.imgLogo);

        entry = recreated(entry, EntryActivity.class);   // a rotation
        float scale = logo.getScaleX();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(scale, logo.getScaleX(), 0f);   // the closed screen's logo pulses no more
        assertShownAndCounting(code);

        Bundle saved = new Bundle();
        // Saving state and destroying, then nulling every non-primitive static field, leaves only
        // the Intent and the Bundle. Primitive fields are skipped because Field.set with a null
        // value throws on them.
        entry.pause().stop().saveInstanceState(saved).destroy();
        for (Field f : EntryActivity.class.getDeclaredFields())   // a new process has no static state
            if (Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive()) {
                f.setAccessible(true);
                f.set(null, null);
            }
        // The rebuilt screen sees only the Intent and the saved Bundle, so the same code and
        // countdown must come back from saved state.
        entry = Robolectric.buildActivity(EntryActivity.class, entryIntent).setup(saved);
        assertShownAndCounting(code);
        assertEquals(200, scan(code));
        awaitConfirmation(R.string.dialog_entrance_succes);
    }

    @Test
    public void thePersonPickerListsThePersonsItFetchesWhenNoneAreStored() throws Exception {
        AppRun.activate("+48600100200");
        // With the stored profiles replaced, the picker has none of its own to list and must fetch
        // them.
        AppController.getInstance().setProfiles("");
        PersonEntryActivity persons = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), PersonEntryActivity.class));
        RecyclerView list = persons.findViewById(R.id.recycler_view);
        // Rows appear only after the fetch answers, so the test polls for them before counting the
        // adapter's items.
        until(() -> list.getChildCount() > 0, 5000);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(AppRun.texts(list).containsAll(List.of("Jan Kowalski", "Zofia Kowalska")));
    }

    @Test
    public void aFavouriteEntryGoesOnAfterTheMainScreenIsRecreatedDuringThePersonAndVariantPick() throws Exception {
        AppRun.activate("+48600100200");
        ActivityController<MainBNActivity> main = Robolectric.buildActivity(MainBNActivity.class).setup();
        // The favourite is parsed from JSON and passed to RegisterEntry, which starts the person
        // picker. The main screen is recreated before each result arrives, so the pending flow
        // must survive in saved state for the final Intent to carry the first step's person and
        // profile.
        main.get().RegisterEntry(new Gson().fromJson("{\"id\": \"101\", \"registration_method\": 1}", Favorites.class));
        Intent person = started(PersonEntryActivity.class);
        main = recreated(main, MainBNActivity.class);
        shadowOf(main.get()).receiveResult(person, Activity.RESULT_OK, new Intent().putExtra("selPerson", "1001").putExtra("selProfile", "2"));
        Intent variants = started(SMSVariantsActivity.class);
        main = recreated(main, MainBNActivity.class);
        shadowOf(main.get()).receiveResult(variants, Activity.RESULT_OK, new Intent().putExtra("selVariant", "OK 101 SILOWNIA"));
        Intent entryIntent = started(EntryActivity.class);
        assertEquals("1001", entryIntent.getStringExtra("selPerson"));
        assertEquals("2", entryIntent.getStringExtra("selProfile"));
    }

    // ---- helpers ----

    /** An activated member's main screen that stored its offline codes, then lost its connection. */
    private static ActivityController<MainBNActivity> offlineWithStoredCodes(String phone) throws Exception {
        AppRun.activate(phone);
        ActivityController<MainBNActivity> main = Robolectric.buildActivity(MainBNActivity.class).setup();
        // After the flags arrive, the pause and resume below make the app store its offline codes,
        // and the poll waits until they are stored.
        AppRun.settle(1000);                  // the start-up flags arrive
        main.pause().resume();                // the next resume stores the offline codes
        until(() -> AppController.getInstance().getCodesOffLine() != null, 5000);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network the app sees no connection, while the codes stored above stay
        // available.
        shadowOf(cm).setActiveNetworkInfo(null);
        return main;
    }

    /** From the person picker the merchant opened: taps a person; returns the variants screen's Intent. */
    private static Intent pickPerson(MerchantActivity merchant, int person) throws Exception {
        // started fails unless the picker is the next screen the merchant opened.
        Intent personIntent = started(PersonEntryActivity.class);
        PersonEntryActivity persons = AppRun.launch(personIntent);
        tapRow(persons.findViewById(R.id.recycler_view), person);
        // The picker's own result Intent is fed back, so the selPerson and selProfile it sets
        // reach the merchant as they would at runtime.
        shadowOf(merchant).receiveResult(personIntent, Activity.RESULT_OK, shadowOf(persons).getResultIntent());
        return started(SMSVariantsActivity.class);
    }

    /** The variants the screen offers, as the user reads them. */
    private static List<String> variants(Intent variantsIntent) throws Exception {
        SMSVariantsActivity screen = AppRun.launch(variantsIntent);
        // 100 ms lets the list lay out its rows before their texts are read.
        AppRun.settle(100);
        return AppRun.texts(screen.findViewById(R.id.recycler_view));
    }

    /** From the person picker the merchant opened: taps a person, then the variant with smsText. */
    private static Intent pickPersonAndVariant(MerchantActivity merchant, int person, String smsText) throws Exception {
        Intent variantsIntent = pickPerson(merchant, person);
        // The default is true, so a missing isSMS extra fails as well as a true one.
        assertFalse(variantsIntent.getBooleanExtra("isSMS", true));
        SMSVariantsActivity variants = AppRun.launch(variantsIntent);
        // The first variant row is always chosen; smsText checks that it is the expected one.
        tapRow(variants.findViewById(R.id.recycler_view), 0);
        Intent chosen = shadowOf(variants).getResultIntent();
        assertEquals(smsText, chosen.getStringExtra("selVariant"));
        shadowOf(merchant).receiveResult(variantsIntent, Activity.RESULT_OK, chosen);
        return started(EntryActivity.class);
    }

    /** Opens EntryActivity and returns the code it shows as text. */
    private String showCode(Intent entryIntent) throws Exception {
        entry = Robolectric.buildActivity(EntryActivity.class, entryIntent).setup();
        TextView value = entry.get().findViewById(R.id.entrance_show_code_value);
        // The code text is empty until the screen has its code, so the method polls for up to 5 s.
        until(() -> value.getText().length() > 0, 5000);
        return value.getText().toString();
    }

    /**
     * The activity built anew from its saved state, as after a rotation. ActivityController.recreate
     * can't serve: it fails on these screens' window focus (a NullPointerException in windowFocusChanged).
     */
    private static <T extends Activity> ActivityController<T> recreated(ActivityController<T> old, Class<T> type) {
        Bundle saved = new Bundle();
        // The old controller's Intent is reused, so the new activity gets the same extras plus the
        // saved Bundle.
        old.pause().stop().saveInstanceState(saved).destroy();
        return Robolectric.buildActivity(type, old.getIntent()).setup(saved);
    }

    /** The screen shows the code again, as an image too, and counts its validity down. */
    private void assertShownAndCounting(String code) {
        // 200 ms gives the restored screen time to draw the image and the code text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNotNull(((ImageView) entry.get().findViewById(R.id.entrance_code)).getDrawable());
        assertEquals(code, ((TextView) entry.get().findViewById(R.id.entrance_show_code_value)).getText().toString());
        TextView left = entry.get().findViewById(R.id.countdownText2);
        String before = left.getText().toString();
        // After 2 s the remaining-time text must differ, which proves the countdown timer is
        // running again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotEquals(before, left.getText().toString());
    }

    /** Waits for the dialog the confirmation poll (from 10 s after the code) shows once the code is scanned. */
    private void awaitConfirmation(int title) throws Exception {
        String text = entry.get().getString(title);
        // Idling 10 s moves the looper's clock to the start of the poll; until then waits in real
        // time for the poll's answer to show the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppRun.dialogTexts().contains(text), 5000);
    }

    /** The club's terminal scans a code; returns the HTTP status. */
    private static int scan(String code) throws Exception {
        // The code is URL-encoded because offline codes contain a dash and the person id.
        URL url = new URL("http://127.0.0.1:" + AppRun.server().port() + "/terminal/scan?code=" + URLEncoder.encode(code, StandardCharsets.UTF_8));
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // setDoOutput together with closing the output stream sends the POST with an empty body;
        // getResponseCode then reads the status.
        c.getOutputStream().close();
        return c.getResponseCode();
    }
}
