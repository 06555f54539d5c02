/*
 * Loads the user's favourites with a GET built from Params and the buildheaderX headers. The last
 * parsed list is kept in the public field mList and is also passed to the listener. Load issues
 * the request, and the asynchronous reply comes back through onApiCallSuccess.
 */
package pl.sysazo.RestService.DataLoader;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import pl.sysazo.Models.Favorites;
import pl.sysazo.RestService.Client.RequestBuilder;
import pl.sysazo.RestService.Client.RequestBuilderEntry;

public class Favorite extends DataLoaderBase {

    private static final String CONTROLLER = "merchants/favourite";
    private static final String TAG = "RatingsDialog";

    /**
     * Each successful parse replaces this list rather than appending to it. Gson parses an empty
     * response body to null, which leaves this field null.
     */
    public ArrayList<Favorites> mList =  new ArrayList<>();

    public Favorite(Context context) {
        super(context);
        unSetSilentMode();
    }

    public void Load() {
        api.GETAsynch(
                RequestBuilderEntry.buildURL(CONTROLLER, Params),
                RequestBuilder.buildheaderX(),this);
    }

    public interface IDataLoaderCallback<T> {
        void onCallSuccess(T result);
        void onCallFailure(String message);
    }

    private IDataLoaderCallback<ArrayList<Favorites>> mOnEventListener;

    public void setOnEventListener(IDataLoaderCallback<ArrayList<Favorites>> eventListener) {
        mOnEventListener = eventListener;
    }

    @Override
    public void onApiCallFailure(String response) {
        if (mOnEventListener != null) {
            mOnEventListener.onCallFailure(response);
        }
        Log.d(TAG, response);
    }

    @Override
    public void onApiCallSuccess(String response) {
        try {
            Gson gson = new Gson();
            mList = gson.fromJson(response, new TypeToken<ArrayList<Favorites>>() {
            }.getType());
            if (mOnEventListener != null) {
                mOnEventListener.onCallSuccess(mList);
            }
        } catch (Exception e) {
            // When parsing or the listener throws, the error is only printed and no failure
            // callback follows.
            e.printStackTrace();
        }
        Log.d(TAG, response);
    }
}
