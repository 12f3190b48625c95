/*
 * A request whose full URL is the environment base URL, then the path, then the encoded
 * parameters.
 */
package ly.persona.sdk;

/**
 *
 * @hide
 */
class ApiUrl extends HttpRequest {

    private Environment environment;

    ApiUrl(Environment api, String url) {
        environment = api;
        setUrl(url);
    }

    final String buildUrl(){
        return environment.getBaseUrl() + getUrl() + getEncodedParams();
    }
}
