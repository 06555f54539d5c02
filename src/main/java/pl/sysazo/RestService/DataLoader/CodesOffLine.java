/*
 * Downloads codes for offline use, keeps the raw reply in AppController and hands the parsed list
 * to a listener. The GET carries Params as query values plus the extra headers. Silent mode is
 * off, so call failures show an information dialog and then reach the listener.
 */
package pl.sysazo.RestService.DataLoader;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import pl.sysazo.AppController;
import pl.sysazo.Models.Codes;
import pl.sysazo.RestService.Client.RequestBuilder;
import pl.sysazo.RestService.Client.RequestBuilderEntry;

public class CodesOffLine extends DataLoaderBase
{
    private static final String CONTROLLER = "getcodes-offline";
    private static final String TAG = "RatingsDialog";

    private IDataLoaderCallback<List<Codes>> mOnEventListener;

    public CodesOffLine(Context pContext)
    {
        super(pContext);
        unSetSilentMode();
    }

    @Override
    public void Call()
    {
        api.GETAsynch(RequestBuilderEntry.buildURL(CONTROLLER, Params), RequestBuilder.buildheaderX(), this);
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
        // Any exception here is only logged: the listener gets no failure, and the base success
        // handler is never called.
        try
        {
            final List<Codes> responseModel = new Gson().fromJson(response, new TypeToken<List<Codes>>() {}.getType());
            // Saved only after parsing succeeds and before the listener runs, so the listener
            // already sees the newly stored codes.
            AppController.getInstance().setCodesOffLine(response);
            if (mOnEventListener != null)
                mOnEventListener.onCallSuccess(responseModel);
            Log.d(TAG, response);
        }
        catch (Exception ex)
        {
            Log.d(TAG, ex.getMessage());
        }
    }

    public void setOnEventListener(IDataLoaderCallback<List<Codes>> listener)
    {
        mOnEventListener = listener;
    }

    public interface IDataLoaderCallback<T> {
        void onCallSuccess(T result);
        void onCallFailure(String message);
    }
}
