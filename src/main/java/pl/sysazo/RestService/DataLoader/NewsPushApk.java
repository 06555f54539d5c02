/*
 * Fetches push news from "newspushapk" with the buildheaderX headers and the inherited Params,
 * following the same flow as the plain news loader but against its own endpoint. Silent mode is
 * switched off at construction, and results arrive on the listener as a list of News.
 */
package pl.sysazo.RestService.DataLoader;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import pl.sysazo.Models.News;
import pl.sysazo.RestService.Client.RequestBuilder;
import pl.sysazo.RestService.Client.RequestBuilderSearch;

public class NewsPushApk extends DataLoaderBase {

    private static final String TAG = "RatingsDialog";
    private static final String CONTROLLER = "newspushapk";
    private IDataLoaderCallback<ArrayList<News>> mOnEventListener;

    public NewsPushApk(Context context) {
        super(context);
        unSetSilentMode();
    }

    @Override
    public void Call() {
        api.GETAsynch(RequestBuilderSearch.buildURL(CONTROLLER, Params), RequestBuilder.buildheaderX(), this);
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
        // Exceptions from parsing or from onCallSuccess are caught and printed only, so a
        // malformed body leaves the listener without any callback at all.
        try {
            ArrayList<News> result = new Gson().fromJson(json, new TypeToken<ArrayList<News>>() {
            }.getType());
            if (mOnEventListener != null) {
                mOnEventListener.onCallSuccess(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnEventListener(IDataLoaderCallback<ArrayList<News>> callback) {
        mOnEventListener = callback;
    }

    public interface IDataLoaderCallback<T> {
        void onCallSuccess(T result);

        void onCallFailure(String msg);
    }
}
