/*
 * Reads package usage from "packages-info" with the buildheaderX headers. The reply is parsed as a
 * JSON array, but the listener receives only its first element as a MyPackageUsege, and any
 * exception on that path is turned into onCallFailure. Failures run the base class handling first,
 * and silent mode is off from construction.
 */
package pl.sysazo.RestService.DataLoader;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import pl.sysazo.Models.MyPackageUsege;
import pl.sysazo.RestService.Client.RequestBuilder;
import pl.sysazo.RestService.Client.RequestBuilderSearch;

public class PackageInfo extends DataLoaderBase {

    private static final String TAG = PackageInfo.class.getSimpleName();
    private static final String CONTROLLER = "packages-info";
    private IDataLoaderCallback<MyPackageUsege> mOnEventListener;

    public PackageInfo(Context context) {
        super(context);
        unSetSilentMode();
    }

    @Override
    public void Call() {
        api.GETAsynch(RequestBuilderSearch.buildURL(CONTROLLER, Params), RequestBuilder.buildheaderX(), this);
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
            // Gson returns null for an empty body, so result.get(0) then throws
            // NullPointerException and the catch reports a failure instead of a success.
            List<MyPackageUsege> result = new Gson().fromJson(json, new TypeToken<List<MyPackageUsege>>() {}.getType()); // todo zredukowac ta liste do elementu !!!

            if (mOnEventListener != null) {
                // Only element 0 is passed on. An empty array throws IndexOutOfBoundsException,
                // which the catch below passes on as a failure.
                mOnEventListener.onCallSuccess(result.get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // With no listener the exception is only printed; String.valueOf turns a null message
            // into the text "null".
            if (mOnEventListener != null)
                mOnEventListener.onCallFailure(String.valueOf(e.getMessage()));
        }
        // Reached after success and after a caught failure alike.
        Log.d(TAG, json);
    }

    public void setOnEventListener(IDataLoaderCallback<MyPackageUsege> callback) {
        mOnEventListener = callback;
    }

    public interface IDataLoaderCallback<T> {
        void onCallSuccess(T result);
        void onCallFailure(String msg);
    }
}
