/*
 * Adds or removes one merchant from favourites. Set sends a POST and Remove sends a DELETE, both
 * with no body, to merchants/favourite/<id> built with Params. Both share one listener that gets
 * the raw response text, so the callback alone cannot tell which of the two requests finished.
 */
package pl.sysazo.RestService.DataLoader;

import android.content.Context;
import android.util.Log;

import pl.sysazo.RestService.Client.RequestBuilderEntry;

public class MerchantFavourite extends DataLoaderBase {

    private static final String CONTROLLER = "merchants/favourite";
    private static final String TAG = "RatingsDialog";

    public MerchantFavourite(Context context) {
        super(context);
    }

    public void Set(String merchant) {
        // For merchant "17", both Set and Remove address merchants/favourite/17; only the HTTP
        // method differs.
        api.POSTAsynch(
                RequestBuilderEntry.buildURL(CONTROLLER +'/' + merchant, Params),
                null, this);
    }

    public void Remove(String merchant) {
        api.DELETEAsynch(
                RequestBuilderEntry.buildURL(CONTROLLER +'/' + merchant, Params),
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
        // The response is forwarded as raw text, and no parsing takes place.
        if (mOnEventListener != null) {
            mOnEventListener.onCallSuccess(response);
        }
        Log.d(TAG, response);
    }
}
