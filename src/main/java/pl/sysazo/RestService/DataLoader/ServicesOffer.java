/*
 * Fetches the offered services from the "services/offer" endpoint asynchronously and passes them
 * to a listener. Its flow matches Services: Call sends a GET request with this object as the
 * handler, a successful body is parsed into a list of Service, and failures forward the error
 * text. Register the listener before Call, because responses that arrive without one are only
 * logged.
 */
package pl.sysazo.RestService.DataLoader;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import pl.sysazo.Models.Service;
import pl.sysazo.RestService.Client.RequestBuilderSearch;

public class ServicesOffer extends DataLoaderBase{
    private static final String TAG = "RatingsDialog";
    private static final String CONTROLLER = "services/offer";

    private IDataLoaderCallback<ArrayList<Service>> mOnEventListener;

    public ServicesOffer(Context context) {
        super(context);
        unSetSilentMode();
    }


    @Override
    public void Call() {
        // Call does not block; the response arrives later through onApiCallSuccess or
        // onApiCallFailure.
        api.GETAsynch(RequestBuilderSearch.buildURL(CONTROLLER), this);
    }

    @Override
    public void onApiCallFailure(String error) {
        if (mOnEventListener != null) {
            mOnEventListener.onCallFailure(error);
        }
        Log.d(TAG, error);
    }

    @Override
    public void onApiCallSuccess(String response) {

        // If parsing throws, the exception is only printed. The listener gets no callback at all
        // for that response, not even onCallFailure.
        try {
            Gson gson = new Gson();
            ArrayList<Service> result = gson.fromJson(response, new TypeToken<ArrayList<Service>>(){}.getType());
            if (mOnEventListener != null) {
                mOnEventListener.onCallSuccess(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, response);
    }

    public interface IDataLoaderCallback<T> {
        void onCallSuccess(T response);
        void onCallFailure(String message);
    }

    public void setOnEventListener(IDataLoaderCallback<ArrayList<Service>> eventListener) {
        mOnEventListener = eventListener;
    }
}
