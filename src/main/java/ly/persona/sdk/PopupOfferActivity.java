/*
 * Shows a popup offer as a transparent web overlay for the PopupOfferAd named by the
 * "PopupOfferAd" intent extra. An impression is reported as soon as the web view is in place. The
 * first finished page calls onAdClicked, and pages that finish on a store URL go to
 * handleStoreUrl. Returning from the store closes the popup. Every click entry point from
 * JavaScript records a click with the impression id and loads the ad's click URL in the same web
 * view.
 */
package ly.persona.sdk;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import ly.persona.sdk.d.SdkException;
import ly.persona.sdk.util.DeviceUtils;

/**
 * Activity that is used to display any web ads.
 */
public final class PopupOfferActivity extends AdActivity {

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
        return getPopupOfferAd();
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
    protected void addWebViewAndProgress(RelativeLayout root, Bundle savedInstanceState) {
        super.addWebViewAndProgress(root, savedInstanceState);
        // The impression is reported only after the parent has added the web view, once each time
        // this setup runs.
        reportImpression();
    }

    @Override
    protected void createWebView(RelativeLayout root) {
        super.createWebView(root);
        // The web view, the root and the window are all made transparent so that only the page
        // content covers the app behind.
        webView.setBackgroundColor(Color.TRANSPARENT);
        root.setBackgroundColor(Color.TRANSPARENT);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    protected PopupOfferAd getPopupOfferAd() {
        if (ad == null) {
            // A missing extra passes null to getInstance as it is; the result is cached in the
            // inherited field.
            String id = getIntent().getStringExtra("PopupOfferAd");
            ad = PopupOfferAd.getInstance(id);
        }
        return (PopupOfferAd) ad;
    }

    @Override
    protected void setUpAd() {
        // If the ad is not ready, the listener gets code 1, the error is logged and the activity
        // is finished.
        if (!getPopupOfferAd().isReady()) {
            if (getListener() != null) {
                getListener().onAdFailed(SdkException.create(1, "placementId should not be empty."));
            }
            PersonaLogger.error("placementId should not be empty.");
            finish();
        }
    }

    @Override
    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The inherited loaded flag limits onAdClicked to the first finished page. When
                // there is no listener, the flag stays unset.
                if (getListener() != null && !loaded) {
                    getListener().onAdClicked();
                    loaded = true;
                }
                // Store URLs are caught only after their page has finished, not intercepted before
                // loading.
                if (DeviceUtils.isMarketUrl(url)) {
                    handleStoreUrl(url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (getListener() != null) {
                    getListener().onAdFailed(SdkException.create(3, "Error while loading"));
                }
            }
        };
    }

    @Override
    protected void onReturnedFromStore() {
        finish();
    }

    protected void reportImpression() {
        // getPopupOfferAd returns the cached instance, so the impression is recorded on the same
        // ad whose id it reads.
        getPopupOfferAd().onShown(getPopupOfferAd().getImpressionId());
    }

    @JavascriptInterface
    public void click(String url) {
        // The url argument is ignored; this behaves exactly like click().
        click();
    }

    @Override
    @JavascriptInterface
    public void reportClick() {
        // Sends click reports through this class's click handling instead of the parent's.
        click();
    }

    @Override
    @JavascriptInterface
    public void click() {
        // Reads the click URL, records the click with the impression id, and only then loads that
        // URL in the web view.
        String trackingUrl = getPopupOfferAd().getClickUrl();

        getPopupOfferAd().onClicked(getPopupOfferAd().getImpressionId());
        loadUrlOnWebView(trackingUrl);
    }

}
