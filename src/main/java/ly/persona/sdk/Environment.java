package ly.persona.sdk;

/**
 * Server base addresses. Paths such as "/androidwidget/" are appended to the base.
 */
enum Environment {
    MOCK("https://mock.com"),
    DEV("http://203.0.113.10:3000/api"),
    PROD("https://sdk.adnetwork.example/api"),
    PERSONA("https://adnetwork.example");

    private String baseUrl;

    Environment(String url) {
        baseUrl = url;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
