/*
 * Requests tariff details from "merchants/tariffs" with the current Params and parses the reply
 * into a single ServiceDetailsResult through GsonUtil. Call starts the request; failures are
 * logged and not forwarded, so a listener hears back only when the call succeeds.
 */
package pl.sysazo.RestService.DataLoader;

import android.content.Context;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import pl.sysazo.Common.GsonUtil;
import pl.sysazo.Models.ServiceDetailsResult;
import pl.sysazo.RestService.Client.RequestBuilderSearch;

public class MerchantTariffs extends DataLoaderBase {


    private static final String TAG = "RatingsDialog";
    private static final String CONTROLLER = "merchants/tariffs";
    private IDataLoaderCallback<ServiceDetailsResult> mOnEventListener;



    public MerchantTariffs(Context context) {
        super(context);
    }

    @Override
    public void Call() {
        api.GETAsynch(RequestBuilderSearch.buildURL(CONTROLLER, Params), this);
    }

    public void setOnEventListener(IDataLoaderCallback<ServiceDetailsResult> callback) {
        mOnEventListener = callback;
    }

    @Override
    public void onApiCallFailure(String msg) {
        Log.d(TAG, msg);
    }

    @Override
    public void onApiCallSuccess(String json) {
        // With no try block, an exception raised while parsing leaves this method before the
        // listener and the log.
        ServiceDetailsResult result = GsonUtil.fromJson(json, new TypeToken<ServiceDetailsResult>() {}.getType());

        if (mOnEventListener != null) {
            mOnEventListener.onCallSuccess(result);
        }
        Log.d(TAG, json);
    }

    public interface IDataLoaderCallback<T> {
        void onCallSuccess(T result);
        void onCallFailure(String msg);
    }
}
