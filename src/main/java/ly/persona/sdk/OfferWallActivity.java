/*
 * Shows an offer wall in a web view with a progress bar, for the OfferWallAd named by the
 * "OfferWallAd" intent extra. If that ad is not ready at setup, the failure is reported and the
 * activity finishes. Loading shows the progress bar and calls onAdOpened. Each finished page calls
 * onAdClicked, and the chrome client's half-loaded callback hides the progress bar and calls
 * onAdClosed. Load errors call onAdFailed with code 3. Store URLs are passed to handleStoreUrl
 * instead of being loaded. The JavaScript bridge methods forward to AdActivity.
 */
package ly.persona.sdk;

import android.os.Bundle;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import ly.persona.sdk.d.SdkException;
import ly.persona.sdk.util.ChromeClient;
import ly.persona.sdk.util.DeviceUtils;

/**
 * Activity that is used to display any web ads.
 */
public final class OfferWallActivity extends AdActivity {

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
        return getOfferWallAd();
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
    public void reportClick() {
        super.reportClick();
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

    protected OfferWallAd getOfferWallAd() {
        if (ad == null) {
            // The key must match the extra set by whatever launches this activity. A missing extra
            // passes null to getInstance as it is.
            String id = getIntent().getStringExtra("OfferWallAd");
            ad = OfferWallAd.getInstance(id);
        }
        return (OfferWallAd) ad;
    }

    @Override
    protected void setUpAd() {
        // If the ad is not ready, the listener gets code 1, the error is logged and the activity
        // is finished.
        if (!getOfferWallAd().isReady()) {
            if (getListener() != null) {
                getListener().onAdFailed(SdkException.create(1, "You need to setAppId() first"));
            }
            PersonaLogger.error("You need to setAppId() first");
            finish();
        }
    }

    @Override
    protected void addWebViewAndProgress(RelativeLayout root, Bundle savedInstanceState) {
        // The progress bar is added to the root before the parent adds the web view.
        addProgressBar(root);
        super.addWebViewAndProgress(root, savedInstanceState);
    }

    @Override
    protected void loadContent() {
        // The progress bar and onAdOpened come before the parent starts loading the page.
        showProgress();
        if (getListener() != null) {
            getListener().onAdOpened();
        }
        super.loadContent();
    }

    @Override
    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs once for each finished page load, so a page that navigates further can
                // report onAdClicked more than once.
                if (getListener() != null) {
                    getListener().onAdClicked();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Each received load error is reported separately as a code 3 failure.
                if (getListener() != null) {
                    getListener().onAdFailed(SdkException.create(3, "Error while loading"));
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                PersonaLogger.debug("shouldOverrideUrlLoading: " + url);
                boolean load;
                // Returning true stops the web view from loading store URLs after they are handed
                // to handleStoreUrl. Other URLs get the default handling.
                if (DeviceUtils.isMarketUrl(url)) {
                    handleStoreUrl(url);
                    load = true;
                } else {
                    load = super.shouldOverrideUrlLoading(view, url);
                }
                return load;
            }
        };
    }

    @Override
    protected WebChromeClient createChromeClient() {
        return new ChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                // Forwards the page's console output to the SDK log with its source and line
                // number. Returning true marks the message as handled.
                PersonaLogger.info("chromium", cm.message() + " at " + cm.sourceId() + ":" + cm.lineNumber());
                return true;
            }

            @Override
            public void onHalfLoaded() {
                // The half-loaded callback is what ends the progress bar and fires onAdClosed.
                hideProgress();
                if (getListener() != null) {
                    getListener().onAdClosed();
                }
            }
        };
    }

}
