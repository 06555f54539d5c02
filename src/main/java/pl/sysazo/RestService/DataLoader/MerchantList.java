/*
 * Searches merchants with a GET to the merchants endpoint, adding the AppController session token
 * to Params and sending the buildheaderX headers, then passes the parsed list of Pos to the
 * listener. Call AddParamRange before Get, because Get writes into whichever map Params holds at
 * that moment.
 */
package pl.sysazo.RestService.DataLoader;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import pl.sysazo.AppController;
import pl.sysazo.Models.Pos;
import pl.sysazo.RestService.Client.RequestBuilder;
import pl.sysazo.RestService.Client.RequestBuilderSearch;

public class MerchantList extends DataLoaderBase {

    private static final String CONTROLLER = "merchants";
    private static final String TAG = "RatingsDialog";

    public void AddParamRange(HashMap<String, String> params) {
        Params = params;
    }

    public MerchantList(Context context) {
        super(context);
    }

    public void Get() {
        // This writes into the map given to AddParamRange, so the caller's map gains a
        // google_session_token entry. Repeated calls overwrite that single key with the current
        // token.
        Params.put("google_session_token",AppController.getInstance().getToken());
        api.GETAsynch(
                RequestBuilderSearch.buildURL(CONTROLLER, Params),
                RequestBuilder.buildheaderX(), this);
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

        // A malformed body throws here, outside any try block, and the listener gets no callback.
        Gson gson = new Gson();
        ArrayList<Pos> list = gson.fromJson(response, new TypeToken<ArrayList<Pos>>() {
        }.getType());
        if (mOnEventListener != null) {
            mOnEventListener.onCallSuccess(list);
        }
        Log.d(TAG, response);
    }
}
