package com.veldavex.sdk.videolab;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import com.veldavex.sdk.sdk.SdkManager;

public class HttpRequest {
    String url;
    int minWait;
    int maxWait;
    int numIterations;
    int attempts;
    Boolean once;
    Boolean post;
    StringBuffer responseBuffer;
    VideoLabStatusListener logger;

    private HttpURLConnection connection;
    private String body;
    private ResponseCallback okCallback;
    private ResponseCallback failCallback;
    BufferedReader reader;
    InputStream inputStream;

    public HttpRequest(String url, ResponseCallback okCallback, ResponseCallback failCallback) {
        this.url = url;
        this.okCallback = okCallback;
        this.failCallback = failCallback;
        body = "";
        minWait = 2;
        maxWait = 300;
        numIterations = 3;
        attempts = 0;
        once = false;
        post = false;
        logger = SdkManager.getInstance().getStatusListener();
    }

    public HttpRequest(String url, ResponseCallback okCallback, ResponseCallback failCallback, String body, int minWait, int maxWait, int iterations, VideoLabStatusListener logger) {
        this.url = url;
        this.okCallback = okCallback;
        this.failCallback = failCallback;
        this.body = body;
        this.minWait = minWait;
        this.maxWait = maxWait;
        this.numIterations = iterations;
        attempts = 0;
        once = false;
        post = false;
        this.logger = logger;
    }

    public HttpRequest(String url, ResponseCallback okCallback, ResponseCallback failCallback, String body, int minWait, int maxWait, int iterations, Boolean once, Boolean post, VideoLabStatusListener logger) {
        this.url = url;
        this.okCallback = okCallback;
        this.failCallback = failCallback;
        this.body = body;
        this.minWait = minWait;
        this.maxWait = maxWait;
        this.numIterations = iterations;
        attempts = 0;
        this.once = once;
        this.post = post;
        this.logger = logger;
    }

    public HttpRequest execute() {
        while (attempts < numIterations) {
            try {
                if (doRequest())
                    return this;
                logger.onMessage("try execute returned false");
            } catch (Exception e) {
                logger.onMessage("try execute threw exception " + e);
            }
            if (once && attempts + 1 >= numIterations)
                failCallback.onResult("");
            try {
                logger.onMessage("waiting " + minWait + " sec");
                Thread.sleep(minWait * 1000);
            } catch (InterruptedException e) {
                return this;
            }
            attempts++;
        }
        if (!once && attempts >= numIterations) {
            failCallback.onResult("failed");
            //continue with maxWait period
            try {
                logger.onMessage("waiting " + maxWait + " min");
                Thread.sleep(maxWait * 1000);
            } catch (InterruptedException e) {
                return this;
            }
            attempts = 0;
            return execute();
        }
        return this;
    }

    public HttpRequest executeIf(HttpRequest request, Boolean condition) {
        if (condition)
            return executeAfter(request);
        return this;
    }

    public HttpRequest executeAfter(HttpRequest request) {
        if (request == null)
            return null;
        return request.execute();
    }

    private Boolean doRequest() throws IOException {

        try {
            URL requestUrl = new URL(url);
            logger.onMessage("the url is : " + requestUrl);
            connection = (HttpURLConnection) requestUrl.openConnection();
            connection.setConnectTimeout(10000);
            //don't use cache from previous requests
            connection.setDefaultUseCaches(false);
            //don't save in cache
            connection.setUseCaches(false);

            if (!post)
                connection.setRequestMethod("GET");
            else {
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Content-Length", Integer.toString(body == null ? 0 : body.getBytes("UTF-8").length));
                connection.setDoOutput(true);
            }

            if (post && body != null && body != "") {
                //write parameters to the output stream
                logger.onMessage("the parameters sent in body are: " + body);
                DataOutputStream wr = new DataOutputStream(
                        connection.getOutputStream());
                wr.write(body.getBytes("UTF-8"));
                wr.close();
            }
            connection.connect();
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                logger.onMessage("response code is: " + responseCode);
                return false;
            } else {
                logger.onMessage("response code is 200");
                inputStream = connection.getInputStream();

                responseBuffer = new StringBuffer();

                if (inputStream == null) {
                    logger.onMessage("the input stream is null");
                    return false;
                }

                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                while ((line = reader.readLine()) != null) {
                    responseBuffer.append(line + "\n");
                }
                if (responseBuffer.length() == 0) {
                    logger.onMessage("the buffer is empty");
                    return false;
                } else {
                    okCallback.onResult(responseBuffer.toString());
                    return true;
                }
            }
        } catch (Exception e) {
            logger.onMessage("throwing the exception: " + e.toString());
            throw e;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                    logger.onMessage("i/o exception");
                }
            }
        }
    }
}
