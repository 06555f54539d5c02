/*
 * Fetches a list of points of sale from the "merchants/more-ok" endpoint and hands it to one
 * listener. Get sends an asynchronous GET built from the inherited Params, and the reply comes
 * back through onApiCallSuccess or onApiCallFailure, so the listener must be set before Get for
 * the result to reach it.
 */
package pl.sysazo.RestService.DataLoader;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import pl.sysazo.Models.Pos;
import pl.sysazo.RestService.Client.RequestBuilderSearch;

public class MerchantMoreOk extends DataLoaderBase {

    private static final String TAG = "RatingsDialog";
    private static final String CONTROLLER = "merchants/more-ok";
    private IDataLoaderCallback<ArrayList<Pos>> mOnEventListener;

    public MerchantMoreOk(Context context) {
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
        if (mOnEventListener != null) {
            mOnEventListener.onCallFailure(msg);
        }
        Log.d(TAG, msg);
    }

    @Override
    public void onApiCallSuccess(String json) {
        // Gson returns null for an empty body, and that null is passed on; a body that is not a
        // JSON array throws here, skipping both listener and log.
        ArrayList<Pos> result = new Gson().fromJson(json, new TypeToken<ArrayList<Pos>>() {}.getType());
        if (mOnEventListener != null) {
            mOnEventListener.onCallSuccess(result);
        }
        Log.d(TAG, json);
    }

    /**
     * Each loader declares its own callback interface, so a listener has to implement this class's
     * nested type.
     */
    public interface IDataLoaderCallback<T> {
        void onCallSuccess(T result);
        void onCallFailure(String msg);
    }
}
