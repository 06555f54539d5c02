/*
 * Registers the device by POSTing a phone number to the "registration" activation endpoint.
 * addParamPhoneNumber fills Params before Call, which sends them as the request body. On success
 * the returned app id is stored through AppController.SetAppId before the listener runs; failures,
 * including parse errors rerouted from the success path, go through the base class handling and
 * then the listener.
 */
package pl.sysazo.RestService.DataLoader;

import android.content.Context;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import pl.sysazo.AppController;
import pl.sysazo.Common.GsonUtil;
import pl.sysazo.Models.RegistrationResult;
import pl.sysazo.RestService.Client.RequestBuilder;
import pl.sysazo.RestService.Client.RequestBuilderActivation;

public class Registration extends DataLoaderBase {

    public void addParamPhoneNumber(String phone){
        if(Params.containsKey("")) {
            return;
        }
        // Adds the prefix only when "+48" appears nowhere in the string: "123456789" becomes
        // "+48123456789", while "+48123456789" is kept as it is.
        if(!phone.contains("+48")){
            phone ="+48" + phone;
        }
        // put replaces any number stored by an earlier call, so only the last one is sent.
        Params.put("phone_number", phone);
    }

    private static final String TAG = Registration.class.getSimpleName();
    private static final String CONTROLLER = "registration";
    private IDataLoaderCallback<RegistrationResult> mOnEventListener;

    public Registration(Context context) {
        super(context);
        unSetSilentMode();
    }

    @Override
    public void Call() {
        api.POSTAsynch(RequestBuilderActivation.buildURL(CONTROLLER), RequestBuilder.buildBody(Params), this);
    }

    @Override
    public void onApiCallFailure(String msg) {
        super.onApiCallFailure(msg);

        if (mOnEventListener != null) {
            mOnEventListener.onCallFailure(msg);
        }
        Log.d(TAG, msg);
    }

    @Override
    public void onApiCallSuccess(String json) {
        try {
            RegistrationResult result = GsonUtil.fromJson(json, new TypeToken<RegistrationResult>() {}.getType());
            // The app id is stored only for a non-null result, but onCallSuccess below still runs
            // when GsonUtil returned null.
            if(result!=null)
            AppController.SetAppId(result.getAppId());

            if (mOnEventListener != null) {
                mOnEventListener.onCallSuccess(result);
            }
        } catch (Exception e) {
            // Parse errors and listener exceptions end here, and take the failure path: its dialog,
            // then the listener.
            e.printStackTrace();
            onApiCallFailure(String.valueOf(e.getMessage()));
        }
        Log.d(TAG, json);
    }

    public void setOnEventListener(IDataLoaderCallback<RegistrationResult> callback) {
        mOnEventListener = callback;
    }

    public interface IDataLoaderCallback<T> {
        void onCallSuccess(T result);
        void onCallFailure(String msg);
    }
}
