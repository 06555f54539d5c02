/*
 * Sends a request to "rating" and parses the reply into one ResultValue through GsonUtil for the
 * listener. Params are not added to the URL. Failures reach the listener, while exceptions during
 * parsing or inside onCallSuccess are printed and do not.
 */
package pl.sysazo.RestService.DataLoader;

import android.content.Context;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import pl.sysazo.Common.GsonUtil;
import pl.sysazo.Models.ResultValue;
import pl.sysazo.RestService.Client.RequestBuilderSearch;

public class Rating extends DataLoaderBase {


    private static final String TAG = "RatingsDialog";
    private static final String CONTROLLER = "rating";
    private IDataLoaderCallback<ResultValue> mOnEventListener;

    public Rating(Context context) {
        super(context);
    }

    @Override
    public void Call() {
        api.GETAsynch(RequestBuilderSearch.buildURL(CONTROLLER), this);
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
        try {
            ResultValue result = GsonUtil.fromJson(json, new TypeToken<ResultValue>() {
            }.getType());
            if (mOnEventListener != null) {
                mOnEventListener.onCallSuccess(result);
            }
        } catch (Exception e) {
            // Swallowed here, so the listener gets neither callback when the body cannot be
            // parsed; the body is still logged below.
            e.printStackTrace();
        }
        Log.d(TAG, json);
    }

    public void setOnEventListener(IDataLoaderCallback<ResultValue> callback) {
        mOnEventListener = callback;
    }

    public interface IDataLoaderCallback<T> {
        void onCallSuccess(T result);

        void onCallFailure(String msg);
    }
}
