/*
 * Exercises the News tab and the More tab's screens: news, FAQ, contact, feedback, the rating
 * prompt, theme and language. Most tests start from mainOnMore, click a row, then launch the
 * intent that row started, so each following screen runs as the app would open it. Returning from
 * a child screen is imitated by feeding a result to the parent through
 * shadowOf(...).receiveResult. The AppRun helpers settle background work, tap views and catch
 * started intents. The After method undoes the process-wide night mode that
 * themeDialogSetsTheNightMode sets.
 */
package pl.sysazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.sysazo.MerchantTest.started;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.sysazo.Activitis.LanguageActivity;
import pl.sysazo.Activitis.MainBNActivity;
import pl.sysazo.Activitis.MerchantActivity;
import pl.sysazo.Activitis.MoreAboutActivity;
import pl.sysazo.Activitis.MoreFaqActivity;
import pl.sysazo.Activitis.MoreMoreOkActivity;
import pl.sysazo.Activitis.MoreNewObjectsActivity;
import pl.sysazo.Activitis.MoreNewsActivity;
import pl.sysazo.Activitis.MoreNewsDetailsActivity;
import pl.sysazo.Activitis.MoreNewsDetailsPushActivity;
import pl.sysazo.Activitis.MyPackageUsageActivity;
import pl.sysazo.Adapters.NewsAdapter;
import pl.sysazo.Fragments.MoreFragment;
import pl.sysazo.Fragments.NewsFragment;
import pl.sysazo.Models.News;
import pl.sysazo.RestService.Client.RequestBuilder;
import pl.sysazo.RestService.DataLoader.PackageInfo;

/** The News tab and the More tab's news, FAQ, contact, feedback, rating prompt, theme and language. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    /**
     * Runs after every test, because AppCompatDelegate's default night mode is static and would
     * otherwise carry into the next test.
     */
    @After
    public void systemTheme() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void newsOpenTheDetailsScreenOfTheirType() throws Exception { // J19
        MainBNActivity main = mainOnMore();
        main.swithFrame(NewsFragment.newInstance()); // as the News item would: navigation.xml has none (5 items at most)
        // Gives the news request time to answer and the list time to bind before its rows are
        // counted.
        AppRun.settle(1500);
        RecyclerView tab = main.findViewById(R.id.recycler_view);
        assertEquals(1, tab.getAdapter().getItemCount()); // the push news only
        // The first row is push-type news, so the tap starts the push details screen. The More
        // screen's list below shows the plain details screen for its first row.
        AppRun.tap(tab, tab.getChildAt(0));
        Intent push = AppRun.nextStarted(1000);
        assertEquals(MoreNewsDetailsPushActivity.class.getName(), push.getComponent().getClassName());
        Activity details = AppRun.launch(push);
        assertTrue(AppRun.texts(details).contains("Basen Nowa Huta"));
        // The details button passes the news' merchant to MerchantActivity as the "merchantsId"
        // extra, here "105".
        details.findViewById(R.id.btn_object_details).performClick();
        Intent merchant = AppRun.nextStarted(1000);
        assertEquals(MerchantActivity.class.getName(), merchant.getComponent().getClassName());
        assertEquals("105", merchant.getStringExtra("merchantsId"));

        // The More tab's own news list shows three items, where the News tab showed one.
        main.swithFrame(MoreFragment.newInstance(""));
        AppRun.settle(500);
        main.findViewById(R.id.rMoreNews).performClick();
        Activity news = AppRun.launch(started(MoreNewsActivity.class));
        AppRun.settle(1500);
        RecyclerView list = news.findViewById(R.id.recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
        AppRun.tap(list, list.getChildAt(0));
        // The tapped news goes to the plain details screen as a serialized News under "pNews", so
        // its title can be read back.
        assertEquals("Nowy basen w Warszawie", ((News) started(MoreNewsDetailsActivity.class)
                .getSerializableExtra("pNews")).getTitle());
    }

    @Test
    public void faqListsSixEntriesAndItsMapLinkShowsTheSearchTab() throws Exception { // J21
        MainBNActivity main = mainOnMore();
        main.findViewById(R.id.rFaq).performClick();
        Intent faqIntent = started(MoreFaqActivity.class);
        MoreFaqActivity faq = AppRun.launch(faqIntent);
        RecyclerView list = faq.findViewById(R.id.recycler_view);
        // The fifth row (index 4) is expanded by a click, and its description then holds a
        // clickable link.
        assertEquals(6, list.getAdapter().getItemCount());
        list.getChildAt(4).performClick();
        AppRun.settle(300);
        TextView description = list.getChildAt(4).findViewById(R.id.txt_description);
        assertTrue(description.isShown());
        Spanned text = (Spanned) description.getText();
        // Only the first ClickableSpan is checked, and the text it covers must equal the
        // faq_action_5 string.
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals(faq.getString(R.string.faq_action_5), text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
        // The link finishes the FAQ screen with RESULT_OK, and the next step hands that result to
        // the main screen.
        link.onClick(description);
        assertEquals(Activity.RESULT_OK, shadowOf(faq).getResultCode());

        // On that result the main screen starts itself again with MenuItemName "SearchFragment",
        // and the new instance selects the search item of the bottom navigation.
        shadowOf(main).receiveResult(faqIntent, Activity.RESULT_OK, shadowOf(faq).getResultIntent());
        Intent restart = started(MainBNActivity.class);
        assertEquals("SearchFragment", restart.getStringExtra("MenuItemName"));
        MainBNActivity search = AppRun.launch(restart);
        assertEquals(R.id.navigation_search, ((BottomNavigationView) search.findViewById(R.id.navigation)).getSelectedItemId());
    }

    @Test
    public void contactDialsAndWritesToTheClub() throws Exception { // J22
        MainBNActivity main = mainOnMore();
        main.findViewById(R.id.rContact).performClick();
        Activity contact = AppRun.launch(AppRun.nextStarted(1000));
        contact.findViewById(R.id.btnCallCenter).performClick();
        Intent call = AppRun.nextStarted(1000);
        // The call button uses ACTION_VIEW with a tel: URI, not ACTION_DIAL or ACTION_CALL.
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:+48123456789", call.getDataString());
        contact.findViewById(R.id.btnWriteToUs).performClick();
        Intent mail = AppRun.nextStarted(1000);
        // The mail button uses ACTION_SENDTO with a mailto: URI and carries a subject extra.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@company.example", mail.getDataString());
        assertEquals("Kontakt", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** The number in the error dialog opens an SMS composer to that number. */
    @Test
    public void theErrorDialogsNumberOpensAnSmsToIt() throws Exception {
        // A plain Activity is enough to host the dialog that PackageInfo shows.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSimCountryIso("pl");
        new PackageInfo(activity).onApiCallServiceUnavailable();
        AppRun.settle(300);
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.text_content_1);
        Spanned spanned = (Spanned) text.getText();
        // The tap as the movement method dispatches it: Robolectric lays text out without real glyph widths.
        Method tap = BetterLinkMovementMethod.class.getDeclaredMethod("dispatchUrlClick", TextView.class, ClickableSpan.class);
        // getDeclaredMethod returns a non-public method here, so it must be made accessible before
        // invoke.
        tap.setAccessible(true);
        // The receiver must be the text's own movement method, a BetterLinkMovementMethod; any
        // other type makes invoke throw. The first URLSpan is the number's link.
        tap.invoke(text.getMovementMethod(), text, spanned.getSpans(0, spanned.length(), URLSpan.class)[0]);
        // The tapped number turns into an smsto: intent whose data holds only the digits.
        assertEquals("smsto:555010100", AppRun.nextStarted(1000).getDataString());
    }

    /** A person with no package usage to show: the progress dialog goes once the answer comes. */
    @Test
    public void packageUsageWithNothingToShowEndsItsProgress() throws Exception {
        // Activation comes first so that the usage request is made for an activated member.
        AppRun.activate("+48600100200");
        Robolectric.buildActivity(MyPackageUsageActivity.class, new Intent()
                .putExtra("selPerson", "").putExtra("selProfile", "2")).setup();
        AppRun.settle(1500);
        // The latest dialog is the progress dialog, and it must be gone once the empty answer
        // arrives.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void feedbackIsSentAndTheServersAnswerShown() throws Exception { // J23
        MainBNActivity main = mainOnMore();
        main.findViewById(R.id.rAbout).performClick();
        Activity about = AppRun.launch(AppRun.nextStarted(1000));
        about.findViewById(R.id.btnOpinia).performClick();
        Activity opinion = AppRun.launch(AppRun.nextStarted(1000));

        // A send with an empty text shows the error dialog and nothing more. That dialog is
        // dismissed before the real send.
        opinion.findViewById(R.id.btnSendOpinion).performClick();
        assertTrue(AppRun.dialogTexts().contains(opinion.getString(R.string.more_opinia_error_desc)));
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) opinion.findViewById(R.id.tvTextOpinion)).setText("Więcej basenów w Łodzi");
        opinion.findViewById(R.id.btnSendOpinion).performClick();
        AppRun.settle(1500);
        assertTrue(AppRun.dialogTexts().toString(), AppRun.dialogTexts().contains("Dziękujemy, Twoja opinia została wysłana."));
        // The server records exactly one feedback, so the empty attempt was never sent.
        assertEquals(Arrays.asList("Więcej basenów w Łodzi"), AppRun.server().feedbacks());
    }

    @Test
    public void tellingAFriendWithoutAnSmsAppSaysSo() throws Exception { // J23
        MoreAboutActivity about = Robolectric.buildActivity(MoreAboutActivity.class).setup().get();
        // checkActivities(true) makes startActivity throw when no activity resolves the intent,
        // and the screen answers with a toast.
        shadowOf(about.getApplication()).checkActivities(true);       // a tablet: no app takes smsto:
        about.findViewById(R.id.btnPowiadom).performClick();
        // The expected toast text starts with a space, exactly as the screen builds it.
        assertEquals(" unable to find SMS app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ratePromptComesOnTheFifthReturnAndNeverAfterNever() throws Exception { // J23
        // Called only to activate the member and start the server; the main screen itself is not
        // used.
        mainOnMore();
        MoreNewObjectsActivity objects = Robolectric.buildActivity(MoreNewObjectsActivity.class).setup().get();
        AppRun.settle(1500);
        ListView list = objects.findViewById(R.id.list_view);
        // The first new object starts a merchant screen, and that same intent is then reused for
        // every simulated return.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent merchant = AppRun.nextStarted(1000);

        // Four returns bring no prompt, and the fifth brings exactly one AlertDialog.
        for (int i = 0; i < 4; i++)
            shadowOf(objects).receiveResult(merchant, Activity.RESULT_OK, null);
        assertTrue(prompts().isEmpty());
        shadowOf(objects).receiveResult(merchant, Activity.RESULT_OK, null);
        AlertDialog prompt = prompts().get(0);
        List<String> buttons = new ArrayList<>();
        for (int which : new int[]{Dialog.BUTTON_POSITIVE, Dialog.BUTTON_NEUTRAL, Dialog.BUTTON_NEGATIVE})
            buttons.add(prompt.getButton(which).getText().toString());
        // Three distinct labels prove each button has its own text.
        assertEquals(3, buttons.stream().distinct().count());
        assertEquals(objects.getString(R.string.rates_button_remainmelater), buttons.get(2)); // the callers' "never"

        // The negative button is pressed, and ten more returns follow. getShownDialogs keeps
        // dismissed dialogs, so a size of 1 means no second prompt ever appeared.
        prompt.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        AppRun.settle(100);
        for (int i = 0; i < 10; i++)
            shadowOf(objects).receiveResult(merchant, Activity.RESULT_OK, null);
        assertEquals(1, prompts().size());
    }

    @Test
    public void themeDialogSetsTheNightMode() throws Exception { // J24
        MainBNActivity main = mainOnMore();
        main.findViewById(R.id.rDisplay).performClick();
        // The dark radio button stores display mode "2" and switches AppCompat to MODE_NIGHT_YES
        // at once.
        ShadowDialog.getLatestDialog().findViewById(R.id.radio_theme_dark).performClick();
        assertEquals("2", AppController.GetAppDisplayMode());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void aChosenLanguageRestartsTheAppInIt() throws Exception { // J24
        // Row 2 of the picker is Ukrainian, row 1 English and row 0 Polish, as the three calls in
        // this test show.
        MainBNActivity restarted = chooseLanguage(mainOnMore(), 2);
        assertEquals("uk", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The request header follows the chosen language as well as the UI locale.
        assertEquals("uk", RequestBuilder.buildheader().get("X-OKS-language"));
        assertEquals("українська", ((TextView) restarted.findViewById(R.id.LanguageValue)).getText().toString());
        List<String> texts = AppRun.texts(restarted);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Більше", "Мова", "Про застосунок")));

        MainBNActivity english = chooseLanguage(restarted, 1);
        texts = AppRun.texts(english);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("More", "Language", "About the app")));
        english.findViewById(R.id.rMoreOK).performClick();                 // a new merchant's label in English
        Activity moreOk = AppRun.launch(started(MoreMoreOkActivity.class));
        AppRun.settle(1000);
        // The new merchant's label carries " NEW " with its exact spacing, in the English text.
        assertTrue(AppRun.texts(moreOk).toString(), AppRun.texts(moreOk).contains("Basen Nowa Huta  NEW  "));
        texts = AppRun.texts(chooseLanguage(english, 0));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Więcej", "Język", "O aplikacji")));
    }

    /** The language row of the More tab, a language, and the main screen the app restarts in. */
    private static MainBNActivity chooseLanguage(MainBNActivity main, int row) throws Exception {
        main.findViewById(R.id.rLanguage).performClick();
        Intent pick = started(LanguageActivity.class);
        LanguageActivity languages = AppRun.launch(pick);
        RecyclerView list = languages.findViewById(R.id.recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
        list.getChildAt(row).performClick();
        // Choosing a row finishes the picker with RESULT_OK. The result is handed to the old main
        // screen, which starts a new MainBNActivity, and that new one is launched and returned.
        assertEquals(Activity.RESULT_OK, shadowOf(languages).getResultCode());

        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, null);
        MainBNActivity restarted = AppRun.launch(started(MainBNActivity.class));
        AppRun.settle(500);
        return restarted;
    }

    @Test
    public void aReboundNewsRowWithoutAnImageKeepsNoLogoOfTheRowBefore() throws Exception {
        // Two type-1 news go into the list: the first has an image link and the second has none.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Gson gson = new Gson();
        NewsAdapter news = new NewsAdapter(List.of(gson.fromJson("{type:1,title:'Nowy basen',images_link:'http://127.0.0.1/basen.png'}", News.class),
                gson.fromJson("{type:1,title:'Nowe godziny'}", News.class)), activity, R.layout.card_news, "1");
        // One holder is bound twice, as RecyclerView does when it recycles a row.
        NewsAdapter.ListItemViewHolder row = news.createViewHolder(new FrameLayout(activity), 0);
        // Measures and lays out the row at a fixed size, because Volley's NetworkImageView loads
        // only once it has width and height.
        row.itemView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        row.itemView.layout(0, 0, 480, 200);
        news.bindViewHolder(row, 0);
        NetworkImageView logo = row.itemView.findViewById(R.id.iv_pakiet_logo);
        // A bitmap is set as though the first row's logo had loaded.
        logo.setImageBitmap(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));   // its logo, as loaded
        news.bindViewHolder(row, 1);
        // After the rebind to the row without an image, the drawable must be a BitmapDrawable with
        // no bitmap, so the old logo is cleared. A drawable of any other type fails the cast.
        assertNull(((BitmapDrawable) logo.getDrawable()).getBitmap());
    }

    /** Jan Kowalski's activated app on the main screen's More tab, as after activation. */
    private static MainBNActivity mainOnMore() throws Exception {
        // All tests here use the same activated member.
        return AppRun.mainOnMore("+48600100200");
    }

    /**
     * Collects every AlertDialog shown so far in the test, dismissed ones included, so the size
     * counts the prompts ever shown.
     */
    private static List<AlertDialog> prompts() {
        List<AlertDialog> prompts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof AlertDialog)
                prompts.add((AlertDialog) dialog);
        return prompts;
    }
}
