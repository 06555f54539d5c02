/*
 * Posts the Params map as the body of a request to the feedback endpoint and delivers the parsed
 * ResponseValue to the listener. This POST passes no buildheaderX headers. Call sends the request,
 * and the reply arrives asynchronously through the onApiCall methods.
 */
package pl.sysazo.RestService.DataLoader;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import pl.sysazo.Models.ResponseValue;
import pl.sysazo.RestService.Client.RequestBuilder;
import pl.sysazo.RestService.Client.RequestBuilderSearch;

public class Feedback extends DataLoaderBase {

    private static final String CONTROLLER = "feedback";
    private static final String TAG = "RatingsDialog";

    public Feedback(Context context) {
        super(context);
    }



    @Override
    public void Call() {
        // buildBody is given Params as it stands when Call runs, so fill Params before calling.
        api.POSTAsynch(
                RequestBuilderSearch.buildURL(CONTROLLER),
                RequestBuilder.buildBody(Params),this);
    }

    public interface IDataLoaderCallback<T> {
        void onCallSuccess(T result);
        void onCallFailure(String message);
    }

    private IDataLoaderCallback<ResponseValue> mOnEventListener;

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
            ResponseValue result = gson.fromJson(response, new TypeToken<ResponseValue>() {
            }.getType());
            if (mOnEventListener != null) {
                mOnEventListener.onCallSuccess(result);
            }
        } catch (Exception e) {
            // Errors while parsing or inside the listener are only printed, and the listener is
            // not told of the failure.
            e.printStackTrace();
        }
        Log.d(TAG, response);
    }

    public void setOnEventListener(IDataLoaderCallback<ResponseValue> eventListener) {
        mOnEventListener = eventListener;
    }
}
