/*
 * Sends a POST to the deactivation endpoint, with the base class's Params as the body and the
 * headers from buildheaderX, and parses the asynchronous reply into a ResultValue for one
 * registered listener. The api object reports back by calling onApiCallSuccess or onApiCallFailure
 * on this instance. The listener must be set before the reply arrives, or the outcome is only
 * logged.
 */
package pl.sysazo.RestService.DataLoader;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import pl.sysazo.Models.ResultValue;
import pl.sysazo.RestService.Client.RequestBuilder;
import pl.sysazo.RestService.Client.RequestBuilderActivation;

public class Deactivation extends DataLoaderBase {

    private static final String CONTROLLER = "deactivation";
    private static final String TAG = "RatingsDialog";

    public Deactivation(Context context) {
        super(context);
        unSetSilentMode();
    }


    @Override
    public void Call() {
        // Passing this as the callback means the result arrives later through the two onApiCall
        // methods, not as a return value.
        api.POSTAsynch(
                RequestBuilderActivation.buildURL(CONTROLLER),
                RequestBuilder.buildBody(Params),
                RequestBuilder.buildheaderX(),this);
    }

    public interface IDataLoaderCallback<T> {
        void onCallSuccess(T result);
        void onCallFailure(String message);
    }

    private IDataLoaderCallback<ResultValue> mOnEventListener;

    @Override
    public void onApiCallFailure(String response) {
        // The base class's failure handling runs before the listener is told.
        super.onApiCallFailure(response);
        if (mOnEventListener != null) {
            mOnEventListener.onCallFailure(response);
        }
        Log.d(TAG, response);
    }

    @Override
    public void onApiCallSuccess(String response) {
        // Errors from parsing or from the listener's onCallSuccess are caught here and passed to
        // the listener as a failure.
        try {
            Gson gson = new Gson();
            ResultValue result = gson.fromJson(response, new TypeToken<ResultValue>() {
            }.getType());
            if (mOnEventListener != null) {
                mOnEventListener.onCallSuccess(result);
            }
            Log.d(TAG, response);
        } catch (Exception e) {
            if (mOnEventListener != null)
                mOnEventListener.onCallFailure(String.valueOf(e.getMessage()));
            Log.d(TAG, e.getMessage());
        }
    }

    public void setOnEventListener(IDataLoaderCallback<ResultValue> eventListener) {
        mOnEventListener = eventListener;
    }
}
