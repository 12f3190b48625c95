package com.veldavex.sdk.network.request;

import android.os.AsyncTask;

import com.veldavex.sdk.error.ErrorFactory;
import com.veldavex.sdk.exception.ApiException;
import com.veldavex.sdk.exception.ErrorLevel;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Base of the API requests: one GET that returns the whole answer body.
 */
public abstract class ApiRequest {
    /**
     * Subclasses set this to their running task. While it is null, cancel does nothing.
     */
    protected AsyncTask task;

    public void cancel() {
        if (task != null) task.cancel(true);
    }

    protected String fetch(String url) throws IOException, JSONException, ApiException {
        return fetchResponse(url);
    }

    public static String fetchResponse(String url) throws IOException, JSONException, ApiException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Allows 15 s to connect and 15 s for each read. A timeout throws SocketTimeoutException.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setUseCaches(false);
        connection.setRequestProperty("User-Agent", "VeldaVexAndroidSdk");
        try {
            int status = connection.getResponseCode();
            // Any status other than 200, including other 2xx codes, becomes error 1000 before the
            // body is read.
            if (status != HttpURLConnection.HTTP_OK) {
                throw ErrorFactory.create(1000, "Server returned non-OK status: " + status, ErrorLevel.ERROR);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, and the loop also stops on a read of 0
            // bytes.
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            in.close();
            // The body is always decoded as UTF-8, whatever charset the server declares.
            return body.toString("UTF-8");
        } finally {
            // This runs both on return and on throw.
            connection.disconnect();
        }
    }
}
