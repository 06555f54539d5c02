/*
 * Builds activation-service URLs by fixing the balancing and api path segments and delegating to
 * RequestBuilder.buildURL. For endpoint "x" the path becomes
 * mobileapiactivation/mobileapiactivation-apk8/x.
 */
package pl.sysazo.RestService.Client;

import java.util.HashMap;

import okhttp3.HttpUrl;

public class RequestBuilderActivation extends RequestBuilder {

    public RequestBuilderActivation()
    {

    }

    public static HttpUrl buildURL(String endpoint)
    {
        return buildURL(endpoint, null);
    }

    public static HttpUrl buildURL(String endpoint, HashMap<String, String> pair)
    {
        return buildURL(SEGMENT_BALANCING, SEGMENT_API, endpoint, pair);
    }

     private static final String SEGMENT_BALANCING = "mobileapiactivation";

    private static final String SEGMENT_API = "mobileapiactivation-apk8";

}
