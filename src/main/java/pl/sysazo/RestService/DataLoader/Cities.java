/*
 * Fetches the list of cities and hands it to a registered listener. Call shows the optional
 * progress dialog through the base class and then issues a GET. The reply is parsed into a list of
 * City and passed on, while parse errors reach the listener as failures. Silent mode stays at its
 * default, so on either outcome the base class only hides the progress dialog.
 */
package pl.sysazo.RestService.DataLoader;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import pl.sysazo.Models.City;
import pl.sysazo.RestService.Client.RequestBuilderSearch;

public class Cities extends DataLoaderBase
{
    private static final String CONTROLLER = "cities";
    private static final String TAG = "RatingsDialog";

    private IDataLoaderCallback<ArrayList<City>> mOnEventListener;

    public Cities(Context pContext)
    {
        super(pContext);
    }

    @Override
    public void Call()
    {
        super.Call();
        // The URL is built without Params, so values added with addParam are not sent with this
        // request.
        api.GETAsynch(RequestBuilderSearch.buildURL(CONTROLLER), this);
    }

    @Override
    public void onApiCallFailure(String message)
    {
        super.onApiCallFailure(message);
        if (mOnEventListener != null)
            mOnEventListener.onCallFailure(message);
        Log.d(TAG, message);
    }
    @Override
    public void onApiCallSuccess(String response)
    {
        // Runs before parsing, so in silent mode the progress dialog is hidden even if parsing
        // then fails.
        super.onApiCallSuccess(response);
        try
        {
            // A parse failure is caught below and passed to the listener as a failure.
            final ArrayList<City> responseModel = new Gson().fromJson(response, new TypeToken<ArrayList<City>>() {}.getType());
            // An empty body makes Gson return null, and the listener receives that null as a
            // success.
            if (mOnEventListener != null)
                mOnEventListener.onCallSuccess(responseModel);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            if (mOnEventListener != null)
                mOnEventListener.onCallFailure(String.valueOf(ex.getMessage()));
        }
        Log.d(TAG, response);
    }
    public void setOnEventListener(IDataLoaderCallback<ArrayList<City>> listener)
    {
        mOnEventListener = listener;
    }
    public interface IDataLoaderCallback<T> {
        void onCallSuccess(T result);
        void onCallFailure(String message);
    }
}
