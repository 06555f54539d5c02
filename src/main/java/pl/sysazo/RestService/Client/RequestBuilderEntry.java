/*
 * Builds entry-service URLs by supplying its fixed balancing and api segments to
 * RequestBuilder.buildURL. For endpoint "x" the path becomes
 * mobileapientry/mobileapientry-apk10/x.
 */
package pl.sysazo.RestService.Client;

import java.util.HashMap;

import okhttp3.HttpUrl;

public class RequestBuilderEntry extends RequestBuilder {

    public RequestBuilderEntry()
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

    private static final String SEGMENT_API = "mobileapientry-apk10";

    private static final String SEGMENT_BALANCING = "mobileapientry";

}
