/*
 * Loads one merchant's details with a GET to merchants2/<id>, built with Params and the
 * buildheaderX headers, and parses the reply into a Pos for the listener. AddParamRange replaces
 * Params with the caller's map, so call it before Load. Parse errors reach the listener as
 * failures.
 */
package pl.sysazo.RestService.DataLoader;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import pl.sysazo.Models.Pos;
import pl.sysazo.RestService.Client.RequestBuilder;
import pl.sysazo.RestService.Client.RequestBuilderEntry;

public class Merchant extends DataLoaderBase {

    private static final String CONTROLLER = "merchants2";
    private static final String TAG = "RatingsDialog";

    public void AddParamRange(HashMap<String, String> params) {
        // The caller's map is stored by reference, not copied, so later changes to it affect the
        // next Load.
        Params = params;
    }

    public Merchant(Context context) {
        super(context);
    }

    public void Load(String merchant) {
        // For merchant "17" the path becomes merchants2/17. The char '/' joins as text because the
        // left side is already a String.
        api.GETAsynch(
                RequestBuilderEntry.buildURL(CONTROLLER +'/' + merchant, Params),
                RequestBuilder.buildheaderX(), this);
    }

    public interface IDataLoaderCallback<T> {
        void onCallSuccess(T result);
        void onCallFailure(String message);
    }

    private IDataLoaderCallback<Pos> mOnEventListener;

    public void setOnEventListener(IDataLoaderCallback<Pos> eventListener) {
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
            Pos result = gson.fromJson(response, new TypeToken<Pos>() {
            }.getType());

            if (mOnEventListener != null) {
                mOnEventListener.onCallSuccess(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mOnEventListener != null)
                mOnEventListener.onCallFailure(String.valueOf(e.getMessage()));
        }
        Log.d(TAG, response);
    }
}
