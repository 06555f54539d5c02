/*
 * Requests the images for a merchant with a GET built from Params and the buildheaderX headers,
 * then hands the parsed MerchantImage list to the listener. Call sends the request, and the reply
 * returns through onApiCallSuccess or onApiCallFailure.
 */
package pl.sysazo.RestService.DataLoader;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import pl.sysazo.Models.MerchantImage;
import pl.sysazo.RestService.Client.RequestBuilder;
import pl.sysazo.RestService.Client.RequestBuilderSearch;

public class MerchantImageLoader extends DataLoaderBase {

    private static final String CONTROLLER = "merchant-image";
    private static final String TAG = "RatingsDialog";

    public MerchantImageLoader(Context context) {
        super(context);
    }


    @Override
    public void Call() {

        // Call takes no arguments, so whatever identifies the merchant must already be in Params.
        api.GETAsynch(
                RequestBuilderSearch.buildURL(CONTROLLER, Params),
                RequestBuilder.buildheaderX(), this);
    }

    @Override
    public void onApiCallFailure(String response) {
        if (mOnEventListener != null) {
            mOnEventListener.onCallFailure(response);
        }
        Log.d(TAG, response);
    }

    public interface IDataLoaderCallback<T> {
        void onCallSuccess(T result);
        void onCallFailure(String message);
    }

    private IDataLoaderCallback<List<MerchantImage>> mOnEventListener;

    public void setOnEventListener(IDataLoaderCallback<List<MerchantImage>> eventListener) {
        mOnEventListener = eventListener;
    }

    @Override
    public void onApiCallSuccess(String response) {

        // The parse is unguarded: bad JSON throws from this method and no callback runs. Unlike
        // failures, successful replies are not logged.
        Gson gson = new Gson();
        List<MerchantImage> list = gson.fromJson(response, new TypeToken<List<MerchantImage>>() {
        }.getType());
        if (mOnEventListener != null) {
            mOnEventListener.onCallSuccess(list);
        }

    }
}
