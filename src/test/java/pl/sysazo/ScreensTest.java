/*
 * Opens every screen, fragment and dialog of the app for an activated member under Robolectric,
 * and fails if one throws or ends in the wrong finishing state. The main screen is walked through
 * its bottom-navigation tabs, then given the fragments no tab shows through swithFrame. Next, each
 * activity the manifest declares is built with the extras its callers supply. Failures are
 * gathered into one list, so a single run reports every broken screen. Last come the custom
 * dialogs and dialog fragments, shown over the same main screen.
 */
package pl.sysazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.sysazo.Activitis.MainBNActivity;
import pl.sysazo.Activitis.SplashScreen;
import pl.sysazo.Controls.Dialogs.CustomDialogFragment;
import pl.sysazo.Controls.Dialogs.DisplayThemeDialog;
import pl.sysazo.Controls.Dialogs.InformationDialog;
import pl.sysazo.Controls.Dialogs.MoreOKDialogFragment;
import pl.sysazo.Controls.Dialogs.OffLineDialog;
import pl.sysazo.Fragments.EntranceFragment;
import pl.sysazo.Fragments.EntranceStartInfoFragment;
import pl.sysazo.Fragments.FavoriteFragment;
import pl.sysazo.Fragments.MapBoxFragment;
import pl.sysazo.Fragments.MoreFragment;
import pl.sysazo.Fragments.NewsFragment;
import pl.sysazo.Fragments.OffLineFragment;
import pl.sysazo.Fragments.OfferFragment;
import pl.sysazo.Fragments.SearchListFragment;
import pl.sysazo.Models.News;
import pl.sysazo.Models.SMSVariants;
import pl.sysazo.Models.Service;

/** Every screen, fragment and dialog of the app opens for an activated member with its layouts. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void framesTakeTime() {
        // Called before each test, ahead of any activity being built, so every screen below lays
        // out with this frame setting in force.
        AppRun.pacedFrames();
    }

    @Test
    public void everyScreenFragmentAndDialogOpensForAMember() throws Exception {
        AppRun.activate("+48600100200");
        Context context = RuntimeEnvironment.getApplication();

        // The main screen: each bottom-navigation tab (news only if the menu has it: the bar takes 5
        // items), then the fragments no tab places while online, through the screen's own swithFrame.
        MainBNActivity main = Robolectric.buildActivity(MainBNActivity.class).setup().get();
        // The main screen's first load is given time before the navigation bar is read.
        AppRun.settle(1500);
        BottomNavigationView nav = main.findViewById(R.id.navigation);
        // Each row pairs a menu item id with the fragment class expected in frame_layout after
        // selecting it, e.g. navigation_more leads to MoreFragment.
        Object[][] tabs = {{R.id.navigation_search, MapBoxFragment.class}, {R.id.navigation_favorites, FavoriteFragment.class},
                {R.id.navigation_entrance, EntranceStartInfoFragment.class}, {R.id.navigation_oferta, OfferFragment.class},
                {R.id.navigation_more, MoreFragment.class}, {R.id.navigation_news, NewsFragment.class}};
        for (Object[] tab : tabs) {
            if (tab[1] == NewsFragment.class && nav.getMenu().findItem(R.id.navigation_news) == null)
                continue;
            nav.setSelectedItemId((Integer) tab[0]);
            assertShown(main, (Class<?>) tab[1]);
        }
        // These fragments are placed directly because no tab leads to them while online; the empty
        // strings and fixed ids are just enough for them to build their views.
        for (Fragment fragment : new Fragment[]{NewsFragment.newInstance(), OffLineFragment.newInstance("", ""),
                SearchListFragment.newInstance(), EntranceFragment.newInstance("1001", "2", "OK 101 SILOWNIA")}) {
            main.swithFrame(fragment);
            assertShown(main, fragment.getClass());
        }

        // Every activity of the manifest, with the extras its callers put in.
        Gson gson = new Gson();
        Service service = new Service("1", "Siłownia");
        // Gson's lenient reading accepts the unquoted keys and single quotes, giving a News like
        // the one the news screens receive as pNews.
        News news = gson.fromJson("{type:1,title:'Nowy basen',heading:'Aquapark',content:'<p>Basen</p>',"
                + "date_news:'2025-05-02',merchant_id:'101'}", News.class);
        SMSVariants[] variants = gson.fromJson("[{name:'Siłownia (SMS)',phone_number:'555010100',"
                + "sms_text:'OK 101 SILOWNIA',name_qrcode:'Siłownia'}]", SMSVariants[].class);
        // One bundle of title, description and button texts serves all three dialog activities.
        Bundle dialog = new Bundle();
        dialog.putString("title", "Tytuł");
        dialog.putString("description", "Opis");
        dialog.putString("positiveButtonText", "OK");
        dialog.putString("negativeButtonText", "Anuluj");
        // Keyed by the activity's simple class name, which is cut from each manifest entry below;
        // an activity with no entry starts with no extras.
        Map<String, Bundle> extras = new HashMap<>();
        extras.put("DialogCancelEntryActivity", dialog);
        extras.put("DialogConfirmationActivity", dialog);
        extras.put("DialogInformationActivity", dialog);
        extras.put("MerchantActivity", bundle("merchantsId", "101"));
        extras.put("MerchantServiceDetailsActivity", bundle("mService", service, "mMerchantId", "101", "mPackageId", "2"));
        extras.put("ServicePOSListsActivity", bundle("mService", service));
        extras.put("MoreNewsDetailsActivity", bundle("pNews", news));
        extras.put("MoreNewsDetailsPushActivity", bundle("pNews", news));
        extras.put("SMSVariantsActivity", bundle("listSmsVariants", variants, "isSMS", false));
        extras.put("EntryActivity", bundle("selPerson", "1001", "selProfile", "2", "selVariant", "OK 101 SILOWNIA"));
        extras.put("MyPackageUsageActivity", bundle("selPerson", "1001", "selProfile", "2"));
        extras.put("PersonEntryActivity", bundle("entryType", "", "isEntryCancel", false));
        extras.put("CitysGoogleListActivity", bundle("fCityId", "c1", "fCityName", "Warszawa", "isIncludeCurrentPos", "1", "isIncludeAllCity", "0"));
        extras.put("CitysListActivity", bundle("fCityId", "c1", "isIncludeCurrentPos", "1"));
        extras.put("ServiceListsActivity", bundle("mKindServices", "1"));
        extras.put("FilterActivity", bundle("mLatitude", "52.23", "mLongitude", "21.01"));
        // Activities that need one click after opening to reach the state worth checking, mapped
        // from simple name to the id of the view to click.
        Map<String, Integer> clicks = new HashMap<>();
        clicks.put("SearchPOSListsActivity", R.id.search_box_collapsed_hint);   // swaps in the search results

        // GET_ACTIVITIES fills activities with every activity the manifest declares, so a newly
        // added screen is covered without editing this test.
        ActivityInfo[] activities = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        List<String> failures = new ArrayList<>();
        for (ActivityInfo info : activities) {
            if (!info.name.startsWith("pl.sysazo."))
                continue;   // the bare Activity AppRun.activate runs its loaders in
            // pl.sysazo.Activitis.MerchantActivity becomes MerchantActivity, the key looked up in
            // extras and clicks.
            String name = info.name.substring(info.name.lastIndexOf('.') + 1);
            Intent intent = new Intent(context, Class.forName(info.name));
            if (extras.containsKey(name))
                intent.putExtras(extras.get(name));
            // Any Throwable, assertion errors included, is recorded with the screen's name and the
            // loop goes on, so one broken screen does not hide the others.
            try {
                @SuppressWarnings("unchecked")
                ActivityController<Activity> screen = Robolectric.buildActivity(
                        (Class<Activity>) Class.forName(info.name), intent).setup();
                AppRun.settle(1000);
                if (clicks.containsKey(name)) {
                    screen.get().findViewById(clicks.get(name)).performClick();
                    AppRun.settle(1000);
                }
                // SplashScreen hands over to the next screen and closes; every other one stays open.
                if (screen.get().isFinishing() != name.equals(SplashScreen.class.getSimpleName()))
                    failures.add(name + " finishing");
                // Each screen is taken down through pause, stop and destroy before the next one is
                // built, so no earlier screen stays live during the next check.
                screen.pause().stop().destroy();
            } catch (Throwable e) {
                failures.add(name + ": " + e);
                e.printStackTrace();
            }
        }
        // Comparing with an empty list prints every collected failure in the assertion message.
        assertEquals(Collections.emptyList(), failures);

        // The dialogs with their own layouts, over the main screen.
        for (int layout : new int[]{R.layout.dialog_service_unavailable, R.layout.dialog_information, R.layout.dialog_confirm_entrance}) {
            new InformationDialog(main, layout).setTitle("Tytuł").setDescriptionL1("Opis %s").setDescriptionL2("Opis 2")
                    .setPositiveButtonText("OK").setNegativeButtonText("Anuluj").show();
            assertDialogShown(main.getResources().getResourceEntryName(layout));
        }
        new DisplayThemeDialog(main).show();
        assertDialogShown("DisplayThemeDialog");
        new OffLineDialog(main).show();
        assertDialogShown("OffLineDialog");
        // Both fragments go through the main screen's fragment manager under the same tag, and
        // each is dismissed before the next is shown.
        for (DialogFragment fragment : new DialogFragment[]{MoreOKDialogFragment.newInstance(), new CustomDialogFragment().setTitle("Tytuł").setDescription("Opis")
                .setPositiveButtonText("OK").setNegativeButtonText("Anuluj").setNeverButtonText("Nigdy")}) {
            fragment.show(main.getSupportFragmentManager(), "dialog");
            AppRun.settle(300);
            // Needs both a showing dialog and a created view, so a fragment whose layout failed to
            // inflate fails here under its class name.
            assertTrue(fragment.getClass().getSimpleName(), fragment.getDialog().isShowing() && fragment.getView() != null);
            fragment.dismiss();
        }
    }

    /**
     * The fragment in frame_layout must be of the given type, resumed and holding a view, and the
     * activity must not be finishing; the simple name labels a failure.
     */
    private static void assertShown(AppCompatActivity activity, Class<?> type) throws InterruptedException {
        AppRun.settle(1500);
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        assertTrue(type.getSimpleName(), type.isInstance(shown) && shown.isResumed() && shown.getView() != null);
        assertFalse(type.getSimpleName(), activity.isFinishing());
    }

    /**
     * getLatestDialog reports the most recently shown dialog; dismissing it stops a later check
     * from passing on this one.
     */
    private static void assertDialogShown(String what) throws InterruptedException {
        AppRun.settle(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(what, dialog != null && dialog.isShowing());
        dialog.dismiss();
    }

    /**
     * Reads alternating keys and values: Strings and Booleans get typed puts, and anything else is
     * cast to Serializable, throwing ClassCastException if it is not. bundle("mService", service,
     * "mMerchantId", "101") puts one serializable and one string.
     */
    private static Bundle bundle(Object... pairs) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value instanceof String)
                bundle.putString((String) pairs[i], (String) value);
            else if (value instanceof Boolean)
                bundle.putBoolean((String) pairs[i], (Boolean) value);
            else
                bundle.putSerializable((String) pairs[i], (java.io.Serializable) value);
        }
        return bundle;
    }
}
