/*
 * Robolectric tests of the merchant screen (details, services grouped by package, gallery),
 * favourites, the activation detour before a QR entry, a Pos round trip through a Parcel, and
 * service cards rebound to other rows. The static helpers at the end are shared with EntryTest.
 * until polls a condition, settling the app 20 ms per round, and fails with "timed out" once the
 * wall-clock limit passes. started takes the next started Intent within 2 s and checks its class,
 * so the calls must follow the order in which screens are started.
 */
package pl.sysazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

import pl.akrb.viewpagerindicator.LoopingCirclePageIndicator;
import pl.sysazo.Activitis.ChoiceProfileActivity;
import pl.sysazo.Activitis.MainBNActivity;
import pl.sysazo.Activitis.MerchantActivity;
import pl.sysazo.Activitis.MerchantServiceDetailsActivity;
import pl.sysazo.Activitis.MorePhoneNumberActivity;
import pl.sysazo.Activitis.PersonEntryActivity;
import pl.sysazo.Activitis.SMSVariantsActivity;
import pl.sysazo.Activitis.TeaserActivateAppActivity;
import pl.sysazo.Common.GsonUtil;
import pl.sysazo.Adapters.ServicesMerchantsAdapter;
import pl.sysazo.Adapters.ServicesMerchantsDetailsAdapter;
import pl.sysazo.Models.Pos;
import pl.sysazo.Models.Service;
import pl.sysazo.Models.ServiceDetails;
import pl.sysazo.Models.ServicePackageModel;
import pl.sysazo.PagerView.StartPagePagerAdapter;

/** J9 merchant details, J10 favourites, and the activation detour of a merchant's QR entry. */
@RunWith(RobolectricTestRunner.class)
public class MerchantTest {

    @Before
    public void framesTakeTime() {
        AppRun.pacedFrames();
    }

    @Test
    public void merchantShowsDetailsServicesPerPackageAndGallery() throws Exception {
        // Ewa (STANDARD) and Kacper (JUNIOR), both packages chosen ("Pakiety razem", the last row).
        AppRun.activate("+48600100500");
        ChoiceProfileActivity choice = Robolectric.buildActivity(ChoiceProfileActivity.class).setup().get();
        RecyclerView packages = choice.findViewById(R.id.recycler_view);
        // The last row of the package list chooses both profiles' packages together.
        tapRow(packages, packages.getAdapter().getItemCount() - 1);

        MerchantActivity merchant = openMerchant("101");
        assertTrue(AppRun.texts(merchant).containsAll(List.of("Fit Point Centrum", "ul. Marszałkowska 10", "00-590 Warszawa")));
        RecyclerView grid = merchant.findViewById(R.id.rv_services);
        // The grid shows a header for each chosen package in profile order, a fixed text when a
        // package has no services, then the other services.
        assertEquals(List.of("Usługi dostępne w pakiecie STANDARD", "Siłownia",
                "Usługi dostępne w pakiecie JUNIOR", "Brak dostepnych usług dla tego pakietu",
                "Pozostałe usługi", "Fitness"), AppRun.texts(grid));

        ViewPager pager = merchant.findViewById(R.id.view_pager);
        until(() -> pager.getVisibility() == View.VISIBLE, 5000);
        assertEquals(2, ((StartPagePagerAdapter<?>) pager.getAdapter()).getRealCount());
        ViewGroup container = merchant.findViewById(R.id.pagesContainer);
        // The page indicator must be the container's last child.
        assertTrue(container.getChildAt(container.getChildCount() - 1) instanceof LoopingCirclePageIndicator);

        // A service of neither package is shown with the first profile's package.
        AppRun.tap(grid, grid.findViewHolderForAdapterPosition(5).itemView);
        Intent details = AppRun.nextStarted(1000);
        assertEquals(MerchantServiceDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1", details.getStringExtra("mPackageId"));
    }

    @Test
    public void favouriteAddedOnTheMerchantIsListedAndItsHeartRemovesIt() throws Exception {
        AppRun.activate("+48600100300");
        MerchantActivity merchant = openMerchant("101");
        shadowOf(merchant).clickMenuItem(R.id.action_favorite);
        // The favourite menu item shows a loading dialog while the server call runs; its closing
        // marks the end of the call.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        until(() -> !loading.isShowing(), 5000);

        MainBNActivity main = Robolectric.buildActivity(MainBNActivity.class).setup().get();
        BottomNavigationView nav = main.findViewById(R.id.navigation);
        nav.setSelectedItemId(R.id.navigation_favorites);
        until(() -> AppRun.texts(main).contains("Fit Point Centrum"), 5000);

        main.findViewById(R.id.btnFavourite).performClick();
        until(() -> !AppRun.texts(main).contains("Fit Point Centrum"), 5000);
        // The server no longer lists it either.
        nav.setSelectedItemId(R.id.navigation_more);
        // Switching to another tab and back reloads favourites from the server, so their absence
        // after 1 s reflects the server's list.
        nav.setSelectedItemId(R.id.navigation_favorites);
        AppRun.settle(1000);
        assertFalse(AppRun.texts(main).contains("Fit Point Centrum"));
    }

    @Test
    public void qrEntryOfANotActivatedAppGoesOnAfterActivation() throws Exception {
        AppRun.server();
        MerchantActivity merchant = openMerchant("102");
        merchant.findViewById(R.id.btnSmsVariants).performClick();
        // Without activation the QR button opens the activation teaser instead of the person
        // picker.
        Intent teaserIntent = started(TeaserActivateAppActivity.class);
        TeaserActivateAppActivity teaser = AppRun.launch(teaserIntent);
        teaser.findViewById(R.id.btn_success).performClick();
        Intent phone = started(MorePhoneNumberActivity.class);
        AppRun.activate("+48600100200");   // what the phone-number and SMS-code screens do
        // The phone-number screen's OK result must make the teaser finish and pass its own result
        // on to the merchant.
        shadowOf(teaser).receiveResult(phone, Activity.RESULT_OK, new Intent());
        assertTrue(teaser.isFinishing());

        shadowOf(merchant).receiveResult(teaserIntent, shadowOf(teaser).getResultCode(), shadowOf(teaser).getResultIntent());
        // No screen may start within 500 ms after the teaser's result; pressing the button again
        // must then open the person picker and the variants.
        assertNull(AppRun.nextStarted(500));   // one activation: no second phone-number screen
        merchant.findViewById(R.id.btnSmsVariants).performClick();
        Intent person = started(PersonEntryActivity.class);
        PersonEntryActivity persons = AppRun.launch(person);
        tapRow(persons.findViewById(R.id.recycler_view), 0);
        shadowOf(merchant).receiveResult(person, Activity.RESULT_OK, shadowOf(persons).getResultIntent());
        started(SMSVariantsActivity.class);
    }

    /** A merchant with opening hours goes into an intent's extras, as a search result does. */
    @Test
    public void aMerchantWithOpeningHoursGoesIntoAnIntent() {
        Pos pos = GsonUtil.fromJson("{id:'101',opening_hours:[{days:'Pn-Pt',hours:'6-22'}]}", Pos.class);
        Parcel parcel = Parcel.obtain();
        // The Pos goes in as an extra, the Intent is written, the Parcel is rewound to position 0,
        // and a fresh Intent is read back. The nested hours must survive the round trip.
        new Intent().putExtra("SearchObj", pos).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Pos read = (Pos) Intent.CREATOR.createFromParcel(parcel).getSerializableExtra("SearchObj");
        assertEquals("6-22", read.getOpening_hours()[0].getHours());
    }

    @Test
    public void reboundServiceCardsShowTheirOwnServiceLookAndHours() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The adapters are given the activity as their context, as the app's screens do.
        AppController.setContext(activity);      // as the app's screens do
        FrameLayout parent = new FrameLayout(activity);
        Gson gson = new Gson();
        ServicesMerchantsAdapter grid = new ServicesMerchantsAdapter(activity, List.of(
                ServicePackageModel.createRow(gson.fromJson("{id:'2',name:'Fitness'}", Service.class), 1),
                ServicePackageModel.createRow(gson.fromJson("{id:'1',name:'Siłownia',package_ids:[{id:1}]}", Service.class), 1))) {};
        ServicesMerchantsAdapter.GridItemViewHolder card = grid.createViewHolder(parent, 0);
        // The text colour of a freshly created card is the baseline for an undimmed title.
        int colour = card.mTitle.getCurrentTextColor();
        grid.bindViewHolder(card, 0);             // outside the package: dimmed
        // The same holder is bound to Fitness, which has no package_ids, and then to Siłownia,
        // which is in package 1. Full alpha and the baseline colour show that the dimming from the
        // first bind did not carry over.
        grid.bindViewHolder(card, 1);
        assertEquals(255, card.ivLogo.getImageAlpha());
        assertEquals(colour, card.mTitle.getCurrentTextColor());

        ServicesMerchantsDetailsAdapter details = new ServicesMerchantsDetailsAdapter(activity, List.of(
                gson.fromJson("{name:'Siłownia',opening_hours:[{days:'Pn-Pt',hours:'6-22'},{days:'Sb',hours:'8-20'}]}", ServiceDetails.class),
                gson.fromJson("{name:'Fitness',opening_hours:[{days:'Nd',hours:'9-18'}]}", ServiceDetails.class))) {};
        ServicesMerchantsDetailsAdapter.GridItemViewHolder hours = details.createViewHolder(parent, 0);
        details.bindViewHolder(hours, 0);
        // After the second bind the hours table holds only the header and Sunday's row, so the
        // first service's two rows were removed.
        details.bindViewHolder(hours, 1);
        assertEquals(2, hours.tableHours.getChildCount());   // the header and Sunday
    }

    // ---- helpers for this class and EntryTest ----

    static MerchantActivity openMerchant(String id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MerchantActivity.class).putExtra("merchantsId", id);
        MerchantActivity merchant = Robolectric.buildActivity(MerchantActivity.class, intent).setup().get();
        // The services list appears only after the merchant's data loads; the 300 ms settle then
        // lets its rows lay out.
        until(() -> merchant.findViewById(R.id.rv_services) != null, 5000);
        AppRun.settle(300);
        return merchant;
    }

    /** The next started screen, which must be of the given class. */
    static Intent started(Class<?> screen) throws Exception {
        Intent next = AppRun.nextStarted(2000);
        // Comparing class names, with null for no start, turns a missing start into an assertion
        // failure rather than a NullPointerException.
        assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }

    static void until(BooleanSupplier condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            // The deadline is wall-clock time, while each round also advances the app through
            // AppRun.settle(20).
            assertTrue("timed out", System.currentTimeMillis() < end);
            AppRun.settle(20);
        }
    }

    static void tapRow(RecyclerView list, int position) throws Exception {
        // The settle lets the list lay out first, since findViewHolderForAdapterPosition returns
        // null for rows that are not laid out.
        AppRun.settle(100);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
