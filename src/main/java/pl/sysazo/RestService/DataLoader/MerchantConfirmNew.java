/*
 * Confirms a new merchant by POSTing with no body to merchants/confirm-new/<id>. The raw response
 * string goes to the listener without parsing. Set starts the request, and the outcome returns
 * asynchronously through the onApiCall methods.
 */
package pl.sysazo.RestService.DataLoader;

import android.content.Context;
import android.util.Log;

import pl.sysazo.RestService.Client.RequestBuilderSearch;

public class MerchantConfirmNew extends DataLoaderBase {

    /**
     * The trailing slash lets Set append the id directly, so "42" becomes
     * merchants/confirm-new/42.
     */
    private static final String CONTROLLER = "merchants/confirm-new/";
    private static final String TAG = "RatingsDialog";

    public MerchantConfirmNew(Context context) {
        super(context);
    }

    public void Set(String merchant) {
        api.POSTAsynch(
                RequestBuilderSearch.buildURL(CONTROLLER + merchant),
                null, this);
    }

    public interface IDataLoaderCallback<T> {
        void onCallSuccess(T result);
        void onCallFailure(String message);
    }

    private IDataLoaderCallback<String> mOnEventListener;

    public void setOnEventListener(IDataLoaderCallback<String> eventListener) {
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
        // Nothing is checked here: whatever text the api reports as a success is forwarded
        // unchanged.
        if (mOnEventListener != null) {
            mOnEventListener.onCallSuccess(response);
        }
        Log.d(TAG, response);
    }
}
