/*
 * Fetches a list of cities like the plain cities loader, but sends Params as query values to its
 * own endpoint. Call shows the optional progress dialog through the base class before the GET. The
 * reply is parsed into a list of City and goes to the listener as a success, while a parse error
 * goes to it as a failure. Silent mode stays at its default, so the base class hides the progress
 * dialog on either outcome and shows no information dialog.
 */
package pl.sysazo.RestService.DataLoader;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import pl.sysazo.Models.City;
import pl.sysazo.RestService.Client.RequestBuilderSearch;

public class Citiesgoog extends DataLoaderBase
{
    private static final String CONTROLLER = "citiesgoog";
    private static final String TAG = "RatingsDialog";

    private IDataLoaderCallback<ArrayList<City>> mOnEventListener;

    public Citiesgoog(Context pContext)
    {
        super(pContext);
    }

    @Override
    public void Call()
    {
        super.Call();
        // Params must be added before Call, because the URL is built from them here.
        api.GETAsynch(RequestBuilderSearch.buildURL(CONTROLLER,Params), this);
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
        super.onApiCallSuccess(response);
        try
        {
            // If parsing throws, the listener gets a failure with the exception's message.
            final ArrayList<City> responseModel = new Gson().fromJson(response, new TypeToken<ArrayList<City>>() {}.getType());
            // Gson yields null for an empty body, and that null is delivered as a success.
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
