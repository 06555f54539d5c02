/*
 * Sends a confirmation answer for codes as a GET, with query values from Params and the extra
 * headers, and passes the parsed ResultValueAndMessage to a listener. Silent mode is off, so a
 * failed call shows an information dialog with the message as well as telling the listener. Call
 * does not invoke the base Call, so this request shows no progress dialog.
 */
package pl.sysazo.RestService.DataLoader;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import pl.sysazo.Models.ResultValueAndMessage;
import pl.sysazo.RestService.Client.RequestBuilder;
import pl.sysazo.RestService.Client.RequestBuilderEntry;

public class CodesConfirm extends DataLoaderBase
{
    private static final String CONTROLLER = "getcodes-confirm-answer";
    private static final String TAG = "RatingsDialog";

    private IDataLoaderCallback<ResultValueAndMessage> mOnEventListener;

    public CodesConfirm(Context pContext)
    {
        super(pContext);
        unSetSilentMode();
    }

    @Override
    public void Call()
    {
        api.GETAsynch(RequestBuilderEntry.buildURL(CONTROLLER,Params),RequestBuilder.buildheaderX(), this);
    }

    @Override
    public void onApiCallFailure(String message)
    {
        // With silent mode off, the base class posts the information dialog to the main thread.
        // The listener below is called directly, so it may run before that dialog appears.
        super.onApiCallFailure(message);
        if (mOnEventListener != null)
            mOnEventListener.onCallFailure(message);
        Log.d(TAG, message);
    }
    @Override
    public void onApiCallSuccess(String response)
    {
        // With silent mode off, the base success handler changes nothing here.
        super.onApiCallSuccess(response);
        try
        {
            // A parse error is printed and takes the failure path: its dialog, then the listener.
            final ResultValueAndMessage responseModel = new Gson().fromJson(response, new TypeToken<ResultValueAndMessage>() {}.getType());
            if (mOnEventListener != null)
                mOnEventListener.onCallSuccess(responseModel);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            onApiCallFailure(String.valueOf(ex.getMessage()));
        }
        Log.d(TAG, response);
    }
    public void setOnEventListener(IDataLoaderCallback<ResultValueAndMessage> listener)
    {
        mOnEventListener = listener;
    }
    public interface IDataLoaderCallback<T> {
        void onCallSuccess(T result);
        void onCallFailure(String message);
    }
}
