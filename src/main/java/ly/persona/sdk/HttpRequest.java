/*
 * Describes one HTTP call and applies it to an HttpURLConnection: method, formatted path, optional
 * JSON body, headers and query parameters. buildHeaders or applyDefaultHeaders must run before
 * applyTo, because applyTo sets no headers while the map is still null. toString gives a JSON
 * snapshot that error reports send.
 */
package ly.persona.sdk;

import android.text.TextUtils;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.HashMap;
import java.util.Map;

import ly.persona.sdk.d.QueryParams;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest implements Serializable {

    private String url;
    private String method;

    private String jsonBody;

    private String baseUrl;

    private Map<String, String> requestHeaders;

    private QueryParams<String, Object> urlParams;

    private String logTag = "Request";

    protected HttpRequest() {
    }

    /**
     * With args, url is a String.format pattern, so ("GET", "/ads/%s", "42") gives "/ads/42".
     * Without args the url is used as given, so a literal % stays untouched.
     */
    HttpRequest(final String method, final String url, String... args) {
        this.method = method;
        if (args != null && args.length > 0) {
            this.url = String.format(url, args);
        } else {
            this.url = url;
        }
    }

    final void applyTo(final HttpURLConnection connection) throws ProtocolException {
        if (requestHeaders != null) {
            for (String key : requestHeaders.keySet()) {
                String value = requestHeaders.get(key);
                connection.setRequestProperty(key, value);

                // the access token is not written to the log
                String loggedValue = "Authorization".equalsIgnoreCase(key) ? "***" : value;
                PersonaLogger.debug(logTag, key + " : " + loggedValue);
            }
        }

        if (!TextUtils.isEmpty(method)) {
            // An empty method leaves HttpURLConnection on its default, GET.
            connection.setRequestMethod(method);
        }
    }

    final void applyDefaultHeaders() {
        buildHeaders(null);
    }

    /**
     * Each call replaces the whole header map, so headers built earlier are dropped. A null or
     * empty token adds no Authorization header.
     */
    final Map buildHeaders(final String accessToken) {
        requestHeaders = new HashMap<>();
        requestHeaders.put("Content-Type", "application/json; charset=UTF-8");
        requestHeaders.put("Accept", "application/json;");

        if (!TextUtils.isEmpty(accessToken)) {
            requestHeaders.put("Authorization", "Bearer " + accessToken);
        }
        return requestHeaders;
    }

    final String getEncodedParams() {
        // The parameter set is created empty on first use, so callers never meet a null set here.
        return getOrCreateUrlParams().toQueryString();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    final String getUrl() {
        return url;
    }

    final void setUrl(final String url) {
        this.url = url;
    }

    final String getMethod() {
        return method;
    }

    final String getJsonBody() {
        return jsonBody;
    }

    public final String getLogTag() {
        return logTag;
    }

    final void setLogTag(final String logTag) {
        this.logTag = logTag;
    }

    final void setJsonBody(String jsonBody) {
        this.jsonBody = jsonBody;
    }

    private final QueryParams<String, Object> getOrCreateUrlParams() {
        if (this.urlParams == null) {
            this.urlParams = new QueryParams<>();
        }

        return urlParams;
    }

    final void setUrlParams(QueryParams<String, Object> urlParams) {
        this.urlParams = urlParams;
    }

    /**
     * Includes the headers with the Authorization value masked, as ErrorReporter sends this text
     * off the device.
     */
    @Override
    public String toString() {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("baseUrl", baseUrl);
            jsonObject.put("url", url);
            jsonObject.put("method", method);
            jsonObject.put("jsonBody", jsonBody);
            // The map is copied before masking, so the live headers that applyTo uses keep the
            // real token.
            Map<String, String> headers = requestHeaders == null ? null : new HashMap<>(requestHeaders);
            if (headers != null && headers.containsKey("Authorization")) {
                headers.put("Authorization", "***");
            }
            jsonObject.put("requestHeaders", headers);
            jsonObject.put("urlParamsMap", urlParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
