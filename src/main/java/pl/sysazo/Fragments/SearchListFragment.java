/*
 * Shows a list of points of sale (Pos) in two parts: a section of items flagged as new and a
 * section of search results. From here the user can open the search, filter, profile and merchant
 * screens, or switch to the map. Filter choices live in the "ForFilter" shared preferences.
 * getSearchObject turns them, or the host's last location, into request parameters for
 * MerchantList, and its success callback replaces posSavedArrayList, collects the is_new items and
 * rebuilds the adapter on the UI thread. onActivityResult sends the results of request codes 5,
 * 15, 20 and 2150 back into these paths. MapStateManager carries the markers and the camera
 * between this list and the map: they are loaded in onViewCreated and saved in onPause.
 */
package pl.sysazo.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;

import pl.sysazo.Activitis.ChoiceProfileActivity;
import pl.sysazo.Activitis.FilterActivity;
import pl.sysazo.Activitis.MainBNActivity;
import pl.sysazo.Activitis.MerchantActivity;
import pl.sysazo.Activitis.SearchPOSListsActivity;
import pl.sysazo.Adapters.PosSearchListAdapter;
import pl.sysazo.AppController;
import pl.sysazo.Common.Alerts.Alerts;
import pl.sysazo.Common.MapStateManager;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Controls.Dialogs.RatingsDialog;
import pl.sysazo.Interfaces.IRequestPermissions;
import pl.sysazo.Models.Pos;
import pl.sysazo.Models.SectionOrRowModel;
import pl.sysazo.R;
import pl.sysazo.RestService.DataLoader.MerchantList;

/**
 * Many handlers cast myContext to MainBNActivity for its location, permission check and frame
 * switching, so this fragment only works when hosted by that activity; the permission callback
 * here is empty.
 */
public class SearchListFragment extends Fragment implements IRequestPermissions {
    private View rootView;

    /**
     * A non-numeric id picked in the search screen (request 15). While non-empty it takes the
     * place of the "mCity" preference in getSearchObject, and it is reset to "" only after a
     * successful load.
     */
    private String city_id = "";
    /**
     * Set to false after every successful load; nothing in this class sets it to true.
     */
    public Boolean mResume = false;
    /**
     * Written as 1 when the current-location button is pressed and as 2 when a filter-based search
     * starts; it is never read here.
     */
    public int MY_WHATDO = 0;

    private TextView mbtnSearch;
    private ImageView btn_map_search;
    private Button mbtnFilter;
    private TextView mMaszFiltry;
    private NetworkImageView btn_choice_profil;
    private LinearLayout mlinearFilters;
    private ImageView mClearFilters;

    private RecyclerView mRecyclerView;
    private PosSearchListAdapter mAdapter;

    private FragmentActivity myContext;
    private MapStateManager mMapStateManager;
    private ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public static SearchListFragment newInstance() {
        return new SearchListFragment();
    }

    /**
     * Loads the current profile's thumbnail, with a fallback drawable, and makes the button open
     * the profile chooser only when more than one distinct profile exists. The chooser returns
     * with request code 20, which calls this again and repeats the search. With no current
     * profile, nothing changes.
     */
    private void showProfilesIco() {
        if (AppController.getInstance().getCurrentProfile() != null) {

            if (AppController.getInstance().getCurrentProfile() != null) {
                String urlimage = AppController.getInstance().getCurrentProfile().getThumbnailUrl();
                this.btn_choice_profil.setImageUrl(urlimage, this.imageLoader);
                this.btn_choice_profil.setDefaultImageResId(R.drawable.pakiety_razem);
            }

            //Jak mamy więcej niż jeden profil, to pozwalamy na zmianę
            if (AppController.getInstance().getProfilesDistinct().size() > 1)
            {
                this.btn_choice_profil.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ChoiceProfileActivity.class);
                        startActivityForResult(intent, 20);
                    }
                });
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps posSavedArrayList, posArrayListNew and city_id across
        // configuration changes, while the views are still recreated, so onViewCreated rebinds
        // every view and listener.
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept because setupLoadingDialog reads the progress bar from it before any
        // other lookup.
        rootView = inflater.inflate(R.layout.fragment_search_list, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        // Needs rootView from onCreateView; the progress bar must exist before setData or any
        // search toggles it.
        setupLoadingDialog();
        // Must run before setData, because loadContent uses mAdapter.
        setupLists(view);

        try {
            // mMaszFiltry must be bound before checkQtyFiltersInfo runs, because that method
            // writes the filter count text into it.
            mMaszFiltry = view.findViewById(R.id.tvMaszFiltry);
            mMaszFiltry.setTypeface(TypefaceUtil.getTypeface(0, getActivity()));

            // Placeholder text only; the checkQtyFiltersInfo call a few lines below overwrites it
            // with the formatted count.
            mMaszFiltry.setText(Html.fromHtml(getResources().getString(R.string.title_iloscfiltrow)));
            mlinearFilters = view.findViewById(R.id.linearFilters);
            btn_choice_profil = view.findViewById(R.id.btn_choice_profil);
            showFiltersInfo(checkQtyFiltersInfo());
            showProfilesIco();

            mbtnSearch = view.findViewById(R.id.mSearch);
            mbtnSearch.setTypeface(TypefaceUtil.getTypeface(0, getActivity()));

            mbtnSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent iMain = new Intent(getActivity(), SearchPOSListsActivity.class);
                    // Request code 15; onActivityResult treats the returned "sId" and "SearchObj"
                    // as a location search, a single item or a city.
                    startActivityForResult(iMain, 15);
                }
            });

            btn_map_search = view.findViewById(R.id.btn_map_search);
            btn_map_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Before switching frames, the camera is centred on the current results and
                    // saved through MapStateManager, so the map fragment opens on them; ShowMap is
                    // set on the host first.
                    setUpSerchedMerchants(posSavedArrayList);
                    ((MainBNActivity) myContext).ShowMap = true;

                    if (showGoogleMap() == true)
                        ((MainBNActivity) myContext).swithFrame(MapBoxFragment.newInstance());
                    else
                        ((MainBNActivity) myContext).swithFrame(MapBoxFragment.newInstance());
                }
            });

            mbtnFilter = view.findViewById(R.id.btnFilter);
            mbtnFilter.setTypeface(TypefaceUtil.getTypeface(0, getActivity()));

            mbtnFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent iMain = new Intent(getActivity(), FilterActivity.class);
                    // Request code 5; a RESULT_OK with data re-runs the filter search.
                    startActivityForResult(iMain, 5);
                }
            });

            mClearFilters = view.findViewById(R.id.btnClearFilters);
            mClearFilters.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resets the preferences to defaults, then recounts. The bar hides unless a
                    // city_id is pending: with city_id "abc", mCity "-100" still counts as one
                    // filter.
                    clearFiltersInfo();
                    showFiltersInfo(checkQtyFiltersInfo());
                }
            });

            final FloatingActionButton fabCurrentLocation = (FloatingActionButton) view.findViewById(R.id.fabCurrentLocation);
            fabCurrentLocation.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Works only with location permission and a known last location; otherwise the
                    // click does nothing beyond setting MY_WHATDO.
                    MY_WHATDO = 1;
                    if (((MainBNActivity) myContext).checkLocationPermission() && ((MainBNActivity) myContext).mLastLocation != null) {
                        LatLng latlng = new LatLng(((MainBNActivity) myContext).mLastLocation.getLatitude(), ((MainBNActivity) myContext).mLastLocation.getLongitude());

                        SharedPreferences.Editor editor = myContext.getSharedPreferences("ForFilter", Context.MODE_PRIVATE).edit();
                        // "-1" marks the city as the current location, so later filter searches in
                        // getSearchObject(false) send coordinates instead of a city_id. commit()
                        // is synchronous, so the values are stored before the search reads them.
                        editor.putString("mCity", "-1");
                        editor.putString("mCityText", getString(R.string.text_twoja_aktualna_lokalizacja));
                        editor.commit();

                        getSearchObject(true);
                    }
                }
            });

            // Restores the results saved in onPause, so the list reappears without a network call;
            // setData must come after setupLists, which created mAdapter.
            mMapStateManager = new MapStateManager(myContext);
            posSavedArrayList = mMapStateManager.getSavedMarkers();
            setData();

        } catch (InflateException e) {
        }
    }

    /**
     * Rebuilds the whole adapter list. After a network load, posArrayListNew is a subset of
     * posSavedArrayList. With 5 results of which 2 are new, the list gets the new header, 2 rows,
     * the searched header and 5 rows, which is 9 entries, and the new items appear in both
     * sections.
     */
    private void loadContent() {

        // Dropping the old entries first keeps rows from a previous load out of the rebuilt list.
        mAdapter.clear();

        ArrayList<SectionOrRowModel> sectionOrRowModelList = new ArrayList<>();

         // The "new objects" header is added only when there are new items, and only rows flagged
         // is_new go under it. The "searched" header is always added, even with no rows.
         if ((posArrayListNew != null) && (this.posArrayListNew.size() > 0)) {
             sectionOrRowModelList.add(SectionOrRowModel.createSection(myContext.getResources().getString(R.string.text_search_noweobiekty_title)));

            for (int i = 0; i < posArrayListNew.size(); i++) {
                Pos item = posArrayListNew.get(i);
                if (item.getIs_new())
                    sectionOrRowModelList.add(SectionOrRowModel.createRow(item));
            }
         }

        sectionOrRowModelList.add(SectionOrRowModel.createSection(myContext.getResources().getString(R.string.text_search_wyszukiwane_title)));

        if ((posSavedArrayList != null) && (posSavedArrayList.size() > 0)) {
            for (int i = 0; i < posSavedArrayList.size(); i++) {
                sectionOrRowModelList.add(SectionOrRowModel.createRow(posSavedArrayList.get(i)));
            }
        }

        if (mAdapter != null)
           mAdapter.updateList(sectionOrRowModelList);

    }

    /**
     * Single entry point for refreshing the list; it currently only delegates to loadContent.
     */
    private void setData() {
        loadContent();
    }

    /**
     * An inline ProgressBar in the layout, shown and hidden by visibility rather than a dialog.
     */
    private ProgressBar pDialog;

    private void setupLoadingDialog() {
        pDialog = rootView.findViewById(R.id.pbbottom);
    }

    /**
     * Any positive count shows the filter bar; 0 removes it from the layout with GONE.
     */
    private void showFiltersInfo(int qty) {
        mlinearFilters.setVisibility(qty > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Counts filter preferences that differ from their defaults and, as a side effect, writes the
     * count text into mMaszFiltry. The city counts only when "mCity" is stored with a value other
     * than "-100", or when city_id is pending, and the stored value is not "0". So an absent key
     * with no city_id adds nothing, while "-1" from the location button adds one. Example: mRange
     * "10" and mSurcharge "1" give 2.
     */
    private int checkQtyFiltersInfo() {

        SharedPreferences prefs = getActivity().getSharedPreferences("ForFilter", Context.MODE_PRIVATE);
        int qty = 0;
        String out = "";

        if (!prefs.getString("mCity", "-100").equals("-100") || !city_id.isEmpty()) {
            if (!prefs.getString("mCity", "0").equals("0"))
                qty++;
        }

        if (!prefs.getString("mSurcharge", "0").equals("0"))
            qty++;

        if (!prefs.getString("mRange", "5").equals("5"))
            qty++;

        if (!prefs.getString("mPackage", "").equals(""))
            qty++;

        if (!prefs.getString("mObjects", "0").equals("0"))
            qty++;

        if (!prefs.getString("mKindServices", "0").equals("0"))
            qty++;

       // A count above 1 uses title_iloscfiltrow; 0 and 1 use title_iloscfiltrow2, both formatted
       // with the count as a string.
       if (qty > 1)
            out = String.format(getResources().getString(R.string.title_iloscfiltrow), String.valueOf(qty));
        else
            out = String.format(getResources().getString(R.string.title_iloscfiltrow2), String.valueOf(qty));

        mMaszFiltry.setText(Html.fromHtml(out));
        return qty;
    }

    /**
     * Writes exactly the values that checkQtyFiltersInfo treats as defaults, with "-100" meaning
     * no city chosen. apply() writes to disk in the background but updates the in-memory
     * preferences at once, so the recount right after sees the new values.
     */
    private void clearFiltersInfo() {
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("ForFilter", Context.MODE_PRIVATE).edit();

        editor.putString("mCity", "-100");
        editor.putString("mCityText", getResources().getString(R.string.text_cities_select));
        editor.putString("mRange", "5");
        editor.putString("mKindServices", "0");
        editor.putString("mKindServicesText", getResources().getString(R.string.text_filter_item_sumaryall));
        editor.putString("mPackage", "");
        editor.putString("mPackageText", getResources().getString(R.string.text_filter_item_sumaryall));
        editor.putString("mObjects", "0");
        editor.putString("mSurcharge", "0");

        editor.apply();
    }

    /**
     * The results of the last load that are flagged is_new. The list is cleared when each search
     * starts and is filled only in the success callback.
     */
    private ArrayList<Pos> posArrayListNew = new ArrayList<Pos>();
    /**
     * The current results, shared by the list, the map bounds and the markers saved in onPause; a
     * successful load replaces the reference with the returned list.
     */
    public ArrayList<Pos> posSavedArrayList = new ArrayList<Pos>();

    /**
     * Builds the request in one of two modes. Filter mode (onLoc false) sends the city or location
     * plus the filters. Location mode sends the filters and coordinates with the range fixed at
     * "3". Multi-value preferences are split on ';': mPackage "3;7" with mOnlyMyPackage "1" gives
     * package_id[0]=3 and package_id[1]=7. A failed GPS check or a missing location returns before
     * the spinner is shown.
     */
    private void getSearchObject(boolean onLoc) {

        // Cleared before the request, so a failed or aborted search leaves no new items, while
        // posSavedArrayList keeps the previous results.
        this.posArrayListNew.clear();

        try {
            HashMap<String, String> params = new HashMap<String, String>();
            SharedPreferences prefs = getActivity().getSharedPreferences("ForFilter", Context.MODE_PRIVATE);

            showFiltersInfo(checkQtyFiltersInfo());

            if (!onLoc) {
                if (prefs == null)
                    return;

                params.put("city_id", prefs.getString("mCity", "0"));
                params.put("extra_paid", prefs.getString("mSurcharge", "0"));
                params.put("only_new", prefs.getString("mObjects", "0"));
                params.put("range", prefs.getString("mRange", "5"));

                if (prefs.getString("mOnlyMyPackage", "0").equals("1")) {
                    String[] datas = prefs.getString("mPackage", "0").split(";");

                    for (int i = 0; i < datas.length; i++)
                        params.put("package_id[" + String.valueOf(i) + "]", datas[i]);
                }

                String[] datas2 = prefs.getString("mKindServices", "").split(";");
                // An empty string splits to [""], so nothing is sent. The cleared value "0" splits
                // to ["0"] and is sent as service_id[0]=0.
                if (!datas2[0].isEmpty())
                    for (int i = 0; i < datas2.length; i++)
                        params.put("service_id[" + String.valueOf(i) + "]", datas2[i]);

                MY_WHATDO = 2;
                // "-1" from the current-location button, with no pending city_id, replaces the
                // city with the host's last coordinates.
                if (prefs.getString("mCity", "0").equals("-1") && city_id.isEmpty()) {
                    params.remove("city_id");

                    if (!Alerts.checkForEnablingGPS(myContext))
                        return;

                    if (((MainBNActivity) myContext).mLastLocation == null)
                        return;

                    params.put("user_location[latitude]", String.valueOf(((MainBNActivity) myContext).mLastLocation.getLatitude()));
                    params.put("user_location[longitude]", String.valueOf(((MainBNActivity) myContext).mLastLocation.getLongitude()));
                }
                else
                {
                    params.remove("user_location[latitude]");
                    params.remove("user_location[longitude]");

                    // A city picked in the search screen overrides the stored preference for this
                    // request only; it is reset after a successful load.
                    if (!city_id.isEmpty()) {
                        params.remove("city_id");
                        params.put("city_id", city_id);
                    }
                }
            } else {
                // Location mode sends no city_id at all, whatever "mCity" holds.
                if (!Alerts.checkForEnablingGPS(myContext))
                    return;

                if (((MainBNActivity) myContext).mLastLocation != null) {
                    if (prefs != null) {
                        params.put("extra_paid", prefs.getString("mSurcharge", "0"));
                        params.put("only_new", prefs.getString("mObjects", "0"));
                        params.put("range", prefs.getString("mRange", "5"));

                        if (prefs.getString("mOnlyMyPackage", "0").equals("1")) {
                            String[] datas = prefs.getString("mPackage", "0").split(";");

                            for (int i = 0; i < datas.length; i++)
                                params.put("package_id[" + String.valueOf(i) + "]", datas[i]);
                        }

                        String[] datas2 = prefs.getString("mKindServices", "").split(";");
                        if (!datas2[0].isEmpty())
                            for (int i = 0; i < datas2.length; i++)
                                params.put("service_id[" + String.valueOf(i) + "]", datas2[i]);
                    }

                    params.put("user_location[latitude]", String.valueOf(((MainBNActivity) myContext).mLastLocation.getLatitude()));
                    params.put("user_location[longitude]", String.valueOf(((MainBNActivity) myContext).mLastLocation.getLongitude()));

                    // Overrides the "range" put from mRange a few lines above, so location
                    // searches always use "3".
                    params.put("range", "3");
                }
            }

            showPDialog();

            // The loader receives the parameters before its listener is set and before Get()
            // starts it. Each callback posts its UI work through runOnUiThread.
            MerchantList serviceList = new MerchantList(myContext);
            serviceList.AddParamRange(params);

            serviceList.setOnEventListener(new MerchantList.IDataLoaderCallback<ArrayList<Pos>>() {

                @Override
                public void onCallFailure(String message) {
                    myContext.runOnUiThread(() -> {
                        hidePDialog();
                    });
                }

                @Override
                public void onCallSuccess(ArrayList<Pos> serviceList) {
                    mResume = false;

                    //Grupujemy nowe i zwykłe obiekty
                    posSavedArrayList = serviceList;

                    for (int i = 0; i < posSavedArrayList.size(); i++) {
                        Pos item = posSavedArrayList.get(i);

                        if (item.getIs_new())
                            posArrayListNew.add(item);
                    }
                    //Koniec grupowania

                    myContext.runOnUiThread(() -> {
                        setData();
                        // city_id is cleared after success only, so a later filter search goes
                        // back to the "mCity" preference.
                        city_id = "";
                        hidePDialog();
                    });
                }
            });

            // Any exception thrown while building the parameters or starting the request is caught
            // below, hides the spinner and is printed.
            serviceList.Get();

        } catch (Exception ex) {
            hidePDialog();
            ex.printStackTrace();
        }
    }

    /**
     * Saves a camera centred on the bounds of all non-null results and keeps the zoom from the
     * saved camera rather than fitting the bounds. Example: points (52,21) and (50,19) give the
     * centre (51,20). Null or empty lists save nothing.
     */
    private void setUpSerchedMerchants(ArrayList<Pos> posSavedArrayList) {
        if (posSavedArrayList == null)
            return;

        if (posSavedArrayList.size() == 0)
            return;

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (int i = 0; i < posSavedArrayList.size(); i++) {
            if (posSavedArrayList.get(i) == null)
                continue;

            builder.include(new LatLng(posSavedArrayList.get(i).getLatitude(), posSavedArrayList.get(i).getLongitude()));
        }

        LatLngBounds bounds = builder.build();

        // set up camera zoom.
        float zoom = mMapStateManager.getSavedCameraPosition().zoom;
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(bounds.getCenter())
                .zoom(zoom)
                .build();

        // save map position.
        mMapStateManager.saveMapState(cameraPosition);
    }

    /**
     * Item clicks read the row at that position as a Pos and open its merchant screen with request
     * code 2150. The result updates the favourite flag in onActivityResult.
     */
    private void setupAdapter() {
        mAdapter = new PosSearchListAdapter(myContext, new ArrayList<>()) {
        };

        mAdapter.setOnItemClickListener((view, position) -> {
            String PosId = ((Pos) mAdapter.getItem(position).getRow()).getId();

            Intent iMain = new Intent(getActivity(), MerchantActivity.class);
            iMain.putExtra("merchantsId", PosId);
            startActivityForResult(iMain, 2150);
        });

        if (mRecyclerView != null)
            mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Uses myContext, so it needs onAttach to have run; it ends by creating and attaching the
     * adapter.
     */
    private void setupLists(View view) {
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(myContext);

        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(myContext, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(myContext.getDrawable(R.drawable.divider));
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        // setHasFixedSize tells the RecyclerView that content changes do not alter its own size.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(layoutManager);

        setupAdapter();
    }

    private boolean showGoogleMap() {
        return AppController.getInstance().isShowGoogleMap();
    }

    @Override
    public void requestPermissionsResult() {
    }

    /**
     * Null checks let late load callbacks run safely even if the progress bar was never found.
     */
    private void showPDialog() {
        if (pDialog != null)
           pDialog.setVisibility(View.VISIBLE);
    }

    private void hidePDialog() {
        if (pDialog != null)
           pDialog.setVisibility(View.GONE);
    }

    private void dismissDialog() {
        if (pDialog != null)
            pDialog.setVisibility(View.GONE);
    }

    /**
     * Stores the current results as map markers, restored in onViewCreated, and saves 0.0F through
     * saveMapStateGoTOpoint.
     */
    @Override
    public void onPause() {
        super.onPause();

        mMapStateManager.saveMarkersState(posSavedArrayList);
        mMapStateManager.saveMapStateGoTOpoint(0.0F);
    }

    /**
     * Results that come back without an Intent are ignored, even with RESULT_OK. Each request code
     * is then checked on its own.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (data == null)
            return;

        Bundle b = data.getExtras();

        if (requestCode == 5 && resultCode == Activity.RESULT_OK)
            getSearchObject(false);

        // The merchant screen returns "posId" and "posIsFavourite". Every result with that id gets
        // the flag, and the adapter is told to redraw. Then a RatingsDialog is built and
        // configured with showAfter(5).
        if (requestCode == 2150 && resultCode == Activity.RESULT_OK)
        {
            showPDialog();

            if (b != null) {
                String posId = b.getString("posId");
                Boolean posIsFavourite = b.getBoolean("posIsFavourite");

                if (posSavedArrayList != null) {
                    for (int i = 0; i < posSavedArrayList.size(); i++) {
                        if (posSavedArrayList.get(i).getId().equals(posId))
                            posSavedArrayList.get(i).setIs_favourite(posIsFavourite);
                    }

                    mAdapter.notifyDataSetChanged();
                }
            }

            hidePDialog();

            RatingsDialog rd = new RatingsDialog(myContext);
            rd.setRateText(getResources().getString(R.string.rates_message))
                    .setTitle(getResources().getString(R.string.rates_title))
                    .setNeverButtonText(getResources().getString(R.string.rates_button_remainmelater))
                    .showAfter(5);
        }

        // An "sId" of "0" means a current-location search. Otherwise the id of "SearchObj"
        // decides: "123" or "12.5" match the numeric pattern and show that one item, while a value
        // such as "w12" is taken as a city id for a filter search.
        if ((requestCode == 15) && (resultCode == Activity.RESULT_OK) && (b != null)) {
            if (b.getString("sId").equals("0")) {
                if (((MainBNActivity) myContext).mLastLocation != null) {
                    getSearchObject(true);
                }
            } else {
                Pos item = (Pos) b.getSerializable("SearchObj");
                if (item != null)
                {
                    if (item.getId().matches("\\d+(?:\\.\\d+)?")) {
                        showPDialog();
                        // Replaces the results with the single item without a request;
                        // posArrayListNew is left unchanged, so the new-items section from the
                        // last load still shows above it.
                        posSavedArrayList = new ArrayList<Pos>();
                        posSavedArrayList.add(item);
                        setData();
                        hidePDialog();
                    } else {
                        // The filter search that follows reads this city_id in place of the stored
                        // "mCity".
                        city_id = item.getId();
                        SharedPreferences prefs = myContext.getSharedPreferences("ForFilter", Context.MODE_PRIVATE);

                        if (prefs == null)
                            prefs.edit().commit();

                        getSearchObject(false);
                    }
                }
            }
        }

        // After a profile change, the icon and listener are refreshed, then the filter search
        // repeats.
        if (requestCode == 20 && resultCode == Activity.RESULT_OK)
        {
            showProfilesIco();
            getSearchObject(false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Every later call uses this cast host; a host that is not a FragmentActivity throws
        // ClassCastException here.
        myContext = (FragmentActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
