package ly.persona.sdk;

import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import ly.persona.sdk.d.SdkException;

/**
 * Shows the app wall's HTML. A campaign link calls Android.click(json) with its tracking info
 * (campaignId, trackingUrl); the click is reported for that campaign and its tracking URL opens.
 */
public final class AppWallActivity extends AdActivity<AppWallAd> {

    @Override
    protected AppWallAd getAd() {
        // Looked up once from the id the intent passed under "AppWallAd", then reused.
        if (ad == null) {
            ad = AppWallAd.getInstance(getIntent().getStringExtra("AppWallAd"));
        }
        return ad;
    }

    @Override
    protected void setUpAd() {
        // Without a ready ad the listener hears error code 4 and the activity closes.
        if (!getAd().isReady()) {
            if (getListener() != null) {
                getListener().onAdFailed(SdkException.create(4, "No ads available now"));
            }
            finish();
        }
    }

    @Override
    protected void loadContent() {
        loadHtmlWithBaseUrl();
    }

    @Override
    protected void addWebViewAndProgress(RelativeLayout root, Bundle savedInstanceState) {
        super.addWebViewAndProgress(root, savedInstanceState);
        // The impression is reported only after the web view and progress are in place.
        getAd().onShown(getAd().getImpressionId());
    }

    @JavascriptInterface
    public void click(String json) {
        HtmlAd.TrackingInfo info = HtmlAd.TrackingInfo.parse(json);
        if (HtmlAd.TrackingInfo.isValid(info)) {
            getAd().onLinkClicked(info.campaignId, getAd().getImpressionId());
            loadUrlOnWebView(info.trackingUrl);
        }
    }
}
