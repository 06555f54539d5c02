/*
 * Requests online codes, or cancels them when constructed with the cancel flag, and delivers one
 * Codes item to a listener. The flag is fixed in the constructor and picks the endpoint. The GET
 * sends Params as query values with the extra headers. Silent mode is off, so failures show an
 * information dialog and also call the listener's failure callback.
 */
package pl.sysazo.RestService.DataLoader;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import pl.sysazo.Models.Codes;
import pl.sysazo.RestService.Client.RequestBuilder;
import pl.sysazo.RestService.Client.RequestBuilderEntry;

public class CodesOnLine extends DataLoaderBase
{
    private static final String CONTROLLER = "getcodes-online";
    private static final String CONTROLLERCANCEL = "getcodes-online-cancel";
    private static final String TAG = "RatingsDialog";

    private IDataLoaderCallback<Codes> mOnEventListener;

    /**
     * Read in Call to choose between the cancel and the normal endpoint; it is set only by the
     * constructor.
     */
    private boolean isCancel = false;

    public CodesOnLine(Context pContext,boolean pisCancel)
    {
        super(pContext);
        isCancel = pisCancel;
        unSetSilentMode();
    }

    @Override
    public void Call()
    {
        api.GETAsynch(RequestBuilderEntry.buildURL(isCancel?CONTROLLERCANCEL:CONTROLLER,Params),RequestBuilder.buildheaderX(), this);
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
        try
        {
            final List<Codes> responseModel = new Gson().fromJson(response, new TypeToken<List<Codes>>() {}.getType());
            // Only the first element is delivered: a reply with two codes passes the first one. An
            // empty list gives the listener no callback. An empty body parses to null, and the
            // size call on it throws, which is only printed.
            if (mOnEventListener != null && responseModel.size()>0)
                mOnEventListener.onCallSuccess(responseModel.get(0));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        Log.d(TAG, response);
    }

    public void setOnEventListener(IDataLoaderCallback<Codes> listener)
    {
        mOnEventListener = listener;
    }

    public interface IDataLoaderCallback<T> {
        void onCallSuccess(T result);
        void onCallFailure(String message);
    }
}
