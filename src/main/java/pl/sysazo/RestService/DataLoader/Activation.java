/*
 * Sends an activation request and turns the reply into the customer profiles stored in
 * AppController. Call POSTs the collected Params as the body with the extra headers, and the reply
 * arrives in onApiCallSuccess or onApiCallFailure. A parsed reply goes to the listener first. The
 * whole customer-info list is then saved as the profiles, and its first entry as the current
 * profile. Silent mode is off, so failures surface as dialogs from the base class.
 */
package pl.sysazo.RestService.DataLoader;

import android.content.Context;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import pl.sysazo.AppController;
import pl.sysazo.Common.GsonUtil;
import pl.sysazo.Models.ActivationModel;
import pl.sysazo.RestService.Client.RequestBuilder;
import pl.sysazo.RestService.Client.RequestBuilderActivation;

public class Activation extends DataLoaderBase
{
    private static final String CONTROLLER = "activation";
    private static final String TAG = Activation.class.getSimpleName();

    private IDataLoaderCallback<ActivationModel> mOnEventListener;
    public Activation(Context pContext)
    {
        super(pContext);
        // Turned off so the base class shows information dialogs on failure and on
        // service-unavailable replies, instead of only hiding the progress dialog.
        unSetSilentMode();
    }

    @Override
    public void Call()
    {
        // The base Call is not invoked, so this request does not show a progress dialog passed to
        // setProgressDialog.
        api.POSTAsynch(RequestBuilderActivation.buildURL(CONTROLLER), RequestBuilder.buildBody(Params), RequestBuilder.buildheaderX(),this);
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
            // There is no try/catch here, unlike the other loaders, so a parse error leaves this
            // callback as an exception. An empty body or a null list counts as service unavailable.
            final ActivationModel responseModel = GsonUtil.fromJson(response, new TypeToken<ActivationModel>() {}.getType());
            if (responseModel == null || responseModel.getCustomerInfos() == null) {
                onApiCallServiceUnavailable();
                return;
            }
            // The listener runs before the profiles are saved below, so code in onCallSuccess that
            // reads them from AppController still sees the previous values.
            if (mOnEventListener != null)
                mOnEventListener.onCallSuccess(responseModel);
            setPackagesToSharedPref(GsonUtil.toJson(responseModel.getCustomerInfos()));
            // An empty list is still saved as the profiles, but the current profile then stays as
            // it was.
            if(responseModel.getCustomerInfos().size()>0)
                setProfileToSharedPref(responseModel.getCustomerInfos().get(0));
            Log.d(TAG, response);
    }
    public void setOnEventListener(IDataLoaderCallback<ActivationModel> listener)
    {
        mOnEventListener = listener;
    }
    public interface IDataLoaderCallback<T> {
        void onCallSuccess(T result);
        void onCallFailure(String message);
    }
    private void  setPackagesToSharedPref(String json)
    {
        AppController.getInstance().setProfiles(json);
    }
    private void  setProfileToSharedPref(pl.sysazo.Models.CustomerInfo customerInfo)
    {
        AppController.getInstance().setCurentProfile(customerInfo);
    }
}
