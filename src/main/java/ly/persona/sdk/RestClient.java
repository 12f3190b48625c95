/*
 * Holds every backend call the SDK makes: init, campaign and native fetches, impression reports,
 * reward checks, popup offers, the app wall, end-card HTML, and resumable file caching. Each call
 * builds an HttpRequest against the environment's base URL with headers from the token that
 * initialize() stored. It runs the request through one lazily created HttpClient and parses the
 * reply. Each request method catches any throwable and returns null or false. Thrown errors and
 * error responses are queued as background tasks that post a report to /logError when a network is
 * available.
 */
package ly.persona.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import ly.persona.sdk.util.DeviceUtils;
import ly.persona.sdk.util.ThreadUtils;
import ly.persona.sdk.d.QueryParams;

final class RestClient {
    /**
     * Created by the first getClient call and then reused for every request of this instance.
     */
    private HttpClient client;

    /**
     * Taken from Urls, so every base URL in this class comes from that one environment.
     */
    private Environment environment = Urls.environment;
    /**
     * Stays null until initialize parses a non-null reply. A later failed initialize leaves the
     * previous token in place, because token is only assigned when object is non-null.
     */
    private String token = null;

    protected RestClient() {
        super();
    }

    final HttpClient getClient() {
        if (client == null) {
            client = new HttpClient();
        }
        return client;
    }

    /**
     * Sends POST /init with default headers and a JSON body from Initialization.buildInitBody,
     * then stores the returned token for all later requests. Returns null when parsing gives
     * nothing or anything throws. A throw here is only logged locally, not reported to /logError
     * like the other methods.
     */
    Initialization initialize() {
        Initialization object = null;
        try {
            HttpRequest request = new HttpRequest("POST", "/init");
            request.setBaseUrl(environment.getBaseUrl());
            request.applyDefaultHeaders();
            request.setJsonBody(Initialization.buildInitBody());
            request.setLogTag("INIT");
            final HttpClient.RestResponse buffer = getClient().execute(request);
            object = Initialization.parse(buffer);
            if (object != null) {
                token = object.token;
            }
            logIfError(object, request);
        } catch (Throwable e) {
            PersonaLogger.error("RestClient", e);
        }
        return object;
    }

    CampaignResponse fetchNativeAd(final String placementId,
                                   final int numOfCampaigns,
                                   final String creativeType,
                                   final List<String> cachedCampaignIds) {
        CampaignResponse entity = null;
        try {
            // The current network type is sent with every campaign request, together with the ids
            // already cached so the request can name them.
            String connectionType = DeviceUtils.getNetworkType();
            BaseRequest argument = new CampaignResponse.CreativeRequest(
                    connectionType, placementId, numOfCampaigns, creativeType, cachedCampaignIds);
            HttpRequest request = new HttpRequest("GET", "/sdk/native");
            request.setBaseUrl(environment.getBaseUrl());
            request.buildHeaders(token);
            request.setLogTag("NATIVE");
            request.setUrlParams(argument.buildParams());

            // An HTTP error still yields a parsed entity; logIfError decides whether it is
            // reported, and the entity is returned either way.
            final HttpClient.RestResponse buffer = getClient().execute(request);
            entity = CampaignResponse.parse(buffer);
            logIfError(entity, request);
        } catch (Throwable e) {
            reportThrowable(e, "Request of get native failed");
        }
        return entity;
    }

    /**
     * Same flow as fetchNativeAd, but with a plain BaseRequest against /campaigns, parsed as a
     * CampaignList. Returns null on any throw.
     */
    CampaignList fetchCampaigns(final String placementId,
                                final int numOfCampaigns,
                                final List<String> cachedCampaignIds) {
        CampaignList entity = null;
        try {
            String connectionType = DeviceUtils.getNetworkType();
            BaseRequest argument = new BaseRequest(
                    connectionType, placementId, numOfCampaigns, cachedCampaignIds);
            HttpRequest request = new HttpRequest("GET", "/campaigns");
            request.setBaseUrl(environment.getBaseUrl());
            request.buildHeaders(token);
            request.setLogTag("CAMPAIGNS");
            request.setUrlParams(argument.buildParams());

            final HttpClient.RestResponse buffer = getClient().execute(request);
            entity = CampaignList.parse(buffer);
            logIfError(entity, request);
        } catch (Throwable e) {
            reportThrowable(e, "Request of get campaign failed");
        }
        return entity;
    }

    /**
     * A null or empty id returns null without any request; otherwise the id fills the %s in the
     * path.
     */
    BaseResponse postImpressionStarted(String impressionId) {
        BaseResponse object = null;
        if (TextUtils.isEmpty(impressionId)) {
            object = null;
        } else {
            try {
                HttpRequest request = new HttpRequest("POST", "/impressions/%s", impressionId);
                request.setBaseUrl(environment.getBaseUrl());
                request.buildHeaders(token);
                request.setLogTag("IMPRESSIONS_STARTED");

                final HttpClient.RestResponse buffer = getClient().execute(request);
                object = BaseResponse.parse(buffer);
                logIfError(object, request);
            } catch (Throwable e) {
                reportThrowable(e, "Post of impression started failed");
            }
        }
        return object;
    }

    BaseResponse postImpressionClick(String impressionId, QueryParams<String, Object> urlMap) {
        // Passing a null campaign id means no campaign parameters are merged in.
        return postImpressionClick(null, impressionId, urlMap);
    }

    BaseResponse postImpressionClick(String campaignId, String impressionId,
                                     QueryParams<String, Object> urlMap) {
        BaseResponse object = null;
        if (TextUtils.isEmpty(impressionId)) {
            object = null;
        } else {
            try {
                HttpRequest request = new HttpRequest("POST", "/impressions/%s/click", impressionId);
                request.setBaseUrl(environment.getBaseUrl());
                request.buildHeaders(token);
                // The campaign parameters are added into the caller's urlMap itself before it
                // becomes the request's URL parameters.
                if (!TextUtils.isEmpty(campaignId)) {
                    QueryParams<String, Object> appWallUrlMap = HtmlAd.TrackingInfo.campaignParams(campaignId);
                    urlMap.putAll(appWallUrlMap);
                }
                request.setUrlParams(urlMap);
                request.setLogTag("IMPRESSIONS_CLICK");

                final HttpClient.RestResponse buffer = getClient().execute(request);
                object = BaseResponse.parse(buffer);
                logIfError(object, request);
            } catch (Throwable e) {
                reportThrowable(e, "Post of impression click failed");
            }
        }
        return object;
    }

    /**
     * Same pattern as postImpressionStarted, on the /finished sub-path.
     */
    BaseResponse postImpressionFinished(String impressionId) {
        BaseResponse object = null;
        if (TextUtils.isEmpty(impressionId)) {
            object = null;
        } else {
            try {
                HttpRequest request = new HttpRequest("POST", "/impressions/%s/finished", impressionId);
                request.setBaseUrl(environment.getBaseUrl());
                request.buildHeaders(token);
                request.setLogTag("IMPRESSIONS_FINISHED");

                final HttpClient.RestResponse buffer = getClient().execute(request);
                object = BaseResponse.parse(buffer);
                logIfError(object, request);
            } catch (Throwable e) {
                reportThrowable(e, "Post of impression finished failed");
            }
        }
        return object;
    }

    /**
     * The reply body is read with Boolean.valueOf, which gives true only for "true" in any letter
     * case. So "TRUE" gives true, but "1", an error body or a null body give false. Error
     * responses are not passed to logIfError here; only throws are reported.
     */
    boolean canReward(final String placementId) {
        boolean reward = false;
        if (!TextUtils.isEmpty(placementId)) {
            try {
                HttpRequest request = new HttpRequest("GET", "/canReward/%s", placementId);
                request.setBaseUrl(environment.getBaseUrl());
                request.buildHeaders(token);
                request.setLogTag("CAN_REWARD");

                final HttpClient.RestResponse buffer = getClient().execute(request);
                reward = Boolean.valueOf(buffer.getBody());
            } catch (Throwable e) {
                reportThrowable(e, "Check CanReward of campaign failed");
            }
        } else {
            reward = false;
        }
        return reward;
    }

    /**
     * Null or empty placement id returns null without a request; otherwise GET /offers/<id> is
     * parsed into a PopupResponse.
     */
    PopupResponse fetchPopupOffers(String placementId) {
        PopupResponse entity = null;
        if (TextUtils.isEmpty(placementId)) {
            entity = null;
        } else {
            try {
                HttpRequest request = new HttpRequest("GET", "/offers/%s", placementId);
                request.setBaseUrl(environment.getBaseUrl());
                request.buildHeaders(token);
                request.setLogTag("POPUP_OFFERS");

                final HttpClient.RestResponse buffer = getClient().execute(request);
                entity = PopupResponse.parse(buffer);
                logIfError(entity, request);
            } catch (Throwable e) {
                reportThrowable(e, "Download Popup Offers failed");
            }
        }
        return entity;
    }

    HtmlAd fetchAppWall(final String placementId) {
        HtmlAd appWall = null;
        if (TextUtils.isEmpty(placementId)) {
            appWall = null;
        } else {
            try {
                HttpRequest request = new HttpRequest("GET", "/appWall/");
                request.setBaseUrl(environment.getBaseUrl());
                request.buildHeaders(token);
                request.setLogTag("APP_WALL");
                // Unlike /offers, the placement goes into query parameters built by
                // HtmlAd.placementParams rather than into the path.
                request.setUrlParams(HtmlAd.placementParams(placementId));

                final HttpClient.RestResponse buffer = getClient().execute(request);
                appWall = HtmlAd.fromResponse(buffer);
                logIfError(appWall, request);
            } catch (Throwable e) {
                reportThrowable(e, "Download App Wall failed");
            }
        }
        return appWall;
    }

    /**
     * With an empty base URL, the request targets the given url instead of the backend. The body
     * is returned even for an error status; such a response is only reported, not turned into
     * null.
     */
    public String fetchEndCardHtml(String url) {
        String html = null;
        if (TextUtils.isEmpty(url)) {
            html = null;
        } else {
            try {
                HttpRequest request = new HttpRequest();
                request.setBaseUrl("");
                request.setUrl(url);
                request.buildHeaders(token);
                request.setLogTag("END_CARD");

                final HttpClient.RestResponse buffer = getClient().execute(request);
                html = buffer.getBody();
                if (HttpClient.RestResponse.isError(buffer)) {
                    BaseResponse entity = BaseResponse.fromBuffer(buffer);
                    logIfError(entity, request);
                }
            } catch (Throwable e) {
                reportThrowable(e, "HTML downloading is failed");
            }
        }
        return html;
    }

    /**
     * Downloads remoteUrl into filePath/fileName and resumes a partial file with a Range header.
     * Returns true when the file finishes downloading or is already complete. Returns false when
     * the folder can't be made, the status is neither 200 nor 206, the copy is interrupted, or
     * anything throws.
     */
    boolean cacheFile(URL remoteUrl, File filePath, String fileName) {
        PersonaLogger.debug("Starting file downloading...");
        boolean result = true;

        try {
            if (!filePath.exists()) {
                PersonaLogger.debug("check folder");
                // mkdirs also returns false when the folder appeared in the meantime, so exists is
                // checked again before giving up.
                if (!filePath.mkdirs()) {
                    PersonaLogger.debug("Can't create cache directory. File: " + filePath + "\n"
                            + "exists: " + filePath.exists());
                    if (!filePath.exists()) {
                        return false;
                    }
                }
            }

            HttpURLConnection con = getClient().createConnection(remoteUrl);
            File file = new File(filePath, fileName);
            long downloaded = 0;

            // A partial file is already on disk: ask only for the remaining bytes
            if (file.exists()) {
                downloaded = file.length();
                long fileSize = con.getContentLength();
                PersonaLogger.debug("Downloaded: " + downloaded + "    Size: " + fileSize);
                // An existing file at least as long as the reported length counts as already
                // complete. If the server gives no length, getContentLength returns -1 and the
                // file is downloaded again.
                if (fileSize >= 0 && downloaded >= fileSize) {
                    PersonaLogger.debug("Wiping file");
                    con.disconnect();
                    return true;
                }

                try {
                    con.setRequestProperty("Range", "bytes=" + file.length() + "-");
                    PersonaLogger.debug("Resuming from :" + file.length());
                } catch (Throwable e) {
                    file.delete();
                }
            }

            // 206 is the reply to the Range request; 200 is accepted too, for a fresh download.
            int status = con.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK
                    || status == HttpURLConnection.HTTP_PARTIAL) {

                // Used only for the log line. For example, 1000 bytes on disk and a reported
                // length of 500 log 1500.0.
                float Length = downloaded + con.getContentLength();
                PersonaLogger.debug("Total Length" + Length);
                con.connect();
                InputStream is = con.getInputStream();
                FileOutputStream fos;
                // With nothing on disk, the file is created or truncated; otherwise bytes are
                // appended after the part already saved.
                if (downloaded == 0) {
                    fos = new FileOutputStream(file);
                } else {
                    fos = new FileOutputStream(file, true);
                }

                byte buff[] = new byte[8 * 1024];
                int cnt = 0;

                try {
                    while ((cnt = is.read(buff)) >= 0) {
                        // Checked once per 8 KiB chunk. Thread.interrupted also clears the flag.
                        // Bytes written so far stay on disk, so a later call resumes from them.
                        if (Thread.interrupted()) {
                            result = false;
                            PersonaLogger.warn("Caching interrupted.");
                            break;
                        }
                        fos.write(buff, 0, cnt);
                        downloaded += cnt;
                    }
                } finally {
                    // The streams and the connection are closed even when a read or write throws;
                    // that throw then reaches the outer catch and the result becomes false.
                    is.close();
                    fos.close();
                    con.disconnect();
                }
                PersonaLogger.debug("Downloading finished: " + file.getPath());
            } else {
                String errorMessage = "Server returned HTTP " + status + " "
                        + con.getResponseMessage();
                PersonaLogger.debug(errorMessage);
                // A failed status is wrapped in a BaseResponse so it goes through the same error
                // reporting as API errors, with the remote URL standing as the request's base URL.
                BaseResponse entity = new BaseResponse(
                        "error", con.getResponseMessage(), status);
                HttpRequest request = new HttpRequest();
                request.setBaseUrl(remoteUrl.toString());
                logIfError(entity, request);
                result = false;
                con.disconnect();
            }

        } catch (Throwable e) {
            reportThrowable(e, "Caching file is failed");
            result = false;
        }

        return result;
    }

    /**
     * Static, so ad classes can call it without an instance. A null context gives false; otherwise
     * there must be an active network that reports itself connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean available = false;
        if (context != null) {
            ConnectivityManager con = (ConnectivityManager) context.
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo net = con.getActiveNetworkInfo();
            available = net != null && net.isConnected();
        }
        return available;
    }

    private final void logIfError(BaseResponse entity, HttpRequest request) {
        // Only responses that BaseResponse.isError flags are reported; successful ones pass
        // through silently.
        if (BaseResponse.isError(entity)) {
            reportResponseError(entity, request);
        }
    }

    public void reportResponseError(final BaseResponse responseError,
                                    final HttpRequest requestError) {
        // Calls with a null response or request are ignored. The report is sent from a queued
        // background task, so the caller does not wait on it.
        if (responseError != null && requestError != null) {
            ThreadUtils.enqueue(new ThreadUtils.BackgroundTask("postErrorAsync", 0, "") {
                @Override
                public void doWork() {
                    sendResponseError(responseError, requestError);
                }
            });
        }
    }

    public void reportThrowable(final Throwable throwable, final String description) {
        // A null throwable is ignored; the report itself is sent later from a background task.
        if (throwable != null) {
            ThreadUtils.enqueue(new ThreadUtils.BackgroundTask("postErrorAsync", 0, "") {
                @Override
                public void doWork() {
                    sendThrowable(throwable, description);
                }
            });
        }
    }

    /**
     * A failure while reporting is only logged locally and never reported again, so a failing
     * /logError call cannot lead to another report.
     */
    private void sendResponseError(BaseResponse responseError, HttpRequest requestError) {
        try {
            if (responseError != null && requestError != null) {
                if (isNetworkAvailable(PersonaSdk.getAppContext())) {
                    HttpRequest request = createErrorRequest();
                    request.setJsonBody(ErrorReporter.buildBackendErrorJson(responseError, requestError));

                    getClient().execute(request);
                }
            }
        } catch (Throwable e) {
            PersonaLogger.error("RestClient", e);
        }
    }

    private void sendThrowable(Throwable throwable, String description) {
        if (throwable != null) {
            // Logged locally before the network check, so the error is recorded even when offline.
            PersonaLogger.error("RestClient", throwable);
            try {
                if (isNetworkAvailable(PersonaSdk.getAppContext())) {
                    HttpRequest request = createErrorRequest();
                    request.setJsonBody(ErrorReporter.buildErrorJson(throwable, description));

                    getClient().execute(request);
                }
            } catch (Throwable e) {
                PersonaLogger.error("RestClient", e);
            }
        }
    }

    /**
     * Every error report goes to POST /logError with the current token's headers.
     */
    private HttpRequest createErrorRequest() {
        HttpRequest request = new HttpRequest("POST", "/logError");
        request.setBaseUrl(environment.getBaseUrl());
        request.buildHeaders(token);
        request.setLogTag("LOG_ERROR");
        return request;
    }
}
