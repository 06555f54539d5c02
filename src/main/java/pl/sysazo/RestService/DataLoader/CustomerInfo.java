/*
 * Refreshes the customer profiles stored in AppController from the server and tells a listener
 * when it is done. Call sends Params as query values with the extra headers, and the reply is a
 * list of customer infos. In refresh mode, a non-empty list replaces the stored profiles only when
 * they differ, and the first entry becomes current if no entry matches the current profile.
 * Otherwise the raw reply is stored as it is. Silent mode is on, and neither overridden handler
 * calls the base class.
 */
package pl.sysazo.RestService.DataLoader;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Objects;

import okhttp3.HttpUrl;

import pl.sysazo.AppController;
import pl.sysazo.RestService.Client.RequestBuilder;
import pl.sysazo.RestService.Client.RequestBuilderSearch;

public class CustomerInfo extends DataLoaderBase
{
    private static final String CONTROLLER = "customerInfo";
    private static final String TAG = "RatingsDialog";

    private IDataLoaderCallback<String> mOnEventListener;

    private boolean misActualization = false;

    public CustomerInfo(Context pContext,boolean pisActualization)
    {
        super(pContext);
        misActualization = pisActualization;
        setSilentMode();
    }

    @Override
    public void Call()
    {
       HttpUrl url =  RequestBuilderSearch.buildURL(CONTROLLER, Params);
        api.GETAsynch(url,RequestBuilder.buildheaderX(), this);
    }

    public void setOnEventListener(IDataLoaderCallback<String> listener)
    {
        mOnEventListener = listener;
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
        try
        {
            final List<pl.sysazo.Models.CustomerInfo> responseModel = new Gson().fromJson(response, new TypeToken<List<pl.sysazo.Models.CustomerInfo>>() {}.getType());
            // Everything, including saving the profiles, happens only when a listener is set.
            // Without one, the reply is parsed and logged but not stored.
            if (mOnEventListener != null)
            {
                // An empty list in refresh mode falls to the else branch, so the stored profiles
                // are overwritten with that empty reply.
                if(misActualization && responseModel.size()>0)
                {
                    if(!AppController.getInstance().getProfiles().equals(responseModel)) {
                        AppController.getInstance().setProfiles(response);
                        boolean isFound = false;
                        pl.sysazo.Models.Package prof = AppController.getInstance().getCurrentProfile();
                        // The loop scans every entry without stopping early. With no current
                        // profile nothing can match, so the first entry becomes current.
                        for (int i = 0; i < responseModel.size(); i++) {
                            pl.sysazo.Models.Package packageItem = responseModel.get(i).getProfile();
                            if (prof != null && prof.equals(packageItem))
                                isFound = true;
                        }
                        if (!isFound)
                            AppController.getInstance().setCurentProfile(responseModel.get(0));
                    }
                }
                else
                    AppController.getInstance().setProfiles(response);
                // Only an empty string is passed; the parsed profiles have already been written to
                // AppController above.
                mOnEventListener.onCallSuccess("");
            }
            Log.d(TAG, response);
        }
        catch (Exception ex)
        {
            Log.d(TAG, Objects.requireNonNull(ex.getMessage()));
            if (mOnEventListener != null)
                mOnEventListener.onCallFailure(ex.getMessage());
        }
    }
    public interface IDataLoaderCallback<T> {
        void onCallSuccess(T result);
        void onCallFailure(String message);
    }

}
