/*
 * Tests the app's search paths under Robolectric against the test server: the map tab with its
 * pins, the search-in-this-area button and new-object cards, and the list tab ordered by location.
 * It also covers the text search screen with its delayed city query, and the filter screen whose
 * result reloads the list and the map. Helpers read what a user would see: merchant ids from the
 * map's GeoJSON source, list rows as section titles and names, and card names. Delayed-query
 * checks move the main looper's clock directly; other waits go through AppRun.settle. The row
 * adapters and the session token are also checked directly.
 */
package pl.sysazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import pl.sysazo.Activitis.ChoiceProfileActivity;
import pl.sysazo.Activitis.FilterActivity;
import pl.sysazo.Activitis.MainBNActivity;
import pl.sysazo.Activitis.MerchantActivity;
import pl.sysazo.Activitis.SearchPOSListsActivity;
import pl.sysazo.Activitis.ServiceListsActivity;
import pl.sysazo.Adapters.PosListAdapter;
import pl.sysazo.Adapters.PosMapListAdapter;
import pl.sysazo.Adapters.PosSearchListAdapter;
import pl.sysazo.Controls.MyToggleButton;
import pl.sysazo.Fragments.PosHistoryFragment;
import pl.sysazo.Models.GoogleSessionTokenModel;
import pl.sysazo.Models.Pos;
import pl.sysazo.Models.SectionOrRowModel;

/** J5 map, J6 list by location, J7 search by text, J8 filter. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so the server is up before any screen loads and fine location is
        // held, letting the main screen register for location updates.
        AppRun.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void mapShowsTheMerchantsOfASearchAndATapOpensOne() throws Exception {
        MainBNActivity main = Robolectric.buildActivity(MainBNActivity.class).setup().get();
        // map() gets the MapboxMap through the MapView's async callback.
        MapboxMap map = map(main);
        searchInThisArea(main, map);

        // The search in the area returns eight merchants, with ids in the order their features are
        // held in the map source.
        assertEquals(Arrays.asList("101", "102", "103", "104", "105", "106", "107", "108"), pins(map));

        // Intents started earlier are thrown away, so nextStarted below returns the one the sheet
        // click starts.
        drainStarted();
        // A click at this coordinate hits the pin of merchant 106, so the sheet under the map
        // lists that one merchant.
        map.performClick(new LatLng(52.4010, 16.9270));
        ListView sheet = main.findViewById(R.id.list_view_pos);
        assertEquals(1, sheet.getAdapter().getCount());
        assertEquals("Poznań Fitness Club", ((Pos) sheet.getAdapter().getItem(0)).getName());
        // performItemClick needs a row view, built here from the adapter, along with position 0
        // and id 0.
        sheet.performItemClick(sheet.getAdapter().getView(0, null, sheet), 0, 0);
        Intent next = AppRun.nextStarted(1000);
        assertEquals(MerchantActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("106", next.getStringExtra("merchantsId"));
    }

    @Test
    public void aRotationEndsTheMapViewOfTheKeptMap() throws Exception { // J5
        ActivityController<MainBNActivity> main = Robolectric.buildActivity(MainBNActivity.class).setup();
        AppRun.settle(500);
        MapView before = main.get().findViewById(R.id.mapView);
        // recreate destroys the activity and builds a new one, so the MapView read before it
        // belongs to the destroyed instance.
        main.recreate();
        AppRun.settle(500);
        // A one-element array lets the lambda record the callback.
        boolean[] ready = {false};
        before.getMapAsync(m -> ready[0] = true);     // a destroyed MapView calls back no more
        AppRun.settle(200);
        assertFalse(ready[0]);
    }

    @Test
    public void closingANewObjectCardConfirmsItWithTheServer() throws Exception {
        MainBNActivity main = Robolectric.buildActivity(MainBNActivity.class).setup().get();
        MapboxMap map = map(main);
        searchInThisArea(main, map);
        // The search brings two new-object cards; closing the first must reach the server, not
        // only hide the card.
        assertEquals(Arrays.asList("Aquapark Wola", "Basen Nowa Huta"), newObjectCards(main));

        ViewGroup cards = main.findViewById(R.id.contenerCardNewObjekt);
        cards.getChildAt(0).findViewById(R.id.btn_new_object_close).performClick();
        AppRun.settle(1000);
        // A fresh search reloads the cards, so the first card staying away shows the server stored
        // the close.
        searchInThisArea(main, map);
        assertEquals(Arrays.asList("Basen Nowa Huta"), newObjectCards(main));
    }

    @Test
    public void myLocationListsTheMerchantsAroundItNearestFirst() throws Exception {
        // listScreen puts the Search tab in list mode before the location arrives.
        MainBNActivity main = listScreen();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.2320);
        here.setLongitude(20.9750);
        // The shadow location manager delivers this fix to registered listeners; the settle lets
        // it land before the button asks for the current location.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        AppRun.settle(200);
        main.findViewById(R.id.fabCurrentLocation).performClick();
        AppRun.settle(1500);
        // Rows come as a new-objects section followed by a search-results section, nearest first,
        // so a merchant may appear in both.
        assertEquals(Arrays.asList("Nowe obiekty", "Aquapark Wola", "Wyszukiwane", "Aquapark Wola", "Fit Point Centrum"), listRows(main));
    }

    @Test
    public void theMainScreenFollowsTheLocationOnlyWhileItIsShown() throws Exception {
        ActivityController<MainBNActivity> main = Robolectric.buildActivity(MainBNActivity.class).setup();
        AppRun.settle(300);
        ShadowLocationManager locations = shadowOf((LocationManager) main.get().getSystemService(Context.LOCATION_SERVICE));
        // Counts GPS listeners while the screen is shown; stopping must remove exactly one, and
        // resuming must bring the count back.
        int shown = locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size();
        assertTrue(shown > 0);
        main.pause().stop();
        assertEquals(shown - 1, locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        main.start().resume();
        AppRun.settle(300);
        assertEquals(shown, locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void searchFieldAsksOnceAfterThePauseAndShowsCitiesAndMerchants() throws Exception {
        SearchPOSListsActivity search = Robolectric.buildActivity(SearchPOSListsActivity.class).setup().get();
        search.findViewById(R.id.search_box_collapsed_hint).performClick();
        AppRun.settle(200);
        EditText field = search.findViewById(R.id.search_expanded_edit_text);
        // Baseline of the server's recorded city searches, so only searches made by this test are
        // compared below.
        int before = AppRun.server().citySearches().size();

        // With two letters and 1600 ms of quiet, no city search goes out.
        field.setText("Kr");
        pause(1600);
        AppRun.settle(500);
        assertEquals(before, AppRun.server().citySearches().size());

        field.setText("Kra");
        // Typing again after 1000 ms restarts the wait, so only the last text, Krak, is sent.
        pause(1000);
        field.setText("Krak");
        pause(1600);
        AppRun.settle(1000);
        assertEquals(Arrays.asList("Krak"), AppRun.server().citySearches().subList(before, AppRun.server().citySearches().size()));
        List<String> texts = AppRun.texts(search);
        assertTrue(texts.containsAll(Arrays.asList("Miasta", "Kraków", "Obiekty", "Kraków Gym")));
        assertTrue(texts.stream().anyMatch(text -> text.startsWith("Basen Nowa Huta")));
        // The search matches text, so a merchant that does not match the typed text must be
        // absent.
        assertFalse(texts.contains("Fit Point Centrum"));
    }

    @Test
    public void theSearchScreenComesBackAfterARotation() throws Exception {
        ActivityController<SearchPOSListsActivity> screen = Robolectric.buildActivity(SearchPOSListsActivity.class).setup();
        AppRun.settle(500);
        SearchPOSListsActivity again = screen.recreate().get();
        AppRun.settle(500);
        // The rebuilt instance must again show the history fragment, and its magnifying glass must
        // close the screen.
        assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof PosHistoryFragment);
        again.findViewById(R.id.search_magnifying_glass).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void filterCountsMatchesAndTheListReloadsAfterIt() throws Exception {
        MainBNActivity main = listScreen();
        // Intents started during setup are thrown away, so the next started intent is the filter.
        drainStarted();
        main.findViewById(R.id.btnFilter).performClick();
        Intent opened = AppRun.nextStarted(1000);
        assertEquals(FilterActivity.class.getName(), opened.getComponent().getClassName());

        // The filter is built from the very intent the main screen started, so it gets the same
        // extras.
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, opened).setup().get();
        AppRun.settle(1000);
        TextView apply = filter.findViewById(R.id.btnApply);
        // With no toggle changed the button counts all eight merchants; choosing the second option
        // of the Objects group lowers it to two.
        assertEquals("Pokaż obiekty (8)", apply.getText().toString());
        ViewGroup onlyNew = filter.findViewById(R.id.Objects);
        onlyNew.getChildAt(1).performClick();
        AppRun.settle(1000);
        assertEquals("Pokaż obiekty (2)", apply.getText().toString());

        apply.performClick();
        assertTrue(filter.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        assertNotNull(shadowOf(filter).getResultIntent());
        // Applying saves the Objects choice as "1" in the ForFilter preferences, which the list
        // and map read on reload.
        assertEquals("1", main.getSharedPreferences("ForFilter", Context.MODE_PRIVATE).getString("mObjects", ""));

        // Robolectric does not hand results back by itself; receiveResult delivers the filter's
        // result intent to the main screen as if it had returned.
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        AppRun.settle(1500);
        // With only new objects kept, each section lists the same two merchants.
        assertEquals(Arrays.asList("Nowe obiekty", "Aquapark Wola", "Basen Nowa Huta", "Wyszukiwane", "Aquapark Wola", "Basen Nowa Huta"), listRows(main));
    }

    @Test
    public void filterCountsOnlyMyPackageAsTheListThenShowsIt() throws Exception {
        // Activates a STANDARD member, then the first profile row is tapped so a package is in
        // force for the My packages filter.
        AppRun.activate("+48600100300");      // Anna, STANDARD
        ChoiceProfileActivity choice = Robolectric.buildActivity(ChoiceProfileActivity.class).setup().get();
        MerchantTest.tapRow(choice.findViewById(R.id.recycler_view), 0);
        MainBNActivity main = listScreen();
        drainStarted();
        main.findViewById(R.id.btnFilter).performClick();
        Intent opened = AppRun.nextStarted(1000);
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, opened).setup().get();
        ((ViewGroup) filter.findViewById(R.id.MyPackages)).getChildAt(1).performClick();
        AppRun.settle(1000);
        TextView apply = filter.findViewById(R.id.btnApply);
        // Five merchants fall under the member's package, and the reloaded list shows exactly
        // those five under the search section, with no new-objects section.
        assertEquals("Pokaż obiekty (5)", apply.getText().toString());

        apply.performClick();
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        AppRun.settle(1500);
        assertEquals(Arrays.asList("Wyszukiwane", "Fit Point Centrum", "Studio Ruchu Mokotów", "Kraków Gym", "Poznań Fitness Club", "Klub Sportowy Ursynów"), listRows(main));
    }

    @Test
    public void typingInTheServiceKindsAfterTheirLoadFailedFiltersNothing() throws Exception {
        String api = System.getProperty("sysazo.api");
        // Port 1 on loopback accepts no connection, so the load of service kinds fails; the
        // finally puts the previous address back even if the test fails.
        System.setProperty("sysazo.api", "http://127.0.0.1:1");       // no server answers
        try {
            ServiceListsActivity kinds = Robolectric.buildActivity(ServiceListsActivity.class).setup().get();
            AppRun.settle(1000);
            ((SearchView) kinds.findViewById(R.id.mSearch)).setQuery("Bas", false);
            assertFalse(kinds.isFinishing());
        } finally {
            System.setProperty("sysazo.api", api);
        }
    }

    @Test
    public void mapShowsOnlyTheFilteredMerchantsAfterTheFilter() throws Exception {
        MainBNActivity main = Robolectric.buildActivity(MainBNActivity.class).setup().get();
        MapboxMap map = map(main);
        drainStarted();
        main.findViewById(R.id.btnFilter).performClick();
        Intent opened = AppRun.nextStarted(1000);
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, opened).setup().get();
        ((ViewGroup) filter.findViewById(R.id.Objects)).getChildAt(1).performClick();
        filter.findViewById(R.id.btnApply).performClick();

        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        AppRun.settle(1500);
        // Limited to new objects, the map keeps just the pins of merchants 102 and 105.
        assertEquals(Arrays.asList("102", "105"), pins(map));
    }

    /** The session token the searches send serves until a minute before its expiry, and not after it. */
    @Test
    public void sessionTokenServesUntilItsExpiry() throws Exception {
        GoogleSessionTokenModel token = new GoogleSessionTokenModel("t1");
        // The expiry field is set through reflection so the test need not wait for real time to
        // pass.
        Field expiry = GoogleSessionTokenModel.class.getDeclaredField("expiredDateTime");
        expiry.setAccessible(true);
        long now = System.currentTimeMillis();
        // now plus 7,230,000 ms (two hours and thirty seconds) is still ahead, so GetToken returns
        // t1.
        expiry.set(token, new Date(now + 2 * 3600_000L + 30_000));
        assertEquals("t1", token.GetToken());
        // now minus 5,400,000 ms (ninety minutes) is past, so GetToken returns an empty string
        // instead of the token.
        expiry.set(token, new Date(now - 90 * 60_000L));
        assertEquals("", token.GetToken());
    }

    @Test
    public void filterOpensWithTheSavedTogglesAfterARotationAndShowsEachRowOnce() throws Exception { // J8
        ActivityController<FilterActivity> rotated = Robolectric.buildActivity(FilterActivity.class).setup();
        // The choice is made on the recreated instance; applying it saves the toggle, which a
        // fresh filter must then show.
        rotated.recreate();
        ((ViewGroup) rotated.get().findViewById(R.id.Objects)).getChildAt(1).performClick();
        rotated.get().findViewById(R.id.btnApply).performClick();

        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
        AppRun.settle(500);
        assertEquals("1", ((MyToggleButton) filter.findViewById(R.id.Objects)).getValue());
        assertEquals(1, ((ViewGroup) filter.findViewById(R.id.City)).getChildCount());   // one row, not one per choice
    }

    @Test
    public void leavingTheHistoryWhileItsFavouritesLoadKeepsTheSearchScreen() throws Exception { // J7
        AppRun.activate("+48600100200");
        SearchPOSListsActivity search = Robolectric.buildActivity(SearchPOSListsActivity.class).setup().get();
        AppRun.settle(1000);
        ((PosHistoryFragment) search.getSupportFragmentManager().findFragmentById(R.id.frame_layout)).getFavorite();
        search.findViewById(R.id.search_box_collapsed_hint).performClick();
        // executePendingTransactions carries out the replacement at once rather than on a later
        // looper pass.
        search.getSupportFragmentManager().executePendingTransactions();
        AppRun.settle(1000);
        assertFalse(search.isFinishing());
    }

    @Test
    public void searchListRowsShowAndToggleTheirHeartAndAReloadKeepsNoOldHeader() throws Exception {
        SearchPOSListsActivity search = Robolectric.buildActivity(SearchPOSListsActivity.class).setup().get();
        ListView list = search.findViewById(R.id.list_view);
        PosListAdapter adapter = (PosListAdapter) list.getAdapter();
        // Items are added, then cleared, a header is added, and they are cleared again; afterwards
        // position 1 must be a row, not the old header.
        adapter.clearItems();
        adapter.addItem(new Pos("101", "Fit Point Centrum", "", 0, 0));
        adapter.addSectionHeaderItem(new Pos("-1", "Ulubione", "", -1, -1));
        adapter.clearItems();
        adapter.addItem(new Pos("-1", "Brak ulubionych", "", 0, 0));
        adapter.addItem(new Pos("102", "Aquapark Wola", "", 0, 0));

        assertNotNull(adapter.getView(1, null, list).findViewById(R.id.selected));   // a row, not the old header
        // The view of row 0, an item with id -1, is passed in as the recycled view for position 1,
        // so the heart must be shown again for a real merchant.
        View row = adapter.getView(1, adapter.getView(0, null, list), list);   // recycled from the row without a heart
        View heart = row.findViewById(R.id.selected);
        assertEquals(View.VISIBLE, heart.getVisibility());
        heart.performClick();
        // Clicking the heart sets the favourite flag on the adapter's item.
        assertTrue(((Pos) adapter.getItem(1)).getIs_favourite());
    }

    @Test
    public void mapSheetShowsTheLocationRowAndAfterAReloadNoOldHeaderAndSearchResultsAnEmptySection() throws Exception {
        // A bare Activity serves as context, so the adapters are tested without any app screen.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView parent = new ListView(activity);
        PosMapListAdapter sheet = new PosMapListAdapter(activity, new ArrayList<>());
        sheet.addItem(new Pos("101", "Fit Point Centrum", "", 0, 0));
        sheet.addSectionHeaderItem(new Pos("-1", "Obiekty", "", -1, -1));
        sheet.clearItems();
        sheet.addItem(new Pos("0", "Twoja lokalizacja", "", 0, 0));
        sheet.addItem(new Pos("106", "Poznań Fitness Club", "", 0, 0));
        assertEquals("Twoja lokalizacja", ((TextView) sheet.getView(0, null, parent).findViewById(R.id.tvposname)).getText().toString());
        assertNotNull(sheet.getView(1, null, parent).findViewById(R.id.tvposadres));

        // An empty section made by createEmptySection must bind its title straight into the item
        // view, which is a TextView.
        PosSearchListAdapter results = new PosSearchListAdapter(activity, new ArrayList<>(List.of(SectionOrRowModel.createEmptySection("Brak obiektów")))) {};
        RecyclerView.ViewHolder empty = results.createViewHolder(parent, results.getItemViewType(0));
        results.bindViewHolder(empty, 0);
        assertEquals("Brak obiektów", ((TextView) empty.itemView).getText().toString());
    }

    /** MainBNActivity on its Search tab showing the list (the choice kept in appConfig ShowMap). */
    private static MainBNActivity listScreen() throws Exception {
        // commit writes the setting at once, so the main screen reads list mode when it is built
        // just after.
        RuntimeEnvironment.getApplication().getSharedPreferences("appConfig", Context.MODE_PRIVATE).edit().putBoolean("ShowMap", false).commit();
        MainBNActivity main = Robolectric.buildActivity(MainBNActivity.class).setup().get();
        AppRun.settle(500);
        return main;
    }

    /** The list screen's rows as the user reads them: section titles and merchant names. */
    private static List<String> listRows(MainBNActivity main) {
        // Each adapter item is either a row holding a Pos or a section holding a title; isRow
        // chooses which one is read.
        PosSearchListAdapter adapter = (PosSearchListAdapter) ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++)
            rows.add(adapter.getItem(i).isRow() ? ((Pos) adapter.getItem(i).getRow()).getName() : adapter.getItem(i).getSection());
        return rows;
    }

    private static MapboxMap map(MainBNActivity main) throws Exception {
        MapboxMap[] map = new MapboxMap[1];
        ((MapView) main.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        AppRun.settle(500);
        return map[0];
    }

    /** The merchant ids in the map's GeoJSON source. */
    private static List<String> pins(MapboxMap map) {
        List<String> ids = new ArrayList<>();
        // The source id "earthquakes" is used as it stands; each feature carries the merchant id
        // as its id property.
        for (Feature feature : ((GeoJsonSource) map.getStyle().getSource("earthquakes")).querySourceFeatures(null))
            ids.add(feature.getStringProperty("id"));
        return ids;
    }

    /** A user's pan, then the "search in this area" button it brings up. */
    private static void searchInThisArea(MainBNActivity main, MapboxMap map) throws Exception {
        // Moving the map by one pixel counts as a pan and makes the search button visible.
        map.scrollBy(1, 0);
        View button = main.findViewById(R.id.button_search_in_this_range);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        AppRun.settle(1500);
    }

    private static List<String> newObjectCards(MainBNActivity main) {
        // Each card under contenerCardNewObjekt contributes the text of its txt_new_object_name
        // view, in child order.
        ViewGroup cards = main.findViewById(R.id.contenerCardNewObjekt);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < cards.getChildCount(); i++)
            names.add(((TextView) cards.getChildAt(i).findViewById(R.id.txt_new_object_name)).getText().toString());
        return names;
    }

    /** Time passing on the main looper's clock without the user doing anything. */
    private static void pause(long ms) {
        // idleFor moves the main looper's clock on by the given time and runs the tasks that fall
        // due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void drainStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }
}
