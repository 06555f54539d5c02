/*
 * Loads new points of sale from "merchants/newpackage", sending the app's session token with the
 * query. The constructor turns silent mode off, and a failure runs the base class handling before
 * the listener hears of it, while a success parses a JSON array into Pos objects for the listener.
 */
package pl.sysazo.RestService.DataLoader;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import pl.sysazo.AppController;
import pl.sysazo.Models.Pos;
import pl.sysazo.RestService.Client.RequestBuilderSearch;

public class MerchantNew extends DataLoaderBase {

    private static final String TAG = MerchantNew.class.getSimpleName();
    private static final String CONTROLLER = "merchants/newpackage";
    private IDataLoaderCallback<ArrayList<Pos>> mOnEventListener;

    public MerchantNew(Context context) {
        super(context);
        unSetSilentMode();
    }

    public void Get() {
        // put overwrites the token on each Get, so a repeated call sends the current token rather
        // than an earlier one.
        Params.put("google_session_token", AppController.getInstance().getToken());

        api.GETAsynch(RequestBuilderSearch.buildURL(CONTROLLER, Params), this);
    }

    public void setOnEventListener(IDataLoaderCallback<ArrayList<Pos>> callback) {
        mOnEventListener = callback;
    }

    @Override
    public void onApiCallFailure(String msg) {
        // Base handling runs first, then the listener, then the log.
        super.onApiCallFailure(msg);

        if (mOnEventListener != null) {
            mOnEventListener.onCallFailure(msg);
        }
        Log.d(TAG, msg);
    }

    @Override
    public void onApiCallSuccess(String json) {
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
