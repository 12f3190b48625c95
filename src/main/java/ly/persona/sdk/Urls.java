/*
 * Fixes the environment that RestClient takes its base URL from.
 */
package ly.persona.sdk;

final class Urls {

    static final Environment environment = Environment.PROD;
}
