/*
 * Fetches the list of Enabled models with an asynchronous GET, stores the parsed list on the
 * AppController singleton, and then hands the same list to the listener. Load starts the request.
 * The reply returns through onApiCallSuccess or onApiCallFailure on this instance.
 */
package pl.sysazo.RestService.DataLoader;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import pl.sysazo.AppController;
import pl.sysazo.RestService.Client.RequestBuilderSearch;

public class Enabled extends DataLoaderBase {
    private static final String TAG = "RatingsDialog";
    private static final String CONTROLLER = "enabled";

    public Enabled(Context context) {
        super(context);
        silentMode=false;
    }

    public void Load() {
        api.GETAsynch(
                RequestBuilderSearch.buildURL(CONTROLLER),
                this
        );
    }

    public interface IDataLoaderCallback<T> {
        void onCallSuccess(T result);
        void onCallFailure(String message);
    }

    private IDataLoaderCallback<ArrayList<pl.sysazo.Models.Enabled>> mOnEventListener;

    public void setOnEventListener(IDataLoaderCallback<ArrayList<pl.sysazo.Models.Enabled>> eventListener) {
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
            ArrayList<pl.sysazo.Models.Enabled> result = gson.fromJson(response, new TypeToken<ArrayList<pl.sysazo.Models.Enabled>>() {
            }.getType());
            // The list is stored app-wide before the listener runs, so listener code that reads it
            // back from AppController sees the new value.
            AppController.getInstance().setEnabled(result);
            if (mOnEventListener != null) {
                mOnEventListener.onCallSuccess(result);
            }
        } catch (Exception e) {
            // A parse error or an exception from the listener is only printed. The listener then
            // receives neither callback, and the raw response is still logged below.
            e.printStackTrace();
        }
        Log.d(TAG, response);
    }
}
