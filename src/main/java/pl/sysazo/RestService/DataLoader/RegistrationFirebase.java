/*
 * Posts a messaging token to "registration_firebase" and hands the raw response text to the
 * listener without parsing it. appPram stores the token under "fcmtoken" in Params, so it must be
 * called before Load, which sends Params as the POST body.
 */
package pl.sysazo.RestService.DataLoader;

import android.content.Context;
import android.util.Log;

import pl.sysazo.RestService.Client.RequestBuilder;
import pl.sysazo.RestService.Client.RequestBuilderActivation;

public class RegistrationFirebase extends DataLoaderBase {


    private static final String TAG = "RatingsDialog";
    private static final String CONTROLLER = "registration_firebase";
    private IDataLoaderCallback<String> mOnEventListener;

    public void appPram(String token) {
        addParam("fcmtoken", token);
    }

    public RegistrationFirebase(Context context) {
        super(context);
    }

    public void Load() {
        api.POSTAsynch(RequestBuilderActivation.buildURL(CONTROLLER), RequestBuilder.buildBody(Params), this);
    }

    public void setOnEventListener(IDataLoaderCallback<String> callback) {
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
        if (mOnEventListener != null) {
            // The body goes out as the String received; any JSON decoding is left to the listener.
            mOnEventListener.onCallSuccess(json);
        }
        Log.d(TAG, json);
    }

    public interface IDataLoaderCallback<T> {
        void onCallSuccess(T result);
        void onCallFailure(String msg);
    }
}
