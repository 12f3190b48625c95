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

    /**
     * The system property persona.server (e.g. http://127.0.0.1:4711) moves PROD and PERSONA to
     * that host.
     */
    public String getBaseUrl() {
        String server = System.getProperty("persona.server");
        if (server != null && (this == PROD || this == PERSONA)) {
            return server + (this == PROD ? "/api" : "");
        }
        return baseUrl;
    }
}
