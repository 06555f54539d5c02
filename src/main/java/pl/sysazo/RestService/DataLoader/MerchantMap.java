/*
 * Loads merchants from the merchantsmap endpoint using Params plus the AppController session
 * token, without buildheaderX headers, and passes the parsed Pos list to the listener. Call
 * AddParamRange before Load, because Load adds the token to whichever map Params holds.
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
import pl.sysazo.RestService.Client.RequestBuilderSearch;

public class MerchantMap extends DataLoaderBase {

    private static final String CONTROLLER = "merchantsmap";
    private static final String TAG = "RatingsDialog";

    public void AddParamRange(HashMap<String, String> params) {
        Params = params;
    }

    public MerchantMap(Context context) {
        super(context);
    }

    public void Load() {
        // The token is put into the caller's map itself. Calling Load again replaces that entry
        // with the token current at that time.
        Params.put("google_session_token",AppController.getInstance().getToken());
        api.GETAsynch(
                RequestBuilderSearch.buildURL(CONTROLLER, Params),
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

        // The parse is unguarded: malformed JSON throws out of this method, and an empty body
        // yields a null list. Successful replies are not logged.
        Gson gson = new Gson();
        ArrayList<Pos> list = gson.fromJson(response, new TypeToken<ArrayList<Pos>>() {
        }.getType());

        if (mOnEventListener != null) {
            mOnEventListener.onCallSuccess(list);
        }

    }
}
