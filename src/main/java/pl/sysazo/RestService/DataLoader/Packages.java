/*
 * Fetches the package list from "packages" and passes it to the listener as an ArrayList of
 * Package. Only the controller name goes into the URL, so Params are not sent, and the body is
 * logged after both a success and a caught failure.
 */
package pl.sysazo.RestService.DataLoader;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import pl.sysazo.Models.Package;
import pl.sysazo.RestService.Client.RequestBuilderSearch;

public class Packages extends DataLoaderBase {


    private static final String TAG = "RatingsDialog";
    private static final String CONTROLLER = "packages";
    private IDataLoaderCallback<ArrayList<Package>> mOnEventListener;

    public Packages(Context context) {
        super(context);
    }

    @Override
    public void Call() {
        api.GETAsynch(RequestBuilderSearch.buildURL(CONTROLLER), this);
    }

    @Override
    public void onApiCallFailure(String msg) {
        if (mOnEventListener != null) {
            mOnEventListener.onCallFailure(msg);
        }
        Log.d(TAG, msg);
    }

    @Override
    public void onApiCallSuccess(String json) {
        // Parse errors and listener exceptions both land in the catch, which tells the listener of
        // either as a failure.
        try {
            // An empty body yields a null list, which is passed on as a success rather than a
            // failure.
            ArrayList<Package> result = new Gson().fromJson(json, new TypeToken<ArrayList<Package>>() {
            }.getType());
            if (mOnEventListener != null) {
                mOnEventListener.onCallSuccess(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // With no listener set, the exception is only printed; String.valueOf keeps a null
            // message from reaching the listener as null.
            if (mOnEventListener != null)
                mOnEventListener.onCallFailure(String.valueOf(e.getMessage()));
        }
        Log.d(TAG, json);
    }

    public void setOnEventListener(IDataLoaderCallback<ArrayList<Package>> callback) {
        mOnEventListener = callback;
    }

    public interface IDataLoaderCallback<T> {
        void onCallSuccess(T result);

        void onCallFailure(String msg);
    }
}
