/*
 * Fetches a session token from the generate-google-session-token endpoint in two ways. GetToken
 * makes a synchronous GET and returns the body text. Call starts an asynchronous GET with Params
 * and passes the raw response string, unparsed, to the listener. The constructor sets silentMode
 * to true.
 */
package pl.sysazo.RestService.DataLoader;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import okhttp3.ResponseBody;

import pl.sysazo.RestService.Client.RequestBuilderSearch;

public class GoogleSessionToken extends DataLoaderBase {

    private static final String CONTROLLER = "generate-google-session-token";
    private static final String TAG = "RatingsDialog";

    public GoogleSessionToken(Context context) {
        super(context);
        silentMode = true;
    }

    public String GetToken() {
        // The call waits for the response before returning, so it blocks the calling thread for
        // the whole request.
        ResponseBody body = api.GET( RequestBuilderSearch.buildURL(CONTROLLER)).body();
        String result = "";
        try {
            result = body.string();
        } catch (IOException ignored) {
            // an unreadable body yields an empty token
        }
        return result;
    }


    @Override
    public void Call() {
        api.GETAsynch(
                RequestBuilderSearch.buildURL(CONTROLLER, Params),
                this);
    }
    public interface IDataLoaderCallback<T> {
        void onCallSuccess(T result);
        void onCallFailure(String message);
    }

    private IDataLoaderCallback<String> mOnEventListener;

    @Override
    public void onApiCallFailure(String response) {
        if (mOnEventListener != null) {
            mOnEventListener.onCallFailure(response);
        }
        Log.d(TAG, response);
    }

    @Override
    public void onApiCallSuccess(String response) {
        // Only an exception thrown by the listener can reach this catch. It is printed, and the
        // response is still logged afterwards.
        try {
            if (mOnEventListener != null) {
                mOnEventListener.onCallSuccess(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, response);
    }
    public void setOnEventListener(IDataLoaderCallback<String> eventListener) {
        mOnEventListener = eventListener;
    }
}
