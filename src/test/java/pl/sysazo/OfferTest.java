package pl.sysazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.sysazo.Activitis.MainBNActivity;
import pl.sysazo.Activitis.MoreMoreOkActivity;
import pl.sysazo.Activitis.MoreNewObjectsActivity;
import pl.sysazo.Activitis.PersonEntryActivity;
import pl.sysazo.Activitis.ServicePOSListsActivity;
import pl.sysazo.Activitis.SplashScreen;
import pl.sysazo.Fragments.PackagesFragment;
import pl.sysazo.Fragments.UslugiFragment;
import pl.sysazo.Models.Pos;

/** The Offer tab, the More tab's package, new-object and "More OK" screens, and the suggestion provider. */
@RunWith(RobolectricTestRunner.class)
public class OfferTest {

    private static final String JAN = "+48600100200";

    @Test
    public void myPackagesShowTheUsageOfTheChosenPerson() throws Exception { // J14
        MainBNActivity main = mainOn(R.id.navigation_more);
        main.findViewById(R.id.rMyPackages).performClick();
        Intent pick = AppRun.nextStarted(2000);
        PersonEntryActivity persons = AppRun.launch(pick);
        RecyclerView list = persons.findViewById(R.id.recycler_view);
        list.findViewHolderForAdapterPosition(1).itemView.performClick(); // Zofia Kowalska
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(persons).getResultIntent());

        Activity usage = AppRun.launch(AppRun.nextStarted(2000));
        AppRun.settle(1500);
        List<String> texts = AppRun.texts(usage);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("JUNIOR", "8", "Ważny do: 31-12-2026")));
    }

    @Test
    public void aServiceOfTheOfferListsAllItsMerchantsPageByPage() throws Exception { // J15
        MainBNActivity main = mainOn(R.id.navigation_oferta);
        View uslugi = fragment(main, UslugiFragment.class).getView();
        assertTrue(AppRun.texts(uslugi).containsAll(Arrays.asList("Siłownia", "Liczba obiektów : 5")));

        RecyclerView grid = uslugi.findViewById(R.id.recycler_view);
        AppRun.tap(grid, grid.findViewHolderForAdapterPosition(0).itemView); // Siłownia
        Intent next = AppRun.nextStarted(2000);
        assertEquals(ServicePOSListsActivity.class.getName(), next.getComponent().getClassName());
        ServicePOSListsActivity merchants = AppRun.launch(next);
        assertEquals(Arrays.asList("Fit Point Centrum", "Kraków Gym", "Poznań Fitness Club", "Łódź Aktywna", "Klub Sportowy Ursynów"),
                scrollToEnd(merchants.findViewById(R.id.list_view)));
    }

    @Test
    public void thePackagesCatalogueMarksTheMembersOwnPackage() throws Exception { // J16
        // The member's own package, as the map and ChoiceProfileActivity store it.
        RuntimeEnvironment.getApplication().getSharedPreferences("ForFilter", 0).edit().putString("mPackage", "2").commit();
        View packages = fragment(mainOn(R.id.navigation_oferta), PackagesFragment.class).getView();
        RecyclerView list = packages.findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList("STANDARD", "GOLD"), rowNames(list));
        View gold = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, gold.findViewById(R.id.iv_pakiet_selected).getVisibility());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_pakiet_selected).getVisibility());

        packages.findViewById(R.id.tvpakiety_pozostale).performClick();
        AppRun.settle(300);
        assertEquals(Arrays.asList("JUNIOR"), rowNames(list));
    }

    @Test
    public void newObjectsListTheNewMerchants() throws Exception { // J17
        MainBNActivity main = mainOn(R.id.navigation_more);
        main.findViewById(R.id.rNewObjects).performClick();
        Intent next = AppRun.nextStarted(2000);
        assertEquals(MoreNewObjectsActivity.class.getName(), next.getComponent().getClassName());
        Activity screen = AppRun.launch(next);
        assertEquals(Arrays.asList("Aquapark Wola", "Basen Nowa Huta"), scrollToEnd(screen.findViewById(R.id.list_view)));
    }

    @Test
    public void moreOkIsShownByTheServerFlagAndPagesToTheEnd() throws Exception { // J18
        MainBNActivity main = mainOn(R.id.navigation_more);
        assertTrue(main.findViewById(R.id.constrMoreOK).isShown());
        main.findViewById(R.id.rMoreOK).performClick();
        Intent next = AppRun.nextStarted(2000);
        assertEquals(MoreMoreOkActivity.class.getName(), next.getComponent().getClassName());
        Activity screen = AppRun.launch(next);
        assertEquals(Arrays.asList("Studio Ruchu Mokotów", "Basen Nowa Huta", "Poznań Fitness Club"),
                scrollToEnd(screen.findViewById(R.id.list_view)));
    }

    @Test
    public void suggestionsGiveEachMatchingCityOnceAndANumberGivesThatCity() { // J26
        Cursor found = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://pl.sysazo.pos/suggestions/search_suggest_query/po?limit=10"), null, null, null, null);
        List<String> cities = new ArrayList<>();
        while (found.moveToNext())
            cities.add(found.getString(1));
        assertEquals(Arrays.asList("Poznań", "Opole"), cities);

        Cursor one = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://pl.sysazo.pos/4"), null, null, null, null);
        assertTrue(one.moveToFirst());
        assertEquals("Katowice", one.getString(1));
    }

    /**
     * Jan Kowalski's activated app, from the launcher to the main screen, on one bottom tab. The main
     * screen opens on the More tab, as the app reopens it after activation, so the map's own
     * requests and screens stay out of these jobs.
     */
    private static MainBNActivity mainOn(int tab) throws Exception {
        AppRun.activate(JAN);
        Robolectric.buildActivity(SplashScreen.class).setup();
        MainBNActivity main = AppRun.launch(AppRun.nextStarted(10000).putExtra("MenuItemName", "MoreFragment"));
        AppRun.settle(500);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(tab);
        AppRun.settle(2000);
        return main;
    }

    private static Fragment fragment(MainBNActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return f;
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** Scrolls a merchant list to its end until no more rows come, and gives the merchants' names. */
    private static List<String> scrollToEnd(ListView list) throws InterruptedException {
        AppRun.settle(1000);
        int rows;
        do {
            rows = list.getCount();
            list.setSelection(rows - 1);
            AppRun.settle(1000);
        } while (rows != list.getCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i) instanceof Pos)
                names.add(((Pos) list.getItemAtPosition(i)).getName());
        return names;
    }

    private static List<String> rowNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_pakiet_name)).getText().toString());
        return names;
    }
}
