/*
 * Fetches the favourite merchants as a list of Pos with a GET to merchants/favourite, sending
 * neither Params nor the buildheaderX headers, and passes the parsed list to the listener.
 */
package pl.sysazo.RestService.DataLoader;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import pl.sysazo.Models.Pos;
import pl.sysazo.RestService.Client.RequestBuilderEntry;

public class MerchantFavouriteList extends DataLoaderBase {

    private static final String CONTROLLER = "merchants/favourite";
    private static final String TAG = "RatingsDialog";

    public MerchantFavouriteList(Context context) {
        super(context);
    }

    /**
     * Get takes no arguments and only starts the request; the reply returns asynchronously on this
     * instance.
     */
    public void Get() {
        api.GETAsynch(
                RequestBuilderEntry.buildURL(CONTROLLER),
                this);
    }

    public interface IDataLoaderCallback<T> {
        void onCallSuccess(T result);
        void onCallFailure(String message);
    }

    private IDataLoaderCallback<ArrayList<Pos>> mOnEventListener;

    public void setOnEventListener(IDataLoaderCallback<ArrayList<Pos>> eventListener) {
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
        // No try block surrounds the parse, so a malformed body makes fromJson throw out of this
        // method and the listener gets no callback. An empty body yields a null list.
        Gson gson = new Gson();
        ArrayList<Pos> result = gson.fromJson(response, new TypeToken<ArrayList<Pos>>() {
        }.getType());
        if (mOnEventListener != null) {
            mOnEventListener.onCallSuccess(result);
        }
        Log.d(TAG, response);
    }
}
