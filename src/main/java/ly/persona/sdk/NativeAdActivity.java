/*
 * Shows a native ad's web content and handles its redirects to the app store. The launch intent
 * supplies a tracking URL, an app id and a placement id. The placement id selects the shared
 * NativeAd, and the activity finishes at setup if that ad is not ready. When an app id is given,
 * the store is opened on create and later store redirects only end the activity. Otherwise a store
 * redirect from the tracking page is handed to handleStoreUrl. The JavaScript bridge methods all
 * forward to AdActivity.
 */
package ly.persona.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ly.persona.sdk.d.SdkException;
import ly.persona.sdk.util.ActivityUtils;
import ly.persona.sdk.util.DeviceUtils;

/**
 * Activity that is used to display any web ads.
 */
public class NativeAdActivity extends AdActivity {
    /**
     * Intent extra loaded into the web view as the page content; it is null when the extra is
     * absent.
     */
    private String trackingUrl;
    /**
     * When non-empty, the store page is opened directly on create, and store redirects are not
     * handled a second time.
     */
    private String appId;
    private String placementId;

    @Override
    @JavascriptInterface
    @Deprecated
    public void click() {
        super.click();
    }

    @Override
    @JavascriptInterface
    public void closeAd() {
        super.closeAd();
    }

    @Override
    @JavascriptInterface
    @Deprecated
    public void doAction(String action, String data) {
        super.doAction(action, data);
    }

    @Override
    protected BaseAd getAd() {
        return getNativeAd();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    @JavascriptInterface
    public void replay() {
        super.replay();
    }

    @Override
    @JavascriptInterface
    public void reportFinished() {
        super.reportFinished();
    }

    @Override
    @JavascriptInterface
    public void skipAd() {
        super.skipAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate because getNativeAd uses placementId and
        // reportClick uses appId.
        Intent intent = getIntent();
        trackingUrl = intent.getStringExtra("trackingUrl");
        appId = intent.getStringExtra("appId");
        placementId = intent.getStringExtra("placementId");

        super.onCreate(savedInstanceState);
        reportClick();
    }

    @Override
    protected void setUpAd() {
        // An ad that is not ready is reported to the listener as code 1, logged, and the activity
        // is finished. A ready ad needs no further setup here.
        if (!getNativeAd().isReady()) {
            if (getListener() != null) {
                getListener().onAdFailed(SdkException.create(1, "Use load() first before show()"));
            }
            PersonaLogger.error("Use load() first before show()");
            finish();
        }
    }

    protected NativeAd getNativeAd() {
        // Resolved once from the placementId extra and cached in the inherited field, so later
        // calls return the same instance.
        if (ad == null) {
            ad = NativeAd.getInstance(placementId);
        }
        return (NativeAd) ad;
    }

    @Override
    public void reportClick() {
        // Replaces the parent's click reporting entirely. It opens the store for the app id and
        // does nothing when no app id was supplied.
        if (hasAppId()) {
            openPlayStore(appId);
        }
    }

    private boolean hasAppId() {
        return !TextUtils.isEmpty(appId);
    }

    @Override
    protected void loadContent() {
        webView.loadUrl(trackingUrl);
    }

    @Override
    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                PersonaLogger.debug("RedirectUrl: " + url);
                // Example: with app id "a", a store redirect only logs and ends. With no app id,
                // the URL goes to handleStoreUrl unless the activity is already unusable.
                if (DeviceUtils.isMarketUrl(url)) {
                    if (hasAppId()) {
                        PersonaLogger.debug("Redirecting finished");
                    } else if (ActivityUtils.isActivityUnusable(NativeAdActivity.this)) {
                        PersonaLogger.debug("Activity is Finishing, Redirecting finished");
                    } else {
                        handleStoreUrl(url);
                    }
                    // Every store URL ends this activity, whichever branch ran, and is not loaded.
                    finish();
                    return true;
                }
                // Non-store URLs get the default WebViewClient handling.
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
    }

}
