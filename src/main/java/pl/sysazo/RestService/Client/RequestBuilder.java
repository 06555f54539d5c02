/*
 * Static helpers shared by the per-service builders. They assemble request addresses, build
 * identification headers from AppController values, and turn a string map into a form body. The
 * subclasses only fix their own balancing and api segments and delegate to buildURL.
 */
package pl.sysazo.RestService.Client;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;

import pl.sysazo.AppController;

/**
 * Builds https URLs on HOST (or on the sysazo.api system property) in the form balancing/api/endpoint,
 * and the X-OKS request headers.
 */
public class RequestBuilder {

    public static final String HOST = "mobileapi.sportclub.example";

    public static final String SHEME = "https";

    public RequestBuilder()
    {

    }

    public static HttpUrl buildURL(String balancing, String api, String endpoint, HashMap<String, String> pair)
    {
        HttpUrl.Builder builder = new HttpUrl.Builder();

        // The system property sysazo.api (e.g. "http://127.0.0.1:8099") replaces scheme, host and port.
        HttpUrl base = HttpUrl.parse(System.getProperty("sysazo.api", SHEME + "://" + HOST));
        // Copying the port keeps a nonstandard port given in the property; for plain https the
        // port is 443.
        builder.scheme(base.scheme());
        builder.host(base.host());
        builder.port(base.port());
        builder.addEncodedPathSegments(balancing + "/" + api + "/" + endpoint);

        if (pair != null)
        {
            for (Map.Entry<String, String> entry : pair.entrySet()) {
                builder.addEncodedQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }

    public static Headers buildheader()
    {
        return new Headers.Builder().add("X-OKS-Platform", "Android")
                .add("X-OKS-DeviceID", AppController.GetDeviceID())
                .add("X-OKS-version", AppController.GetAppVersion())
                .add("X-OKS-language", AppController.GetAppLanguage())
                .add("X-OKS-displaymode", AppController.GetAppDisplayMode())
                .build();
    }

    /**
     * Same as buildheader, plus an X-OKS-AppId header read from AppController.
     */
    public static Headers buildheaderX()
    {
        return new Headers.Builder().add("X-OKS-Platform", "Android")
                .add("X-OKS-DeviceID", AppController.GetDeviceID())
                .add("X-OKS-version", AppController.GetAppVersion())
                .add("X-OKS-language", AppController.GetAppLanguage())
                .add("X-OKS-AppId", AppController.GetAppId())
                .add("X-OKS-displaymode", AppController.GetAppDisplayMode())
                .build();
    }

    /**
     * A null or empty map yields a form with no fields, which is what ApiCall posts when no body
     * is given. Unlike buildURL, FormBody.Builder encodes names and values itself.
     */
    public static FormBody buildBody(HashMap<String, String> pair)
    {
        FormBody.Builder builder = new FormBody.Builder();

        if(pair != null && pair.size() > 0) {

            for (Map.Entry<String, String> entry : pair.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }
}
