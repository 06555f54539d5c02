/*
 * Queries "services/merchantspackage" with a parameter map supplied by the caller and passes the
 * parsed Pos list to the listener. A plain failure is only logged, while a service-unavailable
 * response reaches the listener as onCallFailure with an empty message, so callers tell outcomes
 * apart only by which callback fires.
 */
package pl.sysazo.RestService.DataLoader;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import pl.sysazo.Models.Pos;
import pl.sysazo.RestService.Client.RequestBuilderSearch;

public class MerchantServices extends DataLoaderBase {

    private static final String TAG = "RatingsDialog";
    private static final String CONTROLLER = "services/merchantspackage";

    public void AddParamRange(HashMap<String, String> range){
        // Replaces the whole Params map with the caller's own map object, so entries added before
        // are dropped and later changes through either reference affect the same map.
        Params = range;
    }

    private IDataLoaderCallback<ArrayList<Pos>> mOnEventListener;

    public MerchantServices(Context context) {
        super(context);
    }

    public void Get() {
        api.GETAsynch(RequestBuilderSearch.buildURL(CONTROLLER, Params), this);
    }

    public void setOnEventListener(IDataLoaderCallback<ArrayList<Pos>> callback) {
        mOnEventListener = callback;
    }

    @Override
    public void onApiCallFailure(String msg) {
        Log.d(TAG, msg);
    }
    @Override
    public void onApiCallServiceUnavailable() {
        if (mOnEventListener != null) {
            mOnEventListener.onCallFailure("");
        }
    }

    @Override
    public void onApiCallSuccess(String json) {
        // Parsing has no try block, so malformed JSON throws before the listener or the log runs.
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
