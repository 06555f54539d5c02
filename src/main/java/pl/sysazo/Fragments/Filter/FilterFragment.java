/*
 * Builds the search filter screen inside FilterActivity: a city picker, a range slider, a
 * service-kind picker and three toggles. Values are read from the "ForFilter" SharedPreferences
 * when the view is created, and getNewValues writes them back under the same keys. A change from
 * the slider, a toggle or either picker turns the current values into a request map through
 * getSearchParams. That map goes to the host's getSearchObjectNumber. The NoLoading flag silences
 * the change listeners while stored values are applied, and the static bundle carries the range
 * and toggle values across recreation until the next onResume.
 */
package pl.sysazo.Fragments.Filter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;

import pl.sysazo.Activitis.CitysGoogleListActivity;
import pl.sysazo.Activitis.FilterActivity;
import pl.sysazo.Activitis.ServiceListsActivity;
import pl.sysazo.Controls.MySeekBarLayout;
import pl.sysazo.Controls.MyToggleButton;
import pl.sysazo.Interfaces.IOpenIntentListener;
import pl.sysazo.R;

public class FilterFragment extends Fragment {
    private View rootView;
    private FragmentActivity myContext;

    FilterItemFragment mCity;
    MySeekBarLayout mRange;
    FilterItemFragment mPackage;
    FilterItemFragment mKindServices;
    MyToggleButton mObjects;
    MyToggleButton mSurcharge;
    MyToggleButton mMyPackages;

    /**
     * Set by setSavedValues while it pushes stored values into the controls, so the change
     * listeners skip their count requests; onCreateView then issues a single request.
     */
    private boolean NoLoading = false;
    /**
     * Static, so it outlives this fragment instance. onActivityCreated replaces it with the saved
     * state, and the next onResume applies it once and empties it.
     */
    private static Bundle bundle = new Bundle();

    public static FilterFragment newInstance() {
        return new FilterFragment();
    }

    @Override
    public void onAttach(@NonNull Context c) {
        super.onAttach(c);
        // The cast requires a FragmentActivity host; the later casts to FilterActivity also
        // require the host to be that activity, or they throw ClassCastException.
        myContext = (FragmentActivity) c;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_filter, null);

        mCity = rootView.findViewById(R.id.City);
        mRange = rootView.findViewById(R.id.Range);
        // Each change of the slider or a toggle asks the host for a fresh result count built from
        // all current values, unless NoLoading is set.
        mRange.setOnChangeValueListener(value -> {
            if (!NoLoading) {
                ((FilterActivity) myContext).getSearchObjectNumber(getSearchParams());
            }
        });
        mPackage = rootView.findViewById(R.id.Package);
        mPackage.setVisibility(View.GONE);
        mKindServices = rootView.findViewById(R.id.KindServices);
        mObjects = rootView.findViewById(R.id.Objects);
        mObjects.setOnChangeValueListener(value -> {
            if (!NoLoading) {
                ((FilterActivity) myContext).getSearchObjectNumber(getSearchParams());
            }
        });
        mSurcharge = rootView.findViewById(R.id.Surcharge);
        mSurcharge.setOnChangeValueListener(value -> {
            if (!NoLoading) {
                ((FilterActivity) myContext).getSearchObjectNumber(getSearchParams());
            }
        });
        mMyPackages = rootView.findViewById(R.id.MyPackages);
        mMyPackages.setOnChangeValueListener(value -> {
            if (!NoLoading) {
                ((FilterActivity) myContext).getSearchObjectNumber(getSearchParams());
            }
        });


        // Opens the city picker with the current city id; its answer arrives in onActivityResult
        // under request code 10.
        mCity.setOpenIntentListener(() -> {
            String sValues = mCity.sValue;
            Intent goToChooseCityintent = new Intent(myContext, CitysGoogleListActivity.class);
            goToChooseCityintent.putExtra("fCityId", sValues);
            goToChooseCityintent.putExtra("isIncludeCurrentPos", "1");
            goToChooseCityintent.putExtra("isIncludeAllCity", "0");
            startActivityForResult(goToChooseCityintent, 10);
        });
        // Same pattern for the service kinds under request code 30; sValue may hold several ids
        // joined by ';'.
        mKindServices.setOpenIntentListener(() -> {
            String sValues = mKindServices.sValue;
            Intent goToChooseServicesintent = new Intent(myContext, ServiceListsActivity.class);
            goToChooseServicesintent.putExtra("mKindServices", sValues);
            startActivityForResult(goToChooseServicesintent, 30);
        });

        // Restores stored values with the listeners silenced, then issues one count request for
        // the restored filter.
        setSavedValues();
        ((FilterActivity) myContext).getSearchObjectNumber(getSearchParams());
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this check a call that returns no Intent would make data.getExtras throw.
        if (data == null) {
            return;
        }
        Bundle extras = data.getExtras();
        // Only RESULT_OK with extras updates the row: the picker's "sId" and "sName" become the
        // value and display text, and the count is refreshed.
        if (requestCode == 10) {
            if (resultCode == Activity.RESULT_OK && extras != null) {
                mCity.SetValues(extras.getString("sId"), extras.getString("sName"));
                ((FilterActivity) myContext).getSearchObjectNumber(getSearchParams());
            }
        }
        if (requestCode == 30) {
            if (resultCode == Activity.RESULT_OK && extras != null) {
                mKindServices.SetValues(extras.getString("sId"), extras.getString("sName"));
                ((FilterActivity) myContext).getSearchObjectNumber(getSearchParams());
            }
        }
    }


    /**
     * Persists the current selections under the keys setSavedValues reads, so the next view
     * creation starts from them; the own-packages toggle is stored as "mOnlyMyPackage".
     */
    public void getNewValues() {
        // commit writes synchronously, so values are stored before this returns.
        SharedPreferences pref = getActivity().getSharedPreferences("ForFilter", Context.MODE_PRIVATE);
        SharedPreferences.Editor pe = pref.edit();
        pe.putString("mCity", mCity.sValue);
        pe.putString("mCityText", mCity.sValueDisplay);
        pe.putString("mRange", mRange.getValue());
        pe.putString("mKindServices", mKindServices.sValue);
        pe.putString("mKindServicesText", mKindServices.sValueDisplay);
        pe.putString("mObjects", mObjects.getValue());
        pe.putString("mSurcharge", mSurcharge.getValue());
        pe.putString("mOnlyMyPackage", mMyPackages.getValue());
        pe.commit();
    }

    public void setSavedValues() {
        NoLoading = true;

        SharedPreferences pref = getActivity().getSharedPreferences("ForFilter", Context.MODE_PRIVATE);
        // Defaults when nothing is stored: city "-100" with the select-city text, range "5",
        // service kinds "0" with the select-all text, and "0" for each toggle.
        mCity.SetValues(pref.getString("mCity", "-100"), pref.getString("mCityText", getString(R.string.text_cities_select)));
        mRange.setValue(pref.getString("mRange", "5"));
        // Waits for a layout pass to set the slider title from its value, then unregisters itself
        // so it runs once.
        mRange.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        mRange.setValueTitle(mRange.getValue());
                        mRange.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
        mKindServices.SetValues(pref.getString("mKindServices", "0"), pref.getString("mKindServicesText", getString(R.string.text_services_selectall)));
        mObjects.setValue(pref.getString("mObjects", "0"));
        mSurcharge.setValue(pref.getString("mSurcharge", "0"));
        mMyPackages.setValue(pref.getString("mOnlyMyPackage", "0"));
        NoLoading = false;
    }

    /**
     * Maps controls to request keys: the surcharge toggle goes to "extra_paid" and the objects
     * toggle to "only_new". Service ids are split on ';' into indexed keys. For example, "3;7"
     * gives service_id[0]=3 and service_id[1]=7, while "0" gives service_id[0]=0.
     */
    public HashMap<String, String> getSearchParams() {
        HashMap<String, String> sparams = new HashMap<>();
        sparams.put("city_id", mCity.sValue);
        sparams.put("range", mRange.getValue());
        sparams.put("extra_paid", mSurcharge.getValue());
        sparams.put("only_new", mObjects.getValue());
        sparams.put("only_my_package", mMyPackages.getValue());
        String[] sArr = mKindServices.sValue.split(";");
        for (int i = 0; i < sArr.length; i++)
            sparams.put("service_id[" + String.valueOf(i) + "]", sArr[i]);
        actualizeView();
        return sparams;
    }

    public void actualizeView() {
        mCity.sValue.equals("-1");
    }

    /**
     * Keeps the range and the three toggle values; the city and service choices come back from
     * preferences through setSavedValues.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("mObjects", mObjects.getValue());
        outState.putString("mSurcharge", mSurcharge.getValue());
        outState.putString("mRange", mRange.getValue());
        outState.putString("mOnlyMyPackage", mMyPackages.getValue());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On first creation savedInstanceState is null and the static bundle is left as it is.
        if (savedInstanceState != null) {
            bundle = savedInstanceState;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each key is applied only if present, so an empty bundle leaves the values set by
        // setSavedValues in place.
        if (bundle.containsKey("mObjects")) {
            mObjects.setValue(bundle.getString("mObjects"));
        }
        if (bundle.containsKey("mSurcharge")) {
            mSurcharge.setValue(bundle.getString("mSurcharge"));
        }
        if (bundle.containsKey("mRange")) {
            mRange.setValue(bundle.getString("mRange"));
        }
        if (bundle.containsKey("mOnlyMyPackage")) {
            mMyPackages.setValue(bundle.getString("mOnlyMyPackage"));
        }
        bundle = new Bundle();
    }
}
