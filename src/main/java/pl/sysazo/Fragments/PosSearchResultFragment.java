/*
 * Shows search results for cities and points of service in a list. A search goes through
 * updateApi: with no cached Google session token, loadContent first obtains one; otherwise the
 * cached token is reused. The CitiesAndMerchants loader then fills the shared adapter with section
 * headers and rows on the UI thread. Tapping a row either opens MerchantActivity or hands the row
 * back to the host SearchPOSListsActivity. setFavorite adds or removes a favourite through
 * MerchantFavourite, and all paths share one progress dialog.
 */
package pl.sysazo.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import pl.sysazo.Activitis.MerchantActivity;
import pl.sysazo.Activitis.SearchPOSListsActivity;
import pl.sysazo.Adapters.PosListAdapter;
import pl.sysazo.Common.GoogleTokenUtil;
import pl.sysazo.Controls.Dialogs.RatingsDialog;
import pl.sysazo.Interfaces.INetworkConnection;
import pl.sysazo.Interfaces.ISetFavourite;
import pl.sysazo.Models.City;
import pl.sysazo.Models.CitySearchResult;
import pl.sysazo.Models.Pos;
import pl.sysazo.R;
import pl.sysazo.RestService.DataLoader.CitiesAndMerchants;
import pl.sysazo.RestService.DataLoader.MerchantFavourite;

public class PosSearchResultFragment extends Fragment implements ISetFavourite {

    /**
     * Host activity captured in onAttach and used for dialogs, loaders, intents and the interface
     * casts below.
     */
    private FragmentActivity myContext;

    /**
     * Created in onViewCreated, shown while a request runs and hidden when it ends; onDestroy
     * dismisses it and sets it to null.
     */
    private ProgressDialog pDialog;
    private ListView listView;
    /**
     * Message code that tells mDialogHandler to show the progress dialog.
     */
    protected static final int DIALOG_OK = 0;

    /**
     * Empty until the first token is generated; while empty, updateApi takes the token-generating
     * path.
     */
    private String googleToken = "";

    /**
     * Showing the dialog goes through a queued message rather than a direct call; any other
     * message code is ignored.
     */
    private Handler mDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DIALOG_OK) {
                pDialog.show();
            }
        }
    };

    private PosListAdapter mAdapter; //adapter dla listy punktów obsługi


    public PosSearchResultFragment() {

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast needs the host to be a FragmentActivity and throws ClassCastException
        // otherwise.
        this.myContext = (FragmentActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pos_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The dialog is built before the list so that any load started afterwards can show it.
        setupLoadingDialog();
        setupLists(view);
    }

    /**
     * For example, the first search for "Kra" generates a token, stores it and searches. A second
     * search for "Krak" skips generation and calls the loader directly with the stored token.
     */
    public void updateApi(String stext){
        if (googleToken.isEmpty() || googleToken.equals(""))
            loadContent(stext);
        else {
            loadContentCitiesAndMerchants(stext, googleToken);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing on destroy releases the dialog's window, and the null check in dismissDialog
        // makes a repeat call harmless.
        dismissDialog();
    }

    private void setupLoadingDialog(){
        pDialog = new ProgressDialog(myContext);
        pDialog.setMessage(getResources().getString(R.string.text_dialog_loadind));
    }

    private void setupLists(View view){
        listView = view.findViewById(R.id.list_view);
        listView.clearTextFilter();
        listView.setTextFilterEnabled(true);
        listView.setClickable(true);

        // Rows and section headers added later by the result callbacks all go into this one
        // adapter.
        mAdapter = new PosListAdapter(getActivity(), true);
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View v, int position,
                                    long arg) {

                Pos itemFound = (Pos)listView.getItemAtPosition(position);
                // The pattern accepts only digits with an optional decimal part. "42" opens
                // MerchantActivity, while "-1" fails because of the minus sign. This includes
                // header rows and the empty-list row, which go to the else branch.
                if ( (itemFound.getId().matches("\\d+(?:\\.\\d+)?")) && Integer.parseInt(itemFound.getId()) > 0 ) {
                    //na liście było POS obsługi
                    Intent i = new Intent(myContext, MerchantActivity.class);
                    // The merchant id is passed as a String extra under the key "merchantsId".
                    i.putExtra("merchantsId", itemFound.getId());
                    startActivity(i);
                }

                else {
                    //na liście było miasto więc wracamy do głównego ekranu
                    ((SearchPOSListsActivity) myContext).itemSelected = itemFound;
                    // The chosen row is stored on the host before finishing, so this branch needs
                    // the host to be a SearchPOSListsActivity.
                    myContext.finish();
                }
            }

        });
    }

    public void loadContent(final String stext) {

        INetworkConnection activity = (INetworkConnection) myContext;
        // With no connection the method returns before the dialog is queued, so nothing needs
        // hiding.
        if (!activity.checkConnection(true))
            return;

        try {

            // The dialog is queued before the token request, so it is up while both the token and
            // the search run.
            mDialogHandler.sendEmptyMessage(DIALOG_OK);

            new GoogleTokenUtil(new GoogleTokenUtil.IGoogleTokenCallback<String>() {
                @Override
                public void onGenerateToken(String token) {
                    // Caching the token here makes later updateApi calls skip token generation.
                    googleToken = token;
                    loadContentCitiesAndMerchants(stext, token);
                }
            }).GenerateToken(myContext);

        } catch (Exception e) {

            // If starting token generation throws, the queued dialog is hidden again.
            hidePDialog();
        }
    }

    public void loadContentCitiesAndMerchants(String stext, String token) {
        CitiesAndMerchants InfoObiektowObslugabyDataLoader = new CitiesAndMerchants(myContext);
        // The search text and the session token are sent as the "city_name" and
        // "google_session_token" parameters.
        InfoObiektowObslugabyDataLoader.addParam("city_name", stext);
        InfoObiektowObslugabyDataLoader.addParam("google_session_token", token);
        InfoObiektowObslugabyDataLoader.setOnEventListener(new CitiesAndMerchants.IDataLoaderCallback<CitySearchResult>() {
            @Override
            public void onCallFailure(String message) {
                // Loader callbacks touch the dialog and adapter only through runOnUiThread.
                myContext.runOnUiThread(() -> {
                    hidePDialog();
                });
            }
            @Override
            public void onCallSuccess(CitySearchResult result) {
                myContext.runOnUiThread(() -> {
                    // The old rows are cleared first, so each result replaces the previous list
                    // instead of appending to it.
                    mAdapter.clearItems();
                    // When there are 0 merchants and 0 cities, a single row with id "-1" and the
                    // empty-list text is shown; tapping it takes the city branch of the click
                    // listener.
                    if (result.getMerchants().size() == 0 && result.getCities().size() == 0){
                        setPOSRow(new Pos("-1", getString(R.string.text_empty_list),"", 0, 0));
                    }
                    else {
                        // Cities are added before merchants, and each group gets its own header
                        // only when it has entries.
                        if (result.getCities().size() > 0) {
                            setCityList(result.getCities());
                        }
                        if (result.getMerchants().size() > 0) {
                            setPOSList(result.getMerchants());
                        }
                    }
                    hidePDialog();
                    // ukrycie klawiatury po wybraniu i zakończeniu wyszukiwania
                    View viewKiller = myContext.getCurrentFocus();
                    // getCurrentFocus can be null when no view holds focus, so the keyboard is
                    // only hidden through a focused view's window token.
                    if (viewKiller != null) {
                        InputMethodManager imm = (InputMethodManager) myContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(viewKiller.getWindowToken(), 0);
                    }

                });
            }
        });
        InfoObiektowObslugabyDataLoader.Call();
    }

    private void setPOSRow(Pos model) {
        mAdapter.addItem(model);
    }

// Funkcja wyliczająca poszczególne wiersze do listy
    private void setCityList(ArrayList<City> model) {

        // The header row uses id "-1", so the click listener never treats it as a merchant.
        mAdapter.addSectionHeaderItem(new Pos("-1", getResources().getString(R.string.text_service_pos_city_list_item), "", -1, -1));

        for (int i = 0; i < model.size(); i++) {
            // Each City is wrapped in a Pos that carries only its id and name.
            setPOSRow(new Pos(model.get(i).getId(), model.get(i).getName(), "", -1, -1));
        }
    }

    private void setPOSList(ArrayList<Pos> model) {

        mAdapter.addSectionHeaderItem(new Pos("-1", getResources().getString(R.string.text_service_pos_objects_list_item), "", -1, -1));

        // Merchants are already Pos objects, so the whole list goes to the adapter at once.
        mAdapter.addListItem(model);
    }

    @Override
    public void setFavorite(Context context, String id, Boolean fav) {

        // Same connectivity guard as loadContent; offline, the favourite request is never sent.
        INetworkConnection activity = (INetworkConnection) myContext;
        if (!activity.checkConnection(true))
            return;

        try {
            pDialog.show();
            MerchantFavourite FavouritesMerchantsDataLoader = new MerchantFavourite(myContext);
            // A true value sends Set and a false value sends Remove for the same id; both paths
            // hide the dialog on failure.
            if (fav) {
                FavouritesMerchantsDataLoader.Set(id);
                FavouritesMerchantsDataLoader.setOnEventListener(new MerchantFavourite.IDataLoaderCallback<String>() {
                    @Override
                    public void onCallFailure(String message) {
                        myContext.runOnUiThread(() -> {
                            hidePDialog();
                        });
                    }
                    @Override
                    public void onCallSuccess(String result) {
                        myContext.runOnUiThread(() -> {
                            hidePDialog();
                            // ArrayList.clone makes a shallow copy, which is assigned back before
                            // notifyDataSetChanged redraws the rows.
                            mAdapter.mItemList = (ArrayList<Pos>) mAdapter.mItemList.clone();
                            mAdapter.notifyDataSetChanged();
                        });
                        // Only a successful add reaches the ratings dialog; removal never shows
                        // it.
                        RatingsDialog ratingsDialog = new RatingsDialog(myContext);
                        ratingsDialog.setRateText(getResources().getString(R.string.rates_message))
                                .setTitle(getResources().getString(R.string.rates_title))
                                .setNeverButtonText(getResources().getString(R.string.rates_button_remainmelater))
                                .showAfter(5);
                    }
                });
            } else {
                FavouritesMerchantsDataLoader.Remove(id);
                FavouritesMerchantsDataLoader.setOnEventListener(new MerchantFavourite.IDataLoaderCallback<String>() {
                    @Override
                    public void onCallFailure(String message) {
                        myContext.runOnUiThread(() -> {
                            hidePDialog();
                        });
                    }
                    @Override
                    public void onCallSuccess(String result) {
                        myContext.runOnUiThread(() -> {
                            hidePDialog();
                            mAdapter.mItemList = (ArrayList<Pos>) mAdapter.mItemList.clone();
                            mAdapter.notifyDataSetChanged();
                        });
                    }
                });
            }
        } catch (Exception e) {
            // If creating or calling the loader throws, the dialog shown above is hidden and the
            // stack trace is printed.
            hidePDialog();
            e.printStackTrace();
        }
    }

    private void hidePDialog() {
        if (pDialog != null) {
            // hide keeps the dialog for reuse, unlike dismissDialog, which releases it.
            pDialog.hide();
        }
    }

    private void dismissDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            // Clearing the reference turns later hidePDialog and dismissDialog calls into no-ops.
            pDialog = null;
        }
    }

}
