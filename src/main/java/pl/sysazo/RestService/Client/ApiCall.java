/*
 * Sends GET, POST and DELETE requests with OkHttp and reports the outcome of each asynchronous
 * call to an IListenerApiCallback. Each asynchronous method stores the callback in a field and
 * builds a fresh client. It then enqueues the request with this object as OkHttp's callback, so
 * onResponse and onFailure use the callback stored by the most recent call. A 2xx body goes to
 * onApiCallSuccess and a 409 message goes to onApiCallFailure, both posted to the main thread.
 * Everything else reports the service as unavailable. The synchronous GET returns the raw Response
 * instead.
 */
package pl.sysazo.RestService.Client;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CertificatePinner;
import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import pl.sysazo.Common.GsonUtil;
import pl.sysazo.Models.ResponseMessage;

public class ApiCall implements Callback {

    /**
     * Set just before each enqueue and read later on OkHttp's thread. Every delivery to it is
     * guarded by a null check.
     */
    protected IListenerApiCallback callback;

    public ApiCall()
    {

    }

    private List<ConnectionSpec> getConnectionSpec() {

        List<ConnectionSpec> connectionSpecs = new ArrayList<>();
        connectionSpecs.add(new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .allEnabledTlsVersions()
                .allEnabledCipherSuites()
                .build());

        return connectionSpecs;
    }

    private CertificatePinner getCertificatePinner(){
        return new CertificatePinner.Builder()
                .add("mobileapi.sportclub.example", "sha256/8qY1m4CJzItwO0MrTMf0qxg4k2OPOxEMucSw5/nJaeM=")
                .add("mobileapi.sportclub.example", "sha256/nKWcsYrc+y5I8vLf1VGByjbt+Hnasjl+9h8lNKJytoE=")
                .add("mobileapi.sportclub.example", "sha256/r/mIkG3eEpVdm+u/ko/cwxzOMo1bk4TyHIlByibiA5E=")
                .build();
    }

    /**
     * Three outcomes: success with the raw body text, failure with the message parsed from a 409
     * body, or service unavailable with no detail.
     */
    public interface IListenerApiCallback
    {
        void onApiCallSuccess(String message);
        void onApiCallFailure(String message);
        void onApiCallServiceUnavailable();
    }

    /**
     * Runs on OkHttp's thread when the request could not complete, for example on a timeout or a
     * refused connection. It reports unavailability directly, without posting to the main thread.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        call.cancel();
        if(callback != null)
        {
            callback.onApiCallServiceUnavailable();
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        //from here you are on a secondary thread so direct UI manipulation will cause an exception

        try {

            // The body is read here on the background thread because string() does blocking I/O
            // and a body can be consumed only once. The text is captured for the runnables posted
            // below, and an IOException while reading lands in the catch.
            final String responseStr = response.body().string();

            //now any interaction with the UI needs to be on the UI thread
            //This will run our code in the Main Thread
            if(response.isSuccessful()) {
                if( callback != null)
                {
                    // Posting to the main looper lets the listener update views. The runnable runs
                    // later, after onResponse has already returned.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            callback.onApiCallSuccess(responseStr);
                        }
                    });
                }
            } else {
                call.cancel();
                new Handler(Looper.getMainLooper()).post(() -> {

                    // Only 409 Conflict is treated as an error carrying a JSON ResponseMessage. A
                    // 404 or 500, for example, reaches onApiCallServiceUnavailable instead.
                    if (response.code() == HttpURLConnection.HTTP_CONFLICT) {
                        Type messageType = new TypeToken<ResponseMessage>() {
                        }.getType();
                        ResponseMessage result = GsonUtil.fromJson(responseStr, messageType);

                        if (callback != null) {
                            callback.onApiCallFailure(result.getMessage());
                        }
                    } else {
                        if (callback != null) {
                            callback.onApiCallServiceUnavailable();
                        }
                    }
                });
            }
        }catch(IOException ex)
        {
            // Unlike the branches above, this is called on the OkHttp thread rather than posted to
            // the main thread.
            if(callback != null)
            {
                callback.onApiCallServiceUnavailable();
            }
        }
    }

    public void GETAsynch(HttpUrl url, IListenerApiCallback callback)
    {
        Headers headers = RequestBuilder.buildheader();

        GETAsynch(url, headers, callback);
    }

    public void GETAsynch(HttpUrl url, Headers headers, IListenerApiCallback callback)
    {
        this.callback = callback;

        // Timeouts are 20 seconds to connect, 20 to write the request, and 60 between reads of the
        // response.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20,TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)

                .build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.headers(headers);

        Request request = requestBuilder.build();
        // enqueue returns at once, and the result arrives later in this instance's onResponse or
        // onFailure.
        client.newCall(request).enqueue(this);
    }

    public Response GET(HttpUrl url)
    {
        Headers headers = RequestBuilder.buildheader();

        return GET(url, headers);
    }

    /**
     * Blocks the calling thread until the response arrives, so on Android it cannot run on the
     * main thread. An IOException is rethrown unchecked, and the caller owns the returned Response
     * and has to close it.
     */
    public Response GET(HttpUrl url, Headers headers)
    {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20,TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)

                .build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.headers(headers);

        Request request = requestBuilder.build();

        try {
            return client.newCall(request).execute();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void POSTAsynch(HttpUrl url, FormBody formBody, IListenerApiCallback callback )
    {
        Headers headers = RequestBuilder.buildheader();

        POSTAsynch(url, formBody, headers, callback);

    }

    /**
     * Applies the given headers in both branches. A null formBody becomes an empty form body, so
     * the request is still sent as a POST.
     */
    public void POSTAsynch(HttpUrl url, FormBody formBody, Headers headers, IListenerApiCallback callback )
    {
        this.callback = callback;

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20,TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)

                .build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        if(formBody != null) {
            requestBuilder.post(formBody);
            requestBuilder.headers(headers);

        }else
        {
            requestBuilder.post(RequestBuilder.buildBody(new HashMap<>()));

            requestBuilder.headers(headers);
        }

        Request request = requestBuilder.build();
        client.newCall(request).enqueue(this);
    }


    /**
     * Unlike the FormBody overloads, this one accepts no headers and always applies the default
     * set from buildheader.
     */
    public void POSTAsynch(HttpUrl url, RequestBody formBody, IListenerApiCallback callback )
    {

        this.callback = callback;

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20,TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)

                .build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        if(formBody != null) {
            requestBuilder.post(formBody);
        }else
        {
            requestBuilder.post(RequestBuilder.buildBody(new HashMap<>()));
        }

        Headers requestHeaders = RequestBuilder.buildheader();

        requestBuilder.headers(requestHeaders);

        Request request = requestBuilder.build();
        client.newCall(request).enqueue(this);
    }

    /**
     * With a null body, OkHttp's no-argument delete() sends an empty body. The default headers are
     * applied in either case.
     */
    public void DELETEAsynch(HttpUrl url, RequestBody formBody, IListenerApiCallback callback )
    {
        this.callback = callback;

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20,TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)

                .build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        if(formBody != null) {
            requestBuilder.delete(formBody);
        }else
        {
            requestBuilder.delete();
        }

        Headers requestHeaders = RequestBuilder.buildheader();

        requestBuilder.headers(requestHeaders);

        Request request = requestBuilder.build();
        client.newCall(request).enqueue(this);
    }
}
