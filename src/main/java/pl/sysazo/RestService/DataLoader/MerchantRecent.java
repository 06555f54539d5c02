/*
 * Fetches recent points of sale from "merchants/recent" and passes the parsed list to the listener
 * set by setOnEventListener. Unlike its siblings, the URL is built from the controller name alone,
 * so anything placed in Params is not sent.
 */
package pl.sysazo.RestService.DataLoader;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import pl.sysazo.Models.Pos;
import pl.sysazo.RestService.Client.RequestBuilderSearch;

public class MerchantRecent extends DataLoaderBase {

    private static final String TAG = "RatingsDialog";
    private static final String CONTROLLER = "merchants/recent";
    private IDataLoaderCallback<ArrayList<Pos>> mOnEventListener;

    public MerchantRecent(Context context) {
        super(context);
    }

    public void Get() {
        api.GETAsynch(RequestBuilderSearch.buildURL(CONTROLLER), this);
    }

    public void setOnEventListener(IDataLoaderCallback<ArrayList<Pos>> callback) {
        mOnEventListener = callback;
    }

    @Override
    public void onApiCallFailure(String msg) {
        // With no listener set, a failure is only logged under the tag.
        if (mOnEventListener != null) {
            mOnEventListener.onCallFailure(msg);
        }
        Log.d(TAG, msg);
    }

    @Override
    public void onApiCallSuccess(String json) {
        // An empty body yields a null list passed to onCallSuccess; malformed JSON throws out of
        // this method uncaught.
        ArrayList<Pos> result = new Gson().fromJson(json, new TypeToken<ArrayList<Pos>>() {}.getType());
        if (mOnEventListener != null) {
            mOnEventListener.onCallSuccess(result);
        }
        Log.d(TAG, json);
    }

    public interface IDataLoaderCallback<T> {
        void onCallSuccess(T result);
        void onCallFailure(String msg);
    }
}
