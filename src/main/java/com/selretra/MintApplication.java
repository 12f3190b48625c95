/*
 * Sets up the app process once at startup: it publishes itself as a static instance, starts crash
 * reporting and Firebase, initializes several ad SDKs, and passes the Google advertising ID to
 * three of them as the user ID. The ID is read from preferences under "pref_google_ad_id". When it
 * is absent, fetchAdvertisingId looks it up on a background thread, saves it, and then applies it
 * to Veldavex, IronSource and Persona on the main thread, so later launches take the stored-value
 * path. setServiceListener stores a callback in a static field on AdAvailability.
 */
package com.selretra;

import android.os.AsyncTask;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import io.fabric.sdk.android.Fabric;

import com.crashlytics.android.Crashlytics;
import com.firebase.client.Firebase;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ironsource.mediationsdk.IronSource;
import com.minting.bitcoinearning.mining.R;
import com.veldavex.sdk.VeldavexSdk;
import com.selretra.ads.AppUtils;
import com.selretra.service.AdAvailability;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.IOException;

import ly.persona.sdk.PersonaSdk;

public class MintApplication extends MultiDexApplication {

    /**
     * Null until onCreate runs, so getInstance returns null if it is called before the application
     * is created.
     */
    private static MintApplication instance;

    private FirebaseAnalytics analytics;

    public static MintApplication getInstance(){
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else in onCreate, so code called later, including the async task's
        // onPostExecute through getInstance, sees a non-null instance.
        instance = this;

        Firebase.setAndroidContext(this);
        Fabric.with(this, new Crashlytics());

        StartAppSDK.init(this, getString(R.string.startapp_app_id), false);

        MobileAds.initialize(this, getString(R.string.admob_app_id));

        // Try to get the stored Google Advertising ID
        String adId = AppUtils.getPrefs(this).getString("pref_google_ad_id");
        // TextUtils.isEmpty treats both null and "" as missing, so either one triggers a fresh
        // lookup instead of passing an empty ID to the SDKs.
        if (!TextUtils.isEmpty(adId)) {
            // Set the advertising id
            VeldavexSdk.getInstance().init(
                    getString(R.string.veldavex_app_id),
                    getString(R.string.veldavex_app_secret_key),
                    adId);

            IronSource.setUserId(adId);

            PersonaSdk.config.setUserId(adId);
        } else {
            // Fetch the advertiser ID then
            fetchAdvertisingId();
        }

        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this);

        // On the stored-ID path the Persona user ID is set before this call; on the fetch path it
        // is set later, when the background task finishes.
        PersonaSdk.initialize(this, getString(R.string.personaly_app_key));
    }

    public void setServiceListener(AdAvailability.NetworkCallback cb){
        // The field is static, so there is one callback for the whole process and each call
        // replaces the previous one.
        AdAvailability.listener = cb;
    }


    /**
     * Returns at once, because getAdvertisingIdInfo blocks and must not run on the main thread. On
     * success the ID is saved and the same three SDKs are configured as in onCreate.
     */
    public void fetchAdvertisingId() {

        AsyncTask<Void, Void, String> advertisingTask = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                AdvertisingIdClient.Info adInfo = null;
                // Each Play Services or I/O failure only prints a stack trace and leaves adInfo
                // null.
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(MintApplication.this.getApplicationContext());
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String adId = null;

                try {
                    // When the lookup failed, adInfo is null and this call throws
                    // NullPointerException. The catch makes the task return null instead of
                    // failing on the background thread.
                    adId = adInfo.getId();
                } catch (NullPointerException e1) {
                    e1.printStackTrace();
                }

                return adId;
            }

            @Override
            protected void onPostExecute(String result) {
                // Runs on the main thread. A null or empty result skips saving, so the next launch
                // tries the lookup again.
                if(!TextUtils.isEmpty(result)) {

                    // Saving the ID first means the next onCreate takes the stored-ID branch and
                    // skips the lookup.
                    AppUtils.getPrefs(getInstance()).putString("pref_google_ad_id",
                            result);

                    // Set the advertising id
                    VeldavexSdk.getInstance().init(
                            getString(R.string.veldavex_app_id),
                            getString(R.string.veldavex_app_secret_key),
                            result);

                    IronSource.setUserId(result);

                    PersonaSdk.config.setUserId(result);
                }
            }
        };
        // Runs the task on AsyncTask's default executor; the result is delivered to onPostExecute.
        advertisingTask.execute();
    }

}
