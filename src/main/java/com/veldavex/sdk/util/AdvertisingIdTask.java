/*
 * Fetches the Google advertising id off the main thread with an AsyncTask. The first non-empty
 * result is cached in a static field, and every result, even an empty one, goes to an optional
 * callback on the main thread.
 */
package com.veldavex.sdk.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdTask extends AsyncTask<Void, Void, String> {

    /**
     * Shared cache that SdkUtils checks before starting a fetch; it stays "" until some fetch
     * returns a non-empty id.
     */
    public static String advertisingId = "";

    private Context context;
    private AaidCallback callback;

    public AdvertisingIdTask(Context context, AaidCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... params) {
        return this.fetchAdvertisingId(params);
    }

    protected String fetchAdvertisingId(Void... voids) {
        String advertisingId;

        try {
            AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
            // A null info gives null, and the caught failures give "", so the callback can receive
            // either null or an empty string.
            advertisingId = idInfo != null ? idInfo.getId() : null;
        } catch (IOException  | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            advertisingId = "";
        }

        return advertisingId;
    }

    @Override
    protected void onPostExecute(String advertisingId) {
        this.deliverAdvertisingId(advertisingId);
    }

    protected void deliverAdvertisingId(String advertisingId) {
        // A null or empty result leaves any id cached by an earlier fetch in place.
        if (!TextUtils.isEmpty(advertisingId)) {
            AdvertisingIdTask.advertisingId = advertisingId;
        }
        if (this.callback != null) {
            this.callback.onAdvertisingIdReceived(advertisingId);
        }
    }

    public interface AaidCallback {
        void onAdvertisingIdReceived(String advertisingId);
    }
}
