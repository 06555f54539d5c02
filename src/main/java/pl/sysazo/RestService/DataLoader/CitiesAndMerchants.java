/*
 * Runs a combined search for cities and merchants: a GET sends Params as query values, and the
 * parsed CitySearchResult goes to a listener. None of the overridden methods calls the base class.
 * This loader therefore neither shows nor hides a progress dialog and opens no information dialog.
 * Failures go straight to the listener.
 */
package pl.sysazo.RestService.DataLoader;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import pl.sysazo.Models.CitySearchResult;
import pl.sysazo.RestService.Client.RequestBuilderSearch;

public class CitiesAndMerchants extends DataLoaderBase
{
    private static final String CONTROLLER = "cities-and-merchants-google";
    private static final String TAG = CitiesAndMerchants.class.getSimpleName();

    private IDataLoaderCallback<CitySearchResult> mOnEventListener;

    public CitiesAndMerchants(Context pContext)
    {
        super(pContext);
    }

    @Override
    public void Call()
    {
        api.GETAsynch(RequestBuilderSearch.buildURL(CONTROLLER,Params), this);
    }

    @Override
    public void onApiCallFailure(String message)
    {
        if (mOnEventListener != null)
            mOnEventListener.onCallFailure(message);
        Log.d(TAG, message);
    }
    @Override
    public void onApiCallSuccess(String response)
    {
        // A parse error is only printed, so the listener gets neither callback, though the raw
        // response is still logged below.
        try
        {
            final CitySearchResult responseModel = new Gson().fromJson(response, new TypeToken<CitySearchResult>() {}.getType());
            if (mOnEventListener != null)
                mOnEventListener.onCallSuccess(responseModel);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        Log.d(TAG, response);
    }
    public void setOnEventListener(IDataLoaderCallback<CitySearchResult> listener)
    {
        mOnEventListener = listener;
    }
    public interface IDataLoaderCallback<T> {
        void onCallSuccess(T result);
        void onCallFailure(String message);
    }
}
