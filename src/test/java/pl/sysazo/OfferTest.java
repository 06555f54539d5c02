/*
 * Exercises the Offer tab's services and packages pages, a service's merchant lists, new objects,
 * "More OK", package usage, and the content provider's city suggestions. mainOn opens an activated
 * member's main screen on the More tab, then switches to the wanted tab. fragment finds a page
 * inside the top-level fragments' child managers. scrollToEnd drives a ListView's paging until its
 * count stops growing and returns the merchant names, so the screens' own paging is what gets
 * checked. Some tests build a screen on their own and call AppRun.server() first, so requests have
 * a server to answer them; its asked count checks how often a path was requested.
 */
package pl.sysazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.sysazo.Activitis.ChoiceProfileActivity;
import pl.sysazo.Activitis.MainBNActivity;
import pl.sysazo.Activitis.MoreMoreOkActivity;
import pl.sysazo.Activitis.MoreNewObjectsActivity;
import pl.sysazo.Activitis.PackagesActivity;
import pl.sysazo.Activitis.PersonEntryActivity;
import pl.sysazo.Activitis.ServicePOSListsActivity;
import pl.sysazo.Adapters.MyPackagesUsageAdapter;
import pl.sysazo.Adapters.PackagesAdapter;
import pl.sysazo.Fragments.OfferFragment;
import pl.sysazo.Fragments.PackagesFragment;
import pl.sysazo.Fragments.UslugiFragment;
import pl.sysazo.Models.MyPackageUsege;
import pl.sysazo.Models.Package;
import pl.sysazo.Models.Pos;
import pl.sysazo.Models.Service;
import stub.server.StubServer;

/** The Offer tab, the More tab's package, new-object and "More OK" screens, and the suggestion provider. */
@RunWith(RobolectricTestRunner.class)
public class OfferTest {

    /**
     * The activated member used by most tests here.
     */
    private static final String JAN = "+48600100200";

    @Test
    public void myPackagesShowTheUsageOfTheChosenPerson() throws Exception { // J14
        MainBNActivity main = mainOn(JAN, R.id.navigation_more);
        // The row first starts a person picker. Feeding the picker's result to the main screen
        // makes it start the usage screen for the chosen person.
        main.findViewById(R.id.rMyPackages).performClick();
        Intent pick = AppRun.nextStarted(2000);
        PersonEntryActivity persons = AppRun.launch(pick);
        RecyclerView list = persons.findViewById(R.id.recycler_view);
        list.findViewHolderForAdapterPosition(1).itemView.performClick(); // Zofia Kowalska
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(persons).getResultIntent());

        Activity usage = AppRun.launch(AppRun.nextStarted(2000));
        AppRun.settle(1500);
        List<String> texts = AppRun.texts(usage);
        // The usage screen shows the chosen person's package name, a value and its validity date,
        // all read from the settled screen.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("JUNIOR", "8", "Ważny do: 31-12-2026")));
    }

    @Test
    public void aServiceOfTheOfferListsTheMerchantsOfMyPackageThenOfAllPageByPage() throws Exception { // J15
        MainBNActivity main = mainOn(JAN, R.id.navigation_oferta);
        View uslugi = fragment(main, UslugiFragment.class).getView();
        // The services page lists Siłownia with its object count of 5.
        assertTrue(AppRun.texts(uslugi).containsAll(Arrays.asList("Siłownia", "Liczba obiektów : 5")));
        chooseProfile(1);                     // Zofia's JUNIOR

        RecyclerView grid = uslugi.findViewById(R.id.recycler_view);
        AppRun.tap(grid, grid.findViewHolderForAdapterPosition(2).itemView); // Fitness
        Intent next = AppRun.nextStarted(2000);
        assertEquals(ServicePOSListsActivity.class.getName(), next.getComponent().getClassName());
        ServicePOSListsActivity merchants = AppRun.launch(next);
        ListView list = merchants.findViewById(R.id.list_view);
        // The switch starts on, which limits the list to merchants of the chosen package: one
        // here. Turned off, it pages through all three.
        assertEquals(Arrays.asList("Studio Ruchu Mokotów"), scrollToEnd(list));
        ((Switch) merchants.findViewById(R.id.switch2)).setChecked(false);   // "Wszystkie pakiety"
        assertEquals(Arrays.asList("Fit Point Centrum", "Studio Ruchu Mokotów", "Poznań Fitness Club"), scrollToEnd(list));
    }

    @Test
    public void aFavouriteSetAfterReturningToTheServiceListShowsOnAPullFromPageOne() throws Exception { // J15
        AppRun.server();
        // Built directly with the city-located Fitness service; AppRun.server() is called first so
        // the list requests are answered.
        ActivityController<ServicePOSListsActivity> screen = Robolectric.buildActivity(ServicePOSListsActivity.class, fitness("0")).setup();
        ListView list = screen.get().findViewById(R.id.list_view);
        List<String> all = Arrays.asList("Fit Point Centrum", "Studio Ruchu Mokotów", "Poznań Fitness Club");
        assertEquals(all, scrollToEnd(list));
        // Pausing and resuming stands for visiting another screen and coming back, before the
        // favourite is set.
        screen.pause().resume();                                      // another screen, and back
        // Marks merchant "101" as a favourite, and the settle lets that request finish.
        screen.get().setFavorite(screen.get(), "101", true);
        AppRun.settle(1000);

        // The pull reloads from page one. The reloaded list holds the same three names, and the
        // first row now reports is_favourite as true.
        pull(screen.get().findViewById(R.id.swiperefresh));
        assertEquals(all, scrollToEnd(list));
        assertTrue(((Pos) list.getItemAtPosition(0)).getIs_favourite());
    }

    @Test
    public void aTapOnTheServiceListsLoadingRowOpensNothing() throws Exception { // J15
        StubServer server = AppRun.server();
        // Holding the server's monitor blocks its answers. server.wait releases the monitor for up
        // to 200 ms, so pages arrive only during those waits, and page 3 cannot arrive while the
        // test checks the loading row.
        synchronized (server) {                                       // the server answers only while this waits
            ServicePOSListsActivity screen = Robolectric.buildActivity(ServicePOSListsActivity.class, fitness("0")).setup().get();
            ListView list = screen.findViewById(R.id.list_view);
            // Waits up to 50 times 200 ms until four rows exist: three merchants and the loading
            // row.
            for (int i = 0; i < 50 && list.getCount() < 4; i++) {     // pages 1 and 2: three merchants, the loading row
                server.wait(200);
                AppRun.settle(100);
            }
            list.scrollListBy(1000);                                  // the end of the list: page 3 is loading
            AppRun.settle(500);
            // Position 3 is the loading row, the last one visible after the scroll.
            assertEquals(3, list.getLastVisiblePosition());
            AppRun.tap(list, list.getChildAt(list.getChildCount() - 1));
            AppRun.settle(300);
            // Tapping the loading row must start no activity, so no started activity is queued.
            assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
    }

    @Test
    public void aLocatedServiceListsTheNearestMerchantsOnceALocationComes() throws Exception { // J15
        AppRun.server();
        // Granted up front so that the screen, started with gps "1", can listen for locations.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ServicePOSListsActivity screen = Robolectric.buildActivity(ServicePOSListsActivity.class, fitness("1")).setup().get();
        AppRun.settle(1500);                                          // no location known yet
        Location poznan = new Location(LocationManager.GPS_PROVIDER);
        poznan.setLatitude(52.4064);
        poznan.setLongitude(16.9252);
        // simulateLocation delivers the fix to the screen's listeners. The list then orders
        // merchants by distance, so the Poznań club comes first.
        shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(poznan);
        assertEquals(Arrays.asList("Poznań Fitness Club", "Fit Point Centrum", "Studio Ruchu Mokotów"),
                scrollToEnd(screen.findViewById(R.id.list_view)));
    }

    @Test
    public void thePackagesCatalogueMarksTheMembersOwnPackage() throws Exception { // J16
        // The member's own package, as the map and ChoiceProfileActivity store it.
        RuntimeEnvironment.getApplication().getSharedPreferences("ForFilter", 0).edit().putString("mPackage", "2").commit();
        // Reads the rows actually laid out, so only the shown packages count.
        View packages = fragment(mainOn(JAN, R.id.navigation_oferta), PackagesFragment.class).getView();
        RecyclerView list = packages.findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList("STANDARD", "GOLD"), rowNames(list));
        View gold = list.findViewHolderForAdapterPosition(1).itemView;
        // GOLD is marked as the member's package because the stored mPackage is "2". STANDARD is
        // not marked.
        assertEquals(View.VISIBLE, gold.findViewById(R.id.iv_pakiet_selected).getVisibility());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_pakiet_selected).getVisibility());

        // This link switches the list to the other level of packages, here only JUNIOR.
        packages.findViewById(R.id.tvpakiety_pozostale).performClick();
        AppRun.settle(300);
        assertEquals(Arrays.asList("JUNIOR"), rowNames(list));
    }

    @Test
    public void thePackagesScreenShowsTheOtherLevelOnEachOfItsLinks() throws Exception {
        AppRun.activate(JAN);
        PackagesActivity screen = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), PackagesActivity.class));
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Waits up to 5000 ms for the first rows before reading them.
        MerchantTest.until(() -> list.getChildCount() > 0, 5000);
        assertEquals(Arrays.asList("STANDARD", "GOLD"), rowNames(list));
        screen.findViewById(R.id.tvpakiety_pozostale).performClick();
        AppRun.settle(300);
        assertEquals(Arrays.asList("JUNIOR"), rowNames(list));
        // The return link brings back the first level's two packages.
        screen.findViewById(R.id.tvpakiety_powrot).performClick();
        AppRun.settle(300);
        assertEquals(Arrays.asList("STANDARD", "GOLD"), rowNames(list));
    }

    @Test
    public void theOfferTabBringsItsOwnPagesOnEachVisit() throws Exception { // J15, J16
        MainBNActivity main = mainOn(JAN, R.id.navigation_oferta);
        BottomNavigationView nav = main.findViewById(R.id.navigation);
        // Leaves the Offer tab for More, then comes back, so the Offer pages are built a second
        // time.
        nav.setSelectedItemId(R.id.navigation_more);
        AppRun.settle(500);
        nav.setSelectedItemId(R.id.navigation_oferta);
        AppRun.settle(2000);
        List<Class<?>> shown = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            shown.add(f.getClass());
        // Exactly one top-level fragment remains, so no page of the first visit is left stacked.
        // The services page shows its data again.
        assertEquals(Arrays.asList(OfferFragment.class), shown);
        assertTrue(AppRun.texts(fragment(main, UslugiFragment.class).getView()).contains("Siłownia"));
    }

    @Test
    public void newObjectsListTheNewMerchantsOfMyPackageOrOfAll() throws Exception { // J17
        // A STANDARD member, unlike JAN's account.
        MainBNActivity main = mainOn("+48600100300", R.id.navigation_more);   // Anna, STANDARD
        chooseProfile(0);
        main.findViewById(R.id.rNewObjects).performClick();
        Intent next = AppRun.nextStarted(2000);
        assertEquals(MoreNewObjectsActivity.class.getName(), next.getComponent().getClassName());
        Activity screen = AppRun.launch(next);
        ListView list = screen.findViewById(R.id.list_view);
        // With the switch on, no new merchant takes STANDARD, so the list is empty. With it off,
        // both new merchants appear.
        assertEquals(Arrays.asList(), scrollToEnd(list));   // no new merchant takes STANDARD
        ((Switch) screen.findViewById(R.id.switch2)).setChecked(false);
        assertEquals(Arrays.asList("Aquapark Wola", "Basen Nowa Huta"), scrollToEnd(list));
    }

    @Test
    public void moreOkIsShownByTheServerFlagAndPagesToTheEndAfterEveryReload() throws Exception { // J18
        MainBNActivity main = mainOn(JAN, R.id.navigation_more);
        // This row is shown only when the server's flag allows it.
        assertTrue(main.findViewById(R.id.constrMoreOK).isShown());
        main.findViewById(R.id.rMoreOK).performClick();
        Intent next = AppRun.nextStarted(2000);
        assertEquals(MoreMoreOkActivity.class.getName(), next.getComponent().getClassName());
        Activity screen = AppRun.launch(next);
        ListView list = screen.findViewById(R.id.list_view);
        List<String> all = Arrays.asList("Studio Ruchu Mokotów", "Basen Nowa Huta", "Poznań Fitness Club");
        assertEquals(all, scrollToEnd(list));
        // Counts requests so far. Scrolling past the end may ask for at most one more page, which
        // comes back empty, and then paging stops.
        int asked = AppRun.server().asked("merchants/more-ok");
        list.scrollListBy(1000);                                  // past the end: one empty page, then no more
        AppRun.settle(2000);
        assertTrue(AppRun.server().asked("merchants/more-ok") <= asked + 1);

        list.performItemClick(list.getChildAt(0), 0, 0);          // a merchant, and back
        Intent merchant = AppRun.nextStarted(2000);
        // A return from a merchant reloads the list, and it must page to the end again. Choosing
        // "all cities" with sId "0" must do the same.
        shadowOf(screen).receiveResult(merchant, Activity.RESULT_OK, new Intent());
        assertEquals(all, scrollToEnd(list));
        screen.findViewById(R.id.select_city).performClick();     // "Wszystkie miasta" again
        Intent city = AppRun.nextStarted(2000);
        shadowOf(screen).receiveResult(city, Activity.RESULT_OK, new Intent().putExtra("sId", "0").putExtra("sName", "Wszystkie miasta"));
        assertEquals(all, scrollToEnd(list));
    }

    @Test
    public void suggestionsGiveEachMatchingCityOnceAndANumberGivesThatCity() { // J26
        // Queries the suggestion path with "po" and a limit of 10. Column 1 holds the city name,
        // and each matching city appears once.
        Cursor found = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://pl.sysazo.pos/suggestions/search_suggest_query/po?limit=10"), null, null, null, null);
        List<String> cities = new ArrayList<>();
        while (found.moveToNext())
            cities.add(found.getString(1));
        assertEquals(Arrays.asList("Poznań", "Opole"), cities);

        // A numeric last segment selects one city by its id: 4 gives Katowice.
        Cursor one = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://pl.sysazo.pos/4"), null, null, null, null);
        assertTrue(one.moveToFirst());
        assertEquals("Katowice", one.getString(1));
    }

    @Test
    public void aReboundUsageCardShowsOnlyItsOwnDetailsAndSelectionsFollowTheirPackages() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Gson gson = new Gson();
        MyPackagesUsageAdapter usage = new MyPackagesUsageAdapter(List.of(
                gson.fromJson("{package_name:'STANDARD',details:[{package_label:'Wejścia',package_value:'8'},{package_label:'Basen',package_value:'2'}]}", MyPackageUsege.class),
                gson.fromJson("{package_name:'JUNIOR',details:[{package_label:'Wejścia',package_value:'4'}]}", MyPackageUsege.class)),
                activity, R.layout.card_my_package_usage);
        MyPackagesUsageAdapter.ListItemViewHolder card = usage.createViewHolder(new FrameLayout(activity), 0);
        // One card is bound to STANDARD with two details, then rebound to JUNIOR with one. A
        // single detail row left means the rebind clears the old rows.
        usage.bindViewHolder(card, 0);
        usage.bindViewHolder(card, 1);
        assertEquals(1, ((ViewGroup) card.itemView.findViewById(R.id.tlDetails)).getChildCount());

        PackagesAdapter packages = new PackagesAdapter(new ArrayList<>(List.of(new Package("1", "STANDARD", "", ""),
                new Package("2", "GOLD", "", ""))), activity, R.layout.card_package, "1");
        // GOLD is selected at index 1. Inserting at 0 shifts it to 2, and the two removals at 0
        // drop JUNIOR and STANDARD, so GOLD ends at 0.
        packages.toggleSelection(1);               // GOLD
        packages.addData(new Package("3", "JUNIOR", "", ""), 0);
        assertEquals(List.of(2), packages.getSelectedItems());
        packages.removeData(0);
        packages.removeData(0);
        assertEquals(List.of(0), packages.getSelectedItems());
    }

    /**
     * A member's activated app, from the launcher to the main screen, on one bottom tab. The main
     * screen opens on the More tab, as the app reopens it after activation, so the map's own
     * requests and screens stay out of these jobs.
     */
    private static MainBNActivity mainOn(String phone, int tab) throws Exception {
        MainBNActivity main = AppRun.mainOnMore(phone);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(tab);
        // Gives the chosen tab's requests time to answer before the tab is inspected.
        AppRun.settle(2000);
        return main;
    }

    /** The package chosen in the profile picker, as the map's package button opens it. */
    private static void chooseProfile(int row) throws Exception {
        // The picker is built on its own and the given row is tapped. The main screen takes no
        // part in the choice.
        ChoiceProfileActivity choice = Robolectric.buildActivity(ChoiceProfileActivity.class).setup().get();
        MerchantTest.tapRow(choice.findViewById(R.id.recycler_view), row);
    }

    /**
     * Searches only one level down: pages inside each top-level fragment's child manager.
     * Top-level fragments themselves never match, and nothing found throws an AssertionError.
     */
    private static Fragment fragment(MainBNActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            for (Fragment page : f.getChildFragmentManager().getFragments())
                if (type.isInstance(page))
                    return page;
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** The offer's Fitness service, located by the device ("1") or by a city ("0"). */
    private static Intent fitness(String gps) {
        // Service id "3" is the Fitness service. The extra "mService" carries it, together with
        // the gps flag, to the list screen.
        Service service = new Service("3", "Fitness");
        service.setGpsenabled(gps);
        return new Intent(RuntimeEnvironment.getApplication(), ServicePOSListsActivity.class).putExtra("mService", service);
    }

    /** A pull on the list, as SwipeRefreshLayout reports it to its listener once its spinner settles. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // SwipeRefreshLayout has no public method that fires its listener, so the private field is
        // read and onRefresh is called directly, without the spinner animation.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Scrolls a merchant list to its end until no more rows come, and gives the merchants' names. */
    private static List<String> scrollToEnd(ListView list) throws InterruptedException {
        // Each round reads the count, selects the last row so the list asks for its next page,
        // then waits. Rounds repeat until a wait adds no rows. For example, 4 rows (three
        // merchants and a loading row) grow to some larger count, and the next round sees no
        // change and stops.
        AppRun.settle(1000);
        int rows;
        do {
            rows = list.getCount();
            list.setSelection(rows - 1);
            AppRun.settle(1000);
        } while (rows != list.getCount());
        // Only Pos items are collected, so loading rows and any other non-Pos rows are skipped.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i) instanceof Pos)
                names.add(((Pos) list.getItemAtPosition(i)).getName());
        return names;
    }

    private static List<String> rowNames(RecyclerView list) {
        // Reads only attached child views, so rows not laid out are not counted.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_pakiet_name)).getText().toString());
        return names;
    }
}
