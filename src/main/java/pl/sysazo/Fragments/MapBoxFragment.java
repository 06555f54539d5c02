/*
 * Shows points of sale (Pos) on a Mapbox map as clustered icons and fetches them from REST loaders
 * by stored filters, by the device location or by the visible map area. onCreateView wires the
 * views and starts the async map load. onMapReady then sets the style, registers three icons and a
 * clustered GeoJsonSource, and calls resumeState to restore saved markers and the camera. Every
 * search replaces posSavedArrayList and then, on the UI thread, calls setUpSerchedMerchants, which
 * rebuilds featureCollection, pushes it into the source, re-adds the layers and fits the camera.
 * The flags mResume and bMapMoving decide whether that step clears the map and moves the camera.
 * Filter values are shared with other screens through the "ForFilter" preferences.
 */
package pl.sysazo.Fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonElement;
import com.mapbox.android.core.permissions.PermissionsListener;
import com.mapbox.android.core.permissions.PermissionsManager;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.layers.TransitionOptions;
import com.mapbox.mapboxsdk.style.sources.GeoJsonOptions;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import pl.sysazo.Activitis.ChoiceProfileActivity;
import pl.sysazo.Activitis.FilterActivity;
import pl.sysazo.Activitis.MainBNActivity;
import pl.sysazo.Activitis.MerchantActivity;
import pl.sysazo.Activitis.SearchPOSListsActivity;
import pl.sysazo.Adapters.PosMapListAdapter;
import pl.sysazo.AppController;
import pl.sysazo.Common.Alerts.Alerts;
import pl.sysazo.Common.MapBoxStateManager;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Controls.Dialogs.RatingsDialog;
import pl.sysazo.Controls.MyCardNewObject;
import pl.sysazo.Interfaces.INewPOSListener;
import pl.sysazo.Interfaces.IRequestPermissions;
import pl.sysazo.Models.Pos;
import pl.sysazo.R;
import pl.sysazo.RestService.DataLoader.MerchantConfirmNew;
import pl.sysazo.RestService.DataLoader.MerchantList;
import pl.sysazo.RestService.DataLoader.MerchantMap;

import static com.mapbox.mapboxsdk.style.expressions.Expression.all;
import static com.mapbox.mapboxsdk.style.expressions.Expression.get;
import static com.mapbox.mapboxsdk.style.expressions.Expression.gte;
import static com.mapbox.mapboxsdk.style.expressions.Expression.has;
import static com.mapbox.mapboxsdk.style.expressions.Expression.literal;
import static com.mapbox.mapboxsdk.style.expressions.Expression.lt;
import static com.mapbox.mapboxsdk.style.expressions.Expression.toNumber;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAllowOverlap;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconImage;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textAllowOverlap;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textField;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textIgnorePlacement;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textSize;

public class MapBoxFragment
        extends Fragment
        implements OnMapReadyCallback,
        MapboxMap.OnMapClickListener, MapboxMap.OnCameraIdleListener , PermissionsListener, IRequestPermissions {

    /**
     * Id of the one GeoJSON source that every symbol layer reads and that handleClickIcon queries
     * for cluster leaves.
     */
    private static final String POS_SOURCE_ID = "earthquakes";
    /**
     * Image id written into a feature's "imageSRC" property by rebuildFeatureCollection when the
     * Pos is not a favourite.
     */
    private static final String SINGLE_ICON_ID = "single-icon-id";
    /**
     * Image id used instead of SINGLE_ICON_ID when getIs_favourite() is true.
     */
    private static final String SINGLE_FAVOURITE_ICON_ID = "single-favourite-icon-id";
    /**
     * Image id drawn by all three cluster layers, whatever the cluster size.
     */
    private static final String CLUSTER_ICON_ID = "quake-triangle-icon-id";
    /**
     * Property that Mapbox clustering adds to each cluster feature with its number of points; the
     * cluster filters and the count label read it.
     */
    private static final String POINT_COUNT = "point_count";

    /**
     * Set once the style has loaded; handleClickIcon takes the source from it, so taps before that
     * point are not expected.
     */
    private Style loadedMapStyle;

    /**
     * Last known device location, refreshed by the location button, the stale-location listener
     * and location searches; FilterActivity receives it when it is not null.
     */
    private Location mLastLocation;

    /**
     * Host activity captured in onAttach; it serves as the context for preferences, loaders,
     * resources and runOnUiThread.
     */
    private FragmentActivity myContext;
    private ProgressBar pDialog;
    private int MY_WHATDO = 0;
    private static final int MESSAGE_ID_READ_CAMERA_POSITION = 2;
    private PermissionsManager permissionsManager;
    /**
     * True only after a camera move started by a user gesture; it shows the search-in-this-range
     * button and stops setUpSerchedMerchants from clearing the map.
     */
    private Boolean bMapMoving = false;

    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

    /**
     * Clustered source created when the style loads; refreshSource replaces its data with
     * featureCollection.
     */
    private GeoJsonSource source;
    /**
     * GeoJSON built from posSavedArrayList by rebuildFeatureCollection; it stays null until the
     * first build, and refreshSource does nothing until then.
     */
    private FeatureCollection featureCollection;

    private MapView mapView;
    /**
     * Created only in resumeState, so onPause saves map and marker state only after a style has
     * loaded.
     */
    private MapBoxStateManager mMapStateManager;

    private MapboxMap mapboxMap;

    /**
     * Items of posSavedArrayList whose getIs_new() is true; showNewObject renders one card per
     * item.
     */
    private ArrayList<Pos> posArrayListNew = new ArrayList<>();
    /**
     * Current result set; it feeds the map features, is saved on pause and has its favourite flags
     * updated from MerchantActivity results.
     */
    private ArrayList<Pos> posSavedArrayList = new ArrayList<>();
    /**
     * Distinct points under the last tap, rebuilt on every tap and shown in the bottom-sheet list.
     */
    private ArrayList<Pos> posClastersArrayList = new ArrayList<>();
    /**
     * Points placed on the map, keyed by Pos id; it is recreated whenever setUpSerchedMerchants
     * clears the map.
     */
    private HashMap<String,Pos> posMarkerMap;

    private RelativeLayout mContenerCardNewObjekt;
    private PosMapListAdapter adapterPos;

    private LinearLayout mlinearFilters;
    private FloatingActionButton fab;
    private TextView mMaszFiltry;
    private TextView mCountOfObjetctInCluster;
    private LinearLayout lyFilter;

    private NetworkImageView btn_choice_profil;
    private ListView listViewPos;

    /**
     * True when the camera came from restored state; setUpSerchedMerchants then neither clears the
     * map nor refits the camera. New search results and every activity result set it back to
     * false.
     */
    private Boolean mResume = false;
    /**
     * Shared Volley image loader used to fetch the profile thumbnail in showProfilesIco.
     */
    private ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    /**
     * Shown after the user pans the map; tapping it searches the visible region.
     */
    private AppCompatTextView actButtonSearchInThisRange;
    BottomSheetBehavior bottomSheetBehavior;

    /**
     * City id picked in SearchPOSListsActivity. When it is not empty, getSearchObject sends it
     * instead of the stored mCity; a successful search empties it again.
     */
    private String city_id = "";

    public static MapBoxFragment newInstance() { return new MapBoxFragment(); }

    /**
     * The cast requires the host to be a FragmentActivity, and myContext must be set here because
     * onCreate needs it for Mapbox.getInstance.
     */
    @Override public void onAttach(Context context){
        super.onAttach(context);
        myContext=(FragmentActivity) context;
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Retaining the instance keeps fields such as posSavedArrayList across configuration
        // changes, while the view and MapView are rebuilt.
        super.onCreate(savedInstanceState);
        this.setRetainInstance(true);
        // Mapbox must be initialised with the access token before onCreateView inflates the
        // MapView layout.
        Mapbox.getInstance(myContext, getString(R.string.mapbox_access_token));
    }

    @Override
    public void onResume() {
        super.onResume();
        // mapView exists only from onCreateView to onDestroyView, hence the null checks in every
        // lifecycle forward.
        if(mapView!=null) {
            mapView.onResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if(mapView!=null) {
            mapView.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(mapView!=null) {
            mapView.onStop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the progress bar in case a request is still running while the screen goes away.
        dismissDialog();
        if(mMapStateManager != null) {
            // Saving the goto-point flag as 0 makes the next resumeState restore the saved camera
            // instead of centring on the first saved marker.
            mMapStateManager.saveMapState(mapboxMap);
            mMapStateManager.saveMarkersState(posSavedArrayList);
            mMapStateManager.saveMapStateGoTOpoint(0F);
        }
        if(mapView!=null) {
            mapView.onPause();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if(mapView!=null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the click listener added in onStyleLoaded so the map stops calling back into
        // this fragment.
        if(mapboxMap != null){
            mapboxMap.removeOnMapClickListener(this);
        }
        if(mapView!=null) {
            mapView.onDestroy();
        }
    }

    /**
     * The retained fragment outlives its view on rotation, so the MapView is destroyed with its
     * view; onCreateView makes the next one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(mapView!=null) {
            mapView.onDestroy();
            mapView = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mapView!=null) {
            mapView.onSaveInstanceState(outState);
        }
    }
    @Override public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;

        if(imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        // All views are looked up before showFiltersInfo and checkQtyFiltersInfo run, because both
        // write to mlinearFilters and mMaszFiltry.
        rootView = inflater.inflate(R.layout.fragment_map_box, container, false);

        mapView = (MapView) rootView.findViewById(R.id.mapView);

        mMaszFiltry = (TextView) rootView.findViewById(R.id.tvMaszFiltry);
        mMaszFiltry.setTypeface(TypefaceUtil.getTypeface(0, myContext));
        mMaszFiltry.setText(Html.fromHtml(myContext.getString(R.string.title_iloscfiltrow)));

        mlinearFilters = (LinearLayout) rootView.findViewById(R.id.linearFilters);
        mCountOfObjetctInCluster = (TextView) rootView.findViewById(R.id.tv_count_of_objetct_in_cluster);
        mCountOfObjetctInCluster.setTypeface(TypefaceUtil.getTypeface(1, myContext));
        lyFilter = (LinearLayout) rootView.findViewById(R.id.lyFilter);

        btn_choice_profil = rootView.findViewById(R.id.btn_choice_profil);
        pDialog = (ProgressBar) rootView.findViewById(R.id.simpleProgressBar);
        listViewPos = rootView.findViewById(R.id.list_view_pos);

        showFiltersInfo(checkQtyFiltersInfo());
        // mapView.onCreate must be called before getMapAsync; onMapReady arrives later, once the
        // map is ready.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        fab = (FloatingActionButton) rootView.findViewById(R.id.fabCurrentLocation);
        // The location button stays hidden until enableLocationComponent has activated location
        // tracking.
        fab.setVisibility(View.GONE);

        // The location search runs only when the host activity reports a connection and
        // fine-location permission is granted; otherwise checkLocationPermission requests the
        // permission and the tap does nothing.
        fab.setOnClickListener(view -> {
            MY_WHATDO = 1;
            if (((MainBNActivity) getActivity()).checkConnection(true) && checkLocationPermission()) {
                 try {
                     // Any exception from the location component leaves mLastLocation as it was,
                     // and the null check below then decides whether to search.
                     mLastLocation = mapboxMap.getLocationComponent().getLastKnownLocation();
                 }catch (Exception ex){}
                 if(mLastLocation != null){
                    // Storing mCity as "-1" makes later filter searches, getSearchObject(false),
                    // also use the device location while city_id is empty.
                    SharedPreferences.Editor editor = myContext.getSharedPreferences("ForFilter", Context.MODE_PRIVATE).edit();
                    editor.putString("mCity", "-1");
                    editor.putString("mCityText", getString(R.string.text_twoja_aktualna_lokalizacja));
                    editor.apply();
                    getSearchObject(true);
                 }
            }
        });

        TextView bs = rootView.findViewById(R.id.mSearch);
        bs.setTypeface(TypefaceUtil.getTypeface(0, myContext));
        bs.setOnClickListener(view -> {
            Intent ICitiesActivity = new Intent(myContext, SearchPOSListsActivity.class);
            // Request code 15 is handled in onActivityResult: sId "0" means current location, and
            // otherwise a point or a city comes back.
            startActivityForResult(ICitiesActivity, 15);
        });

        ImageView mViweList = rootView.findViewById(R.id.btn_list_search);
        mViweList.setOnClickListener(view -> {
            ((MainBNActivity) myContext).ShowMap = false;
            ((MainBNActivity) myContext).swithFrame(SearchListFragment.newInstance());
        });

        Button btnFilter = rootView.findViewById(R.id.btnFilter);
        btnFilter.setTypeface(TypefaceUtil.getTypeface(0, myContext));
        btnFilter.setOnClickListener(view -> {
            // Request code 5 triggers getSearchObject(false) in onActivityResult when the filters
            // are confirmed; the coordinates travel as strings.
            Intent iFilterActivity = new Intent(myContext, FilterActivity.class);
            if(mLastLocation != null){
                iFilterActivity.putExtra("mLatitude", String.valueOf(mLastLocation.getLatitude()));
                iFilterActivity.putExtra("mLongitude", String.valueOf(mLastLocation.getLongitude()));
            }
            startActivityForResult(iFilterActivity, 5);
        });

        ImageView imgBtnClearFilters = rootView.findViewById(R.id.btnClearFilters);
        imgBtnClearFilters.setOnClickListener(view -> {
            // Resets the stored filters, then recounts them, which also rewrites the filter label
            // and hides the filter bar when the count is 0.
            clearFiltersInfo();
            showFiltersInfo(checkQtyFiltersInfo());
        });

        mContenerCardNewObjekt = (RelativeLayout) rootView.findViewById(R.id.contenerCardNewObjekt);
        actButtonSearchInThisRange = (AppCompatTextView) rootView.findViewById(R.id.button_search_in_this_range);

        actButtonSearchInThisRange.setOnClickListener(view -> {
            if(((MainBNActivity) myContext).checkConnection(true)) {
                // Uses the camera's current visible region as the search rectangle; mapboxMap must
                // already be ready at this point.
                getSearchObjectMove(mapboxMap.getProjection().getVisibleRegion());
            }
        });

        showProfilesIco();

        LinearLayout linearLayout = rootView.findViewById(R.id.bottom_sheet_behavior_id);
        bottomSheetBehavior = BottomSheetBehavior.from(linearLayout);

        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
            }
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
        // The sheet stays hidden until a tap on the map finds points to list.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        listViewPos.setOnItemClickListener((parent, itemView, position, id) -> {
            // Opening a merchant uses request code 2150, whose result can change that point's
            // favourite icon.
            Pos item = (Pos) listViewPos.getItemAtPosition(position);
            Intent iMerchantActivity = new Intent(myContext, MerchantActivity.class);
            iMerchantActivity.putExtra("merchantsId", item.getId());
            startActivityForResult(iMerchantActivity, 2150);
        });
        return rootView;
    }

    @Override
    public void onMapReady(@NonNull MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;

        // The style depends on the app's night mode; everything that needs the style happens in
        // the load callback.
        mapboxMap.setStyle(AppController.getInstance().IsNightModeActive() ? "mapbox://styles/mapbox/traffic-night-v2" : "mapbox://styles/mapbox/streets-v11", new Style.OnStyleLoaded() {
            @Override
            public void onStyleLoaded(@NonNull Style style) {
                loadedMapStyle = style;

                // Location is enabled first so the location component is active before the stale
                // listener and searches use it.
                enableLocationComponent(style);

                mapboxMap.getUiSettings().setZoomGesturesEnabled(true);
                mapboxMap.getUiSettings().setCompassEnabled(true);
                mapboxMap.getUiSettings().setCompassGravity(Gravity.TOP | Gravity.END);
                mapboxMap.getUiSettings().setCompassMargins(0, 160, 0, 0);
                mapboxMap.addOnMapClickListener(MapBoxFragment.this);
                mapboxMap.addOnCameraIdleListener(MapBoxFragment.this);

                // Only gesture-started moves set bMapMoving, so camera moves made by searches or
                // restores do not show the search-in-this-range button.
                mapboxMap.addOnCameraMoveStartedListener(reason -> {
                   if(reason == MapboxMap.OnCameraMoveStartedListener.REASON_API_GESTURE)
                       bMapMoving = true;
                });

                // When the location fix goes stale, mLastLocation is refreshed from the
                // component's last known location.
                mapboxMap.getLocationComponent().addOnLocationStaleListener(isStale -> {
                    if (isStale) {
                        mLastLocation = mapboxMap.getLocationComponent().getLastKnownLocation();
                    }
                });

                // With clusterMaxZoom 11 in the source options, points stay clustered up to zoom
                // 11 and are separate between 11 and this 14.9 cap.
                mapboxMap.setMaxZoomPreference(14.9);
                // Raises the Mapbox logo by the height of lyFilter so the filter bar does not
                // cover it.
                mapboxMap.getUiSettings().setLogoMargins(mapboxMap.getUiSettings().getLogoMarginLeft(), mapboxMap.getUiSettings().getLogoMarginTop(), mapboxMap.getUiSettings().getLogoMarginRight(), mapboxMap.getUiSettings().getLogoMarginBottom()+lyFilter.getHeight());

                // Zero-duration transitions make layer and property changes appear at once.
                TransitionOptions options = new TransitionOptions(0,0, false);
                style.setTransition(options);

                Drawable imgMC = getResources().getDrawable(R.drawable.ic_pinezka_mc);
                Drawable imgMC_ul = getResources().getDrawable(R.drawable.ic_pinezka_mc_ulubione);
                Drawable imgMC_empty = getResources().getDrawable(R.drawable.ic_pinezka_mc_empty);

                // The icons must be registered before any layer refers to them by id through
                // iconImage.
                style.addImage(SINGLE_ICON_ID, BitmapUtils.getBitmapFromDrawable(imgMC));
                style.addImage(SINGLE_FAVOURITE_ICON_ID, BitmapUtils.getBitmapFromDrawable(imgMC_ul));
                style.addImage(CLUSTER_ICON_ID, BitmapUtils.getBitmapFromDrawable(imgMC_empty));
                // The source clusters points within a 50-pixel radius up to zoom 11. Its layers
                // are added later by addClusteredGeoJsonSource, when refreshSource first has data.
                source = new GeoJsonSource(POS_SOURCE_ID,
                        new GeoJsonOptions()
                                .withCluster(true)
                                .withClusterMaxZoom(11)
                                .withMaxZoom(25)
                                .withMinZoom(0)
                                .withClusterRadius(50)
                                .withClusterProperty("max", Expression.max(Expression.accumulated(),
                                        Expression.get("max")), Expression.get("mag"))
                                .withClusterProperty("sum", Expression.literal("+"),
                                        Expression.get("mag"))
                                .withClusterProperty("felt", Expression.literal("any"),
                                        Expression.neq(Expression.get("felt"), Expression.literal("null")))
                );

                style.addSource(source);
                // Called last because it needs both the added source and mapboxMap to restore
                // markers and move the camera.
                resumeState();
            }
        });

        mapboxMap.getStyle(new Style.OnStyleLoaded() {
            @Override
            public void onStyleLoaded(@NonNull Style style) {
                // Reads the source back from the loaded style by its id; getSourceAs gives null if
                // no source with that id is present.
                source = style.getSourceAs(POS_SOURCE_ID);
            }
        });
    }

    /**
     * Each call removes and then re-adds the layers, so repeated refreshes never add a layer id
     * twice. Layers are added in order: single points, then the three cluster tiers, then the
     * count labels on top.
     */
    private void addClusteredGeoJsonSource(@NonNull Style loadedMapStyle) {
        // Single points use the icon named in their "imageSRC" property
        SymbolLayer unclustered = new SymbolLayer("unclustered-points",POS_SOURCE_ID);
        unclustered.withProperties(iconAllowOverlap(true),
                iconImage(get(literal("imageSRC")))
                );

        if (loadedMapStyle.getLayer("unclustered-points") != null) {
            loadedMapStyle.removeLayer("unclustered-points");
        }
        loadedMapStyle.addLayer(unclustered);

        // The thresholds make three non-overlapping tiers: cluster-0 takes 150 points or more,
        // cluster-1 takes 20 to 149, and cluster-2 takes 0 to 19. For example, a cluster of 35
        // points matches only cluster-1.
        int[] layers = new int[]{150, 20, 0};
        for (int i = 0; i < layers.length; i++) {
            SymbolLayer cluster = new SymbolLayer("cluster-" + i, POS_SOURCE_ID);
            cluster.setProperties(iconImage(CLUSTER_ICON_ID));
            Expression pointCount = toNumber(get(POINT_COUNT));
            // Each cluster layer shows only clusters within its "point_count" range
            cluster.setFilter(
                    i == 0
                            ? all(has(POINT_COUNT),
                            gte(pointCount, literal(layers[i]))
                    ) :
                    all(has(POINT_COUNT),
                            gte(pointCount, literal(layers[i])),
                            lt(pointCount, literal(layers[i-1]))
                    )

            );
            if (loadedMapStyle.getLayer("cluster-" + i) != null) {
                loadedMapStyle.removeLayer("cluster-" + i);
            }
            loadedMapStyle.addLayer(cluster);
        }

        // Cluster count labels
        if (loadedMapStyle.getLayer("count") != null)
            loadedMapStyle.removeLayer("count");

        // The count label prints point_count in white over the cluster icon, shifted up half an
        // em; it ignores placement so labels never hide each other.
        loadedMapStyle.addLayer(new SymbolLayer("count", POS_SOURCE_ID)
                .withProperties(
                        textField(Expression.toString(get(POINT_COUNT))),
                        textSize(13f),
                        textColor(Color.WHITE),
                        textIgnorePlacement(true),
                        PropertyFactory.textOffset( new Float[]{0f,-0.5f}),
                        textAllowOverlap(true)
                ));
    }

    @Override
    public boolean onMapClick(@NonNull LatLng point) {
        if (mapboxMap == null) {
            return false;
        }
        return handleClickIcon(mapboxMap.getProjection().toScreenLocation(point));
    }

    @Override
    public void onCameraIdle() {
        showSearchInThisRange();
    }

    /**
     * Needs both the source and featureCollection; it pushes the data first and then rebuilds the
     * layers on the current style. Without a style, the data is set but no layers are added.
     */
    private void refreshSource() {
        if (mapboxMap == null) {
            return;
        }
        if (source != null && featureCollection != null) {
            source.setGeoJson(featureCollection);

            if(mapboxMap.getStyle()!=null){
                Objects.requireNonNull(mapboxMap.getStyle());
                addClusteredGeoJsonSource( Objects.requireNonNull(mapboxMap.getStyle())
                );
            }else{
                return;
            }
        }
    }

    /**
     * Hides the sheet, then collects the points under the tap from every rendered layer. A cluster
     * adds all its leaves, up to 1000 from offset 0, and a single feature adds itself if it has an
     * "id". Ids are deduplicated because one spot can be matched by several layers. Every listed
     * item is marked not favourite, and the result is true whenever any feature was hit.
     */
    private boolean handleClickIcon(PointF screenPoint) {
        if (mapboxMap == null) {
            return false;
        }
        Boolean isFavourite =false;
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        HashMap<String, Pos> posMarkersMapList =new HashMap<String, Pos>();
        posClastersArrayList = new ArrayList<>();

        Pos pos;

        List<Feature> features = mapboxMap.queryRenderedFeatures(screenPoint);
        if (!features.isEmpty()) {

            if(features.size()>0) {
                for (int i = 0; i < features.size(); i++) {
                    Feature feature = features.get(i);
                    if (feature.geometry().type() == "Point") {
                        // The source is taken from the loaded style each time so getClusterLeaves
                        // works on the registered instance.
                        source = loadedMapStyle.getSourceAs(POS_SOURCE_ID);
                        JsonElement clusterForJSONID = feature.properties().get("cluster");
                        if (clusterForJSONID != null && !clusterForJSONID.isJsonNull() && clusterForJSONID.getAsBoolean()) {
                            // Fetches up to 1000 leaves of this cluster, starting at offset 0; the
                            // local featureCollection shadows the field of the same name.
                            FeatureCollection featureCollection = source.getClusterLeaves(feature, 1000, 0);
                            for (int i2 = 0; i2 < featureCollection.features().size(); i2++) {
                                Feature featureTMP = featureCollection.features().get(i2);
                                pos = new Pos();

                                pos.setId(featureTMP.getStringProperty("id"));
                                pos.setName(featureTMP.getStringProperty("name"));
                                pos.setAddress(featureTMP.getStringProperty("address"));
                                pos.setDescription(featureTMP.getStringProperty("description"));
                                pos.setOpening_hour(featureTMP.getStringProperty("openingHour"));
                                pos.setIs_favourite(isFavourite);

                                if(!posMarkersMapList.containsKey(featureTMP.getStringProperty("id"))) {
                                    posClastersArrayList.add(pos);
                                    posMarkersMapList.put(featureTMP.getStringProperty("id"), pos);
                                }
                            }
                            // Sheet height depends on the count: exactly 2 items use 0.35, and 3
                            // or more use 0.6.
                            if (posClastersArrayList.size() == 2)
                                bottomSheetBehavior.setHalfExpandedRatio(0.35f);
                            else if (posClastersArrayList.size() >= 2)
                                bottomSheetBehavior.setHalfExpandedRatio(0.6f);

                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

                        } else {
                            pos = new Pos();
                            // Only features with an "id" property are listed; the other properties
                            // are then read with getAsString.
                            if(feature.properties().get("id") != null) {
                                pos.setId(feature.properties().get("id").getAsString());
                                pos.setName(feature.properties().get("name").getAsString());
                                pos.setAddress(feature.properties().get("address").getAsString());
                                pos.setDescription(feature.properties().get("description").getAsString());
                                pos.setOpening_hour(feature.properties().get("openingHour").getAsString());
                                pos.setIs_favourite(isFavourite);
                                if(!posMarkersMapList.containsKey(feature.properties().get("id").getAsString())){
                                    posClastersArrayList.add(pos);
                                    posMarkersMapList.put(feature.properties().get("id").getAsString(), pos);
                                }
                                // A single listed point uses a 0.22 half-expanded height.
                                if(posClastersArrayList.size() == 1)
                                    bottomSheetBehavior.setHalfExpandedRatio(0.22f);
                                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            }
                        }
                    }
                }
                // Fills the list from posClastersArrayList; when nothing was collected,
                // loadContent leaves the sheet as it is.
                loadContent(myContext);
            }
            return true;
        } else {
            return false;
        }
    }
    /**
     * Only a non-empty list updates the count label, gets a new adapter and opens the sheet
     * half-expanded. Exceptions are printed so that a tap cannot crash the screen.
     */
    private void loadContent(Context mContext) {
        try {

            if (posClastersArrayList.size() > 0) {
                mCountOfObjetctInCluster.setText(String.format(myContext.getString(R.string.count_of_objetct_in_cluster), String.valueOf(posClastersArrayList.size())));
                adapterPos = new PosMapListAdapter(mContext, posClastersArrayList);
                listViewPos.setAdapter(adapterPos);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The permission warning is suppressed because the method checks the permission with
     * PermissionsManager before touching location. Without permission it asks through a
     * PermissionsManager whose answer comes back in onPermissionResult.
     */
    @SuppressWarnings({"MissingPermission"})
    private void enableLocationComponent(@NonNull Style loadedMapStyle) {
        // Check if permissions are enabled and if not request
        if (PermissionsManager.areLocationPermissionsGranted(myContext)) {

            // Get an instance of the component
            LocationComponent locationComponent = mapboxMap.getLocationComponent();

            // Activate with a built LocationComponentActivationOptions object
            locationComponent.activateLocationComponent(
                    LocationComponentActivationOptions.builder(myContext, loadedMapStyle).build());

            // Enable to make component visible
            locationComponent.setLocationComponentEnabled(true);

            // Set the component's camera mode
            locationComponent.setCameraMode(CameraMode.TRACKING);

            // Set the component's render mode
            locationComponent.setRenderMode(RenderMode.COMPASS);

            // Showing the location button here ties it to an active location component.
            fab.setVisibility(View.VISIBLE);

        } else {
            permissionsManager = new PermissionsManager(this);
            permissionsManager.requestLocationPermissions(myContext);
        }
    }

    @Override
    public void requestPermissionsResult() {
        if (mapboxMap == null) {
            return;
        }
        Style style = mapboxMap.getStyle();
        if (style != null) {
            enableLocationComponent(style);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Passes the system result to permissionsManager, which then calls onPermissionResult on
        // this listener; permissionsManager is created only when enableLocationComponent asks for
        // permission.
        permissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onExplanationNeeded(List<String> permissionsToExplain) {

    }

    @Override
    public void onPermissionResult(boolean granted) {
        // On grant, location setup runs again once the style is available; a denial changes
        // nothing.
        if (granted) {
            // Permission accepted by the user, set up location tracking again
            mapboxMap.getStyle(new Style.OnStyleLoaded() {
                @Override
                public void onStyleLoaded(@NonNull Style style) {
                    enableLocationComponent(style);
                }
            });
        }
    }

    /**
     * Creates the state manager, loads the saved markers and picks a camera position. With a goto
     * flag of 0, it uses the saved camera or setWarszawa. Otherwise it centres on the first saved
     * marker at zoom 13, which needs a non-empty saved list. mResume is true in both restored
     * cases, so setUpSerchedMerchants keeps that camera.
     */
    public void resumeState() {
        mMapStateManager = new MapBoxStateManager(myContext);
        posSavedArrayList = mMapStateManager.getSavedMarkers();

        rebuildFeatureCollection();
        CameraPosition position;
        if (mMapStateManager.getMapStateGoTOpoint() == 0) {
            CameraPosition cameraSaved = mMapStateManager.getSavedCameraPosition();
            if (cameraSaved != null) {
                mResume = true;
                // Use the saved camera state to create a new CameraPosition
                position = new CameraPosition.Builder()
                        .target(cameraSaved.target)
                        .zoom(cameraSaved.zoom)
                        .tilt(cameraSaved.tilt)
                        .build();
            } else {
                // No saved camera leaves mResume false, so setUpSerchedMerchants may still refit
                // the camera to the restored markers.
                position = setWarszawa();
            }
        } else {
            mResume = true;
            position = new CameraPosition.Builder()
                    .target(new LatLng(posSavedArrayList.get(0).getLatitude(), posSavedArrayList.get(0).getLongitude()))
                    .zoom(13)
                    .tilt(0)
                    .build();
        }
        // Move the camera to the new position
        mapboxMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
        // Draws the restored markers through the normal path so the source and layers match
        // posSavedArrayList.
        setUpSerchedMerchants(posSavedArrayList, null);
    }

    /**
     * Turns each Pos into a Point feature carrying the properties that handleClickIcon reads back
     * and the "imageSRC" icon id. A null list leaves featureCollection unchanged.
     */
    private void rebuildFeatureCollection() {
        List<Feature> featureList = new ArrayList<>();
        Point point;
        Feature feature;
        Pos m ;
        if(posSavedArrayList == null)    return;
        for(int i = 0; i < posSavedArrayList.size(); i++) {
            m = posSavedArrayList.get(i);
            // Point.fromLngLat takes longitude first, unlike LatLng.
            point = Point.fromLngLat(m.getLongitude(),m.getLatitude());
            feature = Feature.fromGeometry(point);
            feature.addStringProperty("id", m.getId());
            feature.addStringProperty("name", m.getName());
            feature.addStringProperty("address", m.getAddress());
            feature.addStringProperty("description", m.getDescription());
            feature.addStringProperty("openingHour", m.getOpening_hour());
            feature.addStringProperty("imageSRC",(m.getIs_favourite()) ? SINGLE_FAVOURITE_ICON_ID : SINGLE_ICON_ID);
            featureList.add(feature);
        }
        featureCollection = FeatureCollection.fromFeatures(featureList);
    }

    /**
     * Builds a fixed fallback camera at zoom 5 with no tilt, used when nothing was saved.
     */
    private CameraPosition setWarszawa() {
        LatLng latLng;
        CameraPosition position;

        latLng =new LatLng(51.470000, 19.280000);
        position = new CameraPosition.Builder()
                .target(latLng)
                .zoom(5.0)
                .tilt(0)
                .build();
        return position;
    }

    private void showSearchInThisRange() {
        // The button is visible only while a gesture move has not yet been answered by a search.
        actButtonSearchInThisRange.setVisibility(bMapMoving ? View.VISIBLE : View.GONE);
    }

    private void showNewObject() {
        // Removes all existing cards first so the container shows exactly posArrayListNew.
        mContenerCardNewObjekt.removeAllViews();
        for (int i = 0; i < posArrayListNew.size(); i++) {
            final MyCardNewObject mMyCardNewObject = new MyCardNewObject(myContext, "0");

            LayoutInflater inflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.content_new_object, mMyCardNewObject);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mMyCardNewObject.setLayoutParams(params);
            mMyCardNewObject.SetValues(posArrayListNew.get(i));
            // Closing a card removes it and reports the id through setCloseNewObject. Show-in-map
            // centres on the point and animates to zoom 15. Details opens MerchantActivity with
            // code 2150.
            mMyCardNewObject.setNewPOSListener(new INewPOSListener() {
                @Override
                public void onCloseEvent(Pos m) {
                    mContenerCardNewObjekt.removeView(mMyCardNewObject);
                    //Zamykaj w bazie
                    setCloseNewObject(m.getId());
                }

                @Override
                public void onShowInMapEvent(Pos m) {
                    LatLng latLng = new LatLng(m.getLatitude(), m.getLongitude());
                    mapboxMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                    mapboxMap.animateCamera(CameraUpdateFactory.zoomTo(15));
                }

                @Override
                public void onShowDetailsEvent(Pos m) {
                    Intent iMerchantActivity = new Intent(myContext, MerchantActivity.class);
                    iMerchantActivity.putExtra("merchantsId", m.getId());
                    startActivityForResult(iMerchantActivity, 2150);
                }
            });

            // Adding the card is posted to the UI thread because this method is also reached from
            // loader callbacks.
            myContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mContenerCardNewObjekt.addView(mMyCardNewObject);
                }
            });
        }
    }

    /**
     * Recomputes posArrayListNew from posSavedArrayList so the cards match the current results.
     */
    private void rebuildNewObjects() {
        //Nowe obiekty
        posArrayListNew.clear();
        for(int i = 0; i< posSavedArrayList.size(); i++){
            Pos m = posSavedArrayList.get(i);
            if(m.getIs_new()){
                posArrayListNew.add(m);
            }
        }
    }

    /**
     * Sends the close request for one new object while the progress bar shows. Success and failure
     * both just hide the progress bar on the UI thread, and an exception during setup hides it
     * too.
     */
    private void setCloseNewObject(String sId){
        final MerchantConfirmNew mcn = new MerchantConfirmNew(myContext);
        //DIALOG
        try {
            showPDialog();
            mcn.setOnEventListener(new MerchantConfirmNew.IDataLoaderCallback<String>() {
                @Override
                public void onCallSuccess(String response) {
                    myContext.runOnUiThread(() -> {
                        hidePDialog();
                      });
                }
                @Override
                public void onCallFailure(String errorMessage) {
                    myContext.runOnUiThread(() -> {
                        hidePDialog();
                    });
                }
            });
            mcn.Set(sId);
        } catch (Exception e) {
            hidePDialog();
            e.printStackTrace();
        }
    }

    /**
     * Searches the given region with the stored filters. The range param starts at "5" and is then
     * set from mRange. The services string is split on ";": "3;7" gives service_id[0]=3 and
     * service_id[1]=7, and an empty string gives a single empty service_id[0].
     */
    private void getSearchObjectMove(VisibleRegion visibleRegion) {
        MY_WHATDO = 2;
        showPDialog();
        MerchantMap mm = new MerchantMap(myContext);
        showFiltersInfo(checkQtyFiltersInfo());
        mm.addParam("range", "5");

        SharedPreferences settings = myContext.getSharedPreferences("ForFilter", Context.MODE_PRIVATE);
        if(settings != null){
            mm.addParam("extra_paid", settings.getString("mSurcharge", "0"));
            mm.addParam("only_new", settings.getString("mObjects", "0"));
            mm.addParam("package_id", settings.getString("mPackage", "0"));
            mm.addParam("range", settings.getString("mRange", "5"));
            String[] keys = settings.getString("mKindServices", "").split(";");
            for (int i=0; i<keys.length; i++){
                mm.addParam("service_id[" + String.valueOf(i) + "]", keys[i]);
            }
        }
        if (visibleRegion != null) {
             // Corners come from nearLeft and farRight. Top-left uses farRight's latitude with
             // nearLeft's longitude, and bottom-right uses nearLeft's latitude with farRight's
             // longitude.
             LatLng latLngSW = visibleRegion.nearLeft;
             LatLng latLngNE = visibleRegion.farRight;

            mm.addParam("map_area_rectangle[top_left_latitude]", String.valueOf(latLngNE.getLatitude()));
            mm.addParam("map_area_rectangle[top_left_longitude]", String.valueOf(latLngSW.getLongitude()));
            mm.addParam("map_area_rectangle[bottom_right_latitude]", String.valueOf(latLngSW.getLatitude()));
            mm.addParam("map_area_rectangle[bottom_right_longitude]", String.valueOf(latLngNE.getLongitude()));
        }
        // Set up callbacks
        mm.setOnEventListener(new MerchantMap.IDataLoaderCallback<ArrayList<Pos>>() {
            @Override
            public void onCallSuccess(ArrayList<Pos> posArrayList) {
                // Clearing mResume lets setUpSerchedMerchants fit the camera to the new results.
                mResume = false;
                posSavedArrayList = posArrayList;
                rebuildNewObjects();
                rebuildFeatureCollection();
                myContext.runOnUiThread(() -> {
                    // bMapMoving is still true during this call, so the map is not cleared; it is
                    // reset only afterwards, which also hides the range button.
                    setUpSerchedMerchants(posSavedArrayList,null);
                    showNewObject();
                    bMapMoving = false;
                    hidePDialog();
                    showSearchInThisRange();
                });
            }
            @Override
            public void onCallFailure(String errorMessage) {
                // On failure the gesture flag is still reset and the button hidden, so the user
                // must pan again to retry.
                myContext.runOnUiThread(() -> {
                    bMapMoving = false;
                    hidePDialog();
                    showSearchInThisRange();
                });
            }
        });
        mm.Load();
    }

    /**
     * Builds the request in one of two modes. Filter mode reads the stored preferences, and
     * location mode centres on the last known location. The early returns happen before the
     * progress bar is shown, so no progress is left on screen. The finished request replaces
     * posSavedArrayList and redraws.
     */
    private void getSearchObject(boolean bMyLocation) {
        MerchantList ml = new MerchantList(myContext);
        LatLng mLMyLocation = null;
        try {
            HashMap<String,String> params = new HashMap<String,String>();

            SharedPreferences settings = myContext.getSharedPreferences("ForFilter", Context.MODE_PRIVATE);
            showFiltersInfo(checkQtyFiltersInfo());
            if(!bMyLocation) {
                if(settings == null) {return; }
                // mCity, mSurcharge, mObjects and mRange fall back to "0", "0", "0" and "5" when
                // they are missing.
                params.put("city_id", settings.getString("mCity", "0"));
                params.put("extra_paid", settings.getString("mSurcharge", "0"));
                params.put("only_new", settings.getString("mObjects", "0"));
                params.put("range", settings.getString("mRange", "5"));

                // Package ids are sent only when mOnlyMyPackage is "1"; for example, "4;9" gives
                // package_id[0]=4 and package_id[1]=9.
                if(settings.getString("mOnlyMyPackage", "0").equals("1")){
                    String[] keys = settings.getString("mPackage", "0").split(";");
                    for (int i=0; i<keys.length; i++){
                        params.put("package_id[" + String.valueOf(i) + "]", keys[i]);
                    }
                }
                String[] keys = settings.getString("mKindServices", "").split(";");
                // Checking the first key skips services entirely when mKindServices is empty,
                // because splitting "" yields one empty element.
                if(!keys[0].isEmpty()) {
                  for (int i = 0; i < keys.length; i++) {
                    params.put("service_id[" + String.valueOf(i) + "]", keys[i]);
                  }
                }
                MY_WHATDO = 2;
                // An mCity of "-1" means "near me", but only while no city_id was picked; the city
                // param is then swapped for the user's coordinates.
                if (settings.getString("mCity", "0").equals("-1") && city_id.isEmpty()){
                    params.remove("city_id");

                    // Stops silently when GPS is off, permission is missing or no location is
                    // known; no request is sent in these cases.
                    if(!Alerts.checkForEnablingGPS(myContext)) return;
                    if(!checkLocationPermission()) return;

                    Location lastKnownLocation = mapboxMap.getLocationComponent().getLastKnownLocation();
                    mLastLocation = lastKnownLocation;
                    if(lastKnownLocation == null) return;

                    params.put("user_location[latitude]", String.valueOf(lastKnownLocation.getLatitude()));
                    params.put("user_location[longitude]", String.valueOf(mLastLocation.getLongitude()));
                }else{
                    params.remove("user_location[latitude]");
                    params.remove("user_location[longitude]");
                    // A picked city_id replaces the stored mCity.
                    if(!city_id.isEmpty()){
                        params.remove("city_id");
                        params.put("city_id", city_id);
                    }
                }
            }else{
                // Location mode always sends range "3" and moves the camera to the user at zoom
                // 13. If mLastLocation is null, the request still goes out with none of these
                // params.
                if(!Alerts.checkForEnablingGPS(myContext)) return;
                if(!checkLocationPermission()) return;
                mLastLocation = mapboxMap.getLocationComponent().getLastKnownLocation();
                if(mLastLocation != null) {
                    if(settings != null) {
                        params.put("extra_paid", settings.getString("mSurcharge", "0"));
                        params.put("only_new", settings.getString("mObjects", "0"));
                        if(settings.getString("mOnlyMyPackage", "0").equals("1")){
                            String[] keys = settings.getString("mPackage", "0").split(";");
                            for (int i=0; i<keys.length; i++){
                                params.put("package_id[" + String.valueOf(i) + "]", keys[i]);
                            }
                        }
                        String[] keysM = settings.getString("mKindServices", "").split(";");
                        if(!keysM[0].isEmpty()) {
                            for (int i = 0; i < keysM.length; i++) {
                                params.put("service_id[" + String.valueOf(i) + "]", keysM[i]);
                            }
                        }
                    }
                    params.put("user_location[latitude]", String.valueOf(mLastLocation.getLatitude()));
                    params.put("user_location[longitude]", String.valueOf(mLastLocation.getLongitude()));
                    params.put("range", "3");

                    mLMyLocation = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                    CameraPosition position;
                    position = new CameraPosition.Builder()
                            .target(mLMyLocation)
                            .build();
                    mapboxMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
                    mapboxMap.animateCamera(CameraUpdateFactory.zoomTo(13));
                }
            }

            showPDialog();
            ml.AddParamRange(params);

            // Set up callbacks
            final LatLng finalLMyLocation = mLMyLocation;
            ml.setOnEventListener(new MerchantList.IDataLoaderCallback<ArrayList<Pos>>() {
                @Override
                public void onCallSuccess(ArrayList<Pos> posArrayList) {
                    mResume = false;
                    posSavedArrayList = posArrayList;
                    posArrayListNew.clear();

                    // Same filtering as rebuildNewObjects, done inline before the features are
                    // rebuilt.
                    for(int i = 0; i< posSavedArrayList.size(); i++){
                        Pos m = posSavedArrayList.get(i);
                        if(m.getIs_new()){
                            posArrayListNew.add(m);
                        }
                    }
                    rebuildFeatureCollection();
                    myContext.runOnUiThread(() -> {
                        if (!bMyLocation) {
                            setUpSerchedMerchants(posSavedArrayList, null);
                        } else {
                            setUpSerchedMerchants(posSavedArrayList, finalLMyLocation);
                        }
                        showNewObject();
                        hidePDialog();
                        bMapMoving = false;
                        // Clearing city_id means the next filter search goes back to the stored
                        // mCity.
                        city_id = "";
                    });
                }
                @Override
                public void onCallFailure(String errorMessage) {
                    myContext.runOnUiThread((new Runnable() {
                        public void run() {
                            bMapMoving = false;
                            hidePDialog();
                        }
                    }));
                }
            });
            ml.Get();
        } catch (Exception e) {
            // Any exception while building or sending the request resets the gesture flag and
            // hides the progress bar.
            bMapMoving = false;
            hidePDialog();
            e.printStackTrace();
        }
    }

    /**
     * Redraws posSavedArrayList and then moves the camera. With more than one item and mResume
     * false, it fits all points, plus oMyLocation when given, with no padding. With exactly one
     * item and mResume false, it centres on that item and keeps the zoom. With no items, the
     * camera stays where it is.
     */
    private void setUpSerchedMerchants(ArrayList<Pos> posArrayList, LatLng oMyLocation ){
        if (posArrayList == null) {
            return;
        }
        if (mapboxMap == null) {
            return;
        }
        if(posMarkerMap == null)
            posMarkerMap = new HashMap<>();

        // The map is cleared and posMarkerMap reset only when this is neither a restore nor a
        // response to a gesture move.
        if(!mResume && !bMapMoving) {
            mapboxMap.clear();
            posMarkerMap = new HashMap<>();
        }
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        if(oMyLocation!=null){
            boundsBuilder.include(oMyLocation);
        }
        Pos m;
        for (int i = 0; i < posArrayList.size(); i++) {
            m = posArrayList.get(i);
            if(m ==  null)  continue;
            // Ids containing "-1" anywhere, such as "-1" or "5-10", only widen the bounds and are
            // not added to posMarkerMap.
            if(m!= null && m.getId().contains("-1")){
                boundsBuilder.include(new LatLng(m.getLatitude(), m.getLongitude()));
                continue;
            }
            if(!posMarkerMap.containsKey(i)){
                posMarkerMap.put(m.getId(), m);
                boundsBuilder.include(new LatLng(m.getLatitude(), m.getLongitude()));
            }
        }
        // Features are rebuilt from posSavedArrayList, not from the posArrayList argument; every
        // caller passes posSavedArrayList.
        rebuildFeatureCollection();
        refreshSource();

        if (posArrayList.size() > 1){
            if (!mResume){
                if(mapboxMap !=null) {
                    mapboxMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 0));
                }
            }
        }else if (posArrayList.size() == 1 && !mResume){
            CameraPosition position = new CameraPosition.Builder()
                    .target(new LatLng(posArrayList.get(0).getLatitude(), posArrayList.get(0).getLongitude()))
                    .build();
            if(mapboxMap !=null) {
                mapboxMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
            }
        }
    }

    /**
     * Counts the active filters and writes the label; for example, mCity "-1" and mSurcharge "1"
     * give 2, which uses the plural title_iloscfiltrow string. The city counts only when mCity is
     * not the cleared value "-100" or a city_id is set, and mCity is not "0". An mKindServices of
     * "" also counts as a filter, since only "0" is treated as unset.
     */
    private int checkQtyFiltersInfo() {
        int iRetValue = 0;
        SharedPreferences settings = myContext.getSharedPreferences("ForFilter",  Context.MODE_PRIVATE);

        if (!settings.getString("mCity", "-100").equals("-100") || !city_id.isEmpty()) {
            if (!settings.getString("mCity", "0").equals("0")) {
                iRetValue++;
            }
        }
        if (!settings.getString("mSurcharge", "0").equals("0")) {
            iRetValue++;
        }
        if (!settings.getString("mRange", "5").equals("5")) {
            iRetValue++;
        }
        if (settings.getString("mOnlyMyPackage", "0").equals("1")) {
            if (!settings.getString("mPackage", "").equals("")) {
                iRetValue++;
            }
        }
        if (!settings.getString("mObjects", "0").equals("0")) {
            iRetValue++;
        }
        if (!settings.getString("mKindServices", "0").equals("0")) {
            iRetValue++;
        }
        String sFiltersText = iRetValue > 1 ? String.format(myContext.getString(R.string.title_iloscfiltrow), String.valueOf(iRetValue)) : String.format(myContext.getString(R.string.title_iloscfiltrow2), String.valueOf(iRetValue));
        mMaszFiltry.setText(Html.fromHtml(sFiltersText));
        return iRetValue;
    }

    /**
     * Writes the cleared defaults: mCity "-100", range "5" and services "0". mPackage and
     * mOnlyMyPackage are not reset. commit writes synchronously before the caller recounts the
     * filters.
     */
    private void clearFiltersInfo(){
        SharedPreferences settings = myContext.getSharedPreferences("ForFilter",  Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("mCity", "-100");
        editor.putString("mCityText", myContext.getString(R.string.text_cities_select));
        editor.putString("mRange", "5");
        editor.putString("mKindServices", "0");
        editor.putString("mKindServicesText",  myContext.getString(R.string.text_filter_item_sumaryall));
        editor.putString("mPackageText", myContext.getString(R.string.text_filter_item_sumaryall));
        editor.putString("mObjects", "0");
        editor.putString("mSurcharge", "0");
        editor.commit();
    }

    private void showFiltersInfo(int qtyFilters){
        // The filter bar is shown only when at least one filter is active.
        mlinearFilters.setVisibility((qtyFilters > 0 ? View.VISIBLE : View.GONE));
    }

    /**
     * With a current profile, it seeds mPackage with that profile's id when no package is stored
     * and shows its thumbnail, falling back to a default image. Tapping the icon opens the profile
     * chooser (code 20) only when more than one distinct profile exists.
     */
    private void showProfilesIco() {
        if(AppController.getInstance().getCurrentProfile() != null) {
            pl.sysazo.Models.Package pCurrentProfile = AppController.getInstance().getCurrentProfile();
            SharedPreferences settings = myContext.getSharedPreferences("ForFilter", Context.MODE_PRIVATE);
            if (settings.getString("mPackage", "0").equals("0")) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("mPackage", pCurrentProfile.getId());
                editor.putString("mPackageText", pCurrentProfile.getName());
                editor.commit();
            }

            String szUrl = AppController.getInstance().getCurrentProfile().getThumbnailUrl();
            btn_choice_profil.setImageUrl(
                    szUrl,
                    imageLoader);
            btn_choice_profil.setDefaultImageResId(R.drawable.pakiety_razem);

            if(AppController.getInstance().getProfilesDistinct().size() > 1){
                btn_choice_profil.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (((MainBNActivity) getActivity()).checkConnection(true)) {
                            Intent iChoiceProfile = new Intent(getActivity(), ChoiceProfileActivity.class);
                            startActivityForResult(iChoiceProfile, 20);
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns true only when fine location is already granted. Otherwise it starts the request
     * with code 99 and returns false, so callers give up and the user must act again after
     * granting.
     */
    public boolean checkLocationPermission() {
        if (ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //Ask for permission
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            } else {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            }
            return false;
        } else {
            //Permission already granted
            return true;
        }
    }

    private void showPDialog() {
        if(pDialog != null)
            pDialog.setVisibility(View.VISIBLE);
    }
    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.setVisibility(View.GONE);
        }
    }
    /**
     * Hides the progress bar like hidePDialog; onPause uses it so the bar is not left visible.
     */
    private void dismissDialog(){
        if(pDialog != null)
            pDialog.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reset first so any redraw caused by a result fits the camera to the new data.
        mResume = false;
        // Code 5 is the filter screen; confirmed filters start a stored-filter search when
        // connected.
        if(requestCode==5){
            if (resultCode == Activity.RESULT_OK) {
                if(((MainBNActivity)getActivity()).checkConnection(true)) {
                    getSearchObject(false);
                }
            }
        }

        // Code 2150 is the merchant screen; it returns posId and posIsFavourite. The matching Pos
        // gets the new flag, and the redraw switches its icon.
        if(requestCode==2150){
            if (resultCode == Activity.RESULT_OK) {

                if (data == null) {
                    return;
                }
                Bundle extras = data.getExtras();
                if (extras != null) {
                    String sId = extras.getString("posId");
                    Boolean bFavourite = extras.getBoolean("posIsFavourite");
                    for(int i = 0; i < posSavedArrayList.size(); i++){
                        if(posSavedArrayList.get(i).getId().equals(sId)){
                            posSavedArrayList.get(i).setIs_favourite(bFavourite);
                            break;
                        }
                    }
                }

                setUpSerchedMerchants(posSavedArrayList, null);
                RatingsDialog ratingsDialog = new RatingsDialog(myContext);
                        ratingsDialog
                        .setRateText(getResources().getString(R.string.rates_message))
                        .setTitle(getResources().getString(R.string.rates_title))
                        .setNeverButtonText(getResources().getString(R.string.rates_button_remainmelater))
                        .showAfter(5);

            }
        }

        if(requestCode==15){
            if (resultCode == Activity.RESULT_OK) {
                if(((MainBNActivity)getActivity()).checkConnection(true)) {
                    if (data == null) {
                        return;
                    }
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // An sId of "0" means the user chose current location: the camera jumps
                        // there at zoom 15 and a location search follows. Errors are swallowed.
                        if (extras.getString("sId").equals("0")) {
                            MY_WHATDO = 1;
                            if (checkLocationPermission()) {
                              try {
                                mLastLocation = mapboxMap.getLocationComponent().getLastKnownLocation();
                                if(mLastLocation != null) {
                                    CameraPosition position = new CameraPosition.Builder()
                                            .target(new LatLng(mLastLocation.getLatitude(),mLastLocation.getLongitude()))
                                            .zoom(15.0)
                                            .tilt(0)
                                            .build();
                                        // Move the camera to the new position
                                        mapboxMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
                                }
                               getSearchObject(true);
                              } catch (Exception e) {  }
                            }
                        } else {
                            Pos oPOSObject = (Pos) extras.getSerializable("SearchObj");
                            //Tutaj stworzyc filtr z miastem
                            if (oPOSObject != null) {
                                // An id of digits with an optional decimal part, such as "123" or
                                // "12.5", is treated as a single point shown alone. Any other id
                                // is taken as a city id for a filter search.
                                if (oPOSObject.getId().matches("\\d+(?:\\.\\d+)?")){
                                    posSavedArrayList = new ArrayList<>();
                                    posSavedArrayList.add(oPOSObject);
                                    setUpSerchedMerchants(posSavedArrayList, null);
                                }else{
                                    city_id = oPOSObject.getId();
                                    SharedPreferences settings = myContext.getSharedPreferences("ForFilter", Context.MODE_PRIVATE);
                                    if (settings == null) {
                                        SharedPreferences.Editor editor = settings.edit();
                                        editor.apply();
                                    }
                                    getSearchObject(false);
                                }
                            }
                        }
                    }
                }
            }
        }
        //Choice_Profile
        if(requestCode==20){
            if (resultCode == Activity.RESULT_OK) {
                if(((MainBNActivity)getActivity()).checkConnection(false)) {
                   showProfilesIco();
                   getSearchObject(false);
                }
            }
        }

    }

}
