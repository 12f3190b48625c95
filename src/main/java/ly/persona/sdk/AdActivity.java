/*
 * Full-screen activity base that shows one ad in a WebView and wires it to the SDK. onCreate marks
 * the ad as showing, has the subclass prepare it, then builds a root layout with the WebView, an
 * optional progress bar and a test-mode label, and the WebView starts loading while it is being
 * created. Page script calls the JavaScript interface methods to close, skip or report the ad's
 * end, and market links go to the Play Store. onDestroy tears the WebView down, clears the showing
 * flag and fires the reward callback only if the end was reported.
 */
package ly.persona.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ly.persona.sdk.util.ChromeClient;
import ly.persona.sdk.util.DeviceUtils;
import ly.persona.sdk.c.PersonaAdListener;

@SuppressWarnings("deprecation")
abstract class AdActivity<AD extends BaseAd> extends Activity {

    protected WebView webView;
    protected ProgressBar progressBar;
    protected RelativeLayout rootLayout;
    protected TextView testModeLabel;
    protected boolean loaded;
    // Set when the ad reports it was watched to its end; only then does onDestroy report a reward.
    protected volatile boolean finished;

    protected AD ad;

    /**
     * Android Activity methods
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with setShowing(false) in onDestroy, so the ad counts as showing for the whole
        // activity lifetime; getAd must already return the ad here, before setUpAd has run.
        getAd().setShowing(true);
        createLayout(savedInstanceState);
    }

    /**
     * setUpAd runs before the layout is built because createWebView starts loading from
     * getAd().getUrl() during layout; the theme is applied before setContentView.
     */
    protected void createLayout(Bundle savedInstanceState) {
        // ad prep
        setUpAd();

        // layout prep
        setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        rootLayout = new RelativeLayout(this);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // The WebView goes in before the test-mode label, so the label added afterwards is drawn
        // on top of it.
        addWebViewAndProgress(rootLayout, savedInstanceState);
        showTestModeLabel();

        setContentView(rootLayout);
    }

    protected void addWebViewAndProgress(RelativeLayout rootView, Bundle savedInstanceState) {
        createWebView(rootView);

        // progressBar stays null unless a subclass has called addProgressBar; when present it is
        // raised above the WebView added just before.
        if (progressBar != null) {
            progressBar.bringToFront();
        }
    }

    /**
     * Default content source, called from createWebView before the view is attached; subclasses
     * can override it to use loadHtml or loadHtmlWithBaseUrl instead.
     */
    protected void loadContent() {
        loadUrl();
    }

    protected void loadUrl() {
        if (webView != null) {
            String url = getAd().getUrl();
            // With no URL the activity closes itself rather than showing an empty page.
            if (TextUtils.isEmpty(url)) {
                finish();
            } else {
                webView.loadUrl(url);
            }
        }
    }

    protected void loadHtmlWithBaseUrl() {
        if (webView != null) {
            String url = getAd().getUrl();
            if (TextUtils.isEmpty(url)) {
                finish();
            } else {
                // Loads the ad's getUrl value as HTML markup resolved against the given base URL,
                // with an empty history URL.
                webView.loadDataWithBaseURL("fake://not/needed", url, "text/html", "UTF-8", "");
            }
        }
    }

    protected void loadHtml() {
        if (webView != null) {
            String url = getAd().getUrl();
            if (TextUtils.isEmpty(url)) {
                finish();
            } else {
                // Same as loadHtmlWithBaseUrl but with no base URL; the value is passed straight
                // to loadData as HTML.
                webView.loadData(url, "text/html", "UTF-8");
            }
        }
    }

    protected abstract void setUpAd();

    protected abstract AD getAd();

    protected PersonaAdListener getListener() {
        return getAd().getListener();
    }

    /**
     * Layout preparation procedures
     */
    protected void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    protected void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    protected void addProgressBar(RelativeLayout rootView) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Built on the application context, centred and hidden at first; showProgress and
        // hideProgress toggle it.
        progressBar = new ProgressBar(getApplicationContext());
        progressBar.setLayoutParams(params);
        progressBar.setVisibility(View.GONE);
        rootView.addView(progressBar);
    }

    protected void showTestModeLabel() {
        if (testModeLabel == null) {
            testModeLabel = new TextView(this);
            testModeLabel.setText("TEST MODE");
            testModeLabel.setTextColor(Color.WHITE);
            testModeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            testModeLabel.setShadowLayer(1.5f, 5, 5, Color.BLACK);
            testModeLabel.setBackgroundColor(Color.parseColor("#59c0c0c0"));
        }

        // The label is added only when a root layout exists and the SDK reports test mode;
        // otherwise it is built but never shown.
        if (rootLayout != null && SdkManager.getInstance().isTestMode()) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            rootLayout.addView(testModeLabel, lp);
        }
    }


    /**
     * Android back-button pressed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Javascript interface: replays the content
     */
    @JavascriptInterface
    public void replay() {
        // do nothing by default
    }

    /**
     * skipAd and closeAd both just finish the activity; neither sets finished, so onDestroy gives
     * no reward for them.
     */
    @JavascriptInterface
    public void skipAd() {
        finish();
    }

    /**
     * Javascript interface: replays the content, process some action
     */
    @JavascriptInterface
    @Deprecated
    public void doAction(final String actionId, final String url) {
        // The action id and URL are ignored; the call only delegates to replay.
        replay();
    }

    /**
     * Javascript interface: closes the activity
     */
    @JavascriptInterface
    public void closeAd() {
        finish();
    }

    /**
     * Javascript interface: user clicked
     */
    @JavascriptInterface
    @Deprecated
    public void click() {
        // Forwards to reportClick, which does nothing unless a subclass overrides it.
        reportClick();
    }

    @JavascriptInterface
    public void reportClick() {
        // do nothing by default
    }

    @JavascriptInterface
    public void reportFinished() {
        // Page script calls this on a WebView background thread, not the UI thread, which is why
        // the flag is volatile.
        finished = true;
    }

    /**
     * WebView initialization
     */
    protected WebChromeClient createChromeClient() {
        return new ChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                String message = cm.message() + " at " + cm.sourceId() + ":" + cm.lineNumber();
                PersonaLogger.info("chromium", message);
                return true;

            }
        };
    }

    protected void createWebView(RelativeLayout rootView) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        // Set up through DeviceUtils before the clients are attached; loading then starts at once,
        // before the view is added to the layout.
        webView = new WebView(this);
        DeviceUtils.setupWebView(this, webView);
        webView.setWebViewClient(createWebViewClient());
        webView.setWebChromeClient(createChromeClient());
        loadContent();

        // add to the rootView
        rootView.addView(webView, lp);
    }

    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                PersonaLogger.debug("shouldOverrideUrlLoading: " + url);
                boolean result;
                // Market links go to handleStoreUrl and true is returned so the WebView does not
                // load them itself; other URLs get the default handling.
                if (DeviceUtils.isMarketUrl(url)) {
                    AdActivity.this.handleStoreUrl(url);
                    result = true; // do not load the url into webview
                } else {
                    result = super.shouldOverrideUrlLoading(view, url);
                }
                return result;
            }
        };
    }

    protected void handleStoreUrl(String url) {
        // tries the app id from the url first, then the url itself
        try {
            String regex = "(?<=[?&]id=)[^&\\n]+";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(url);
            // If find fails, group(0) throws IllegalStateException, and the catch below opens the
            // whole URL externally instead; a failure there is reported through configLoader.
            matcher.find();
            String androidAppId = matcher.group(0);
            // openPlayStore catches its own errors, so a failure inside it never reaches the
            // external-URL fallback.
            openPlayStore(androidAppId);
        } catch (Throwable ex) {
            try {
                DeviceUtils.openUrlExternally(this, url);
            } catch (Throwable ex1) {
                SdkManager.getInstance().configLoader.reportThrowable(ex1, "Google Play opening failed with url: " + url);
            }
        }
    }

    protected void openPlayStore(String androidAppId) {
        try {
            DeviceUtils.openPlayStore(this, androidAppId);
        } catch (Throwable ex) {
            SdkManager.getInstance().configLoader.reportThrowable(ex, "Google Play opening failed with androidAppId: " + androidAppId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 138 triggers onReturnedFromStore, which is an empty hook for
        // subclasses.
        if (requestCode == 138) {
            onReturnedFromStore();
        }
    }

    protected void onReturnedFromStore() {
    }

    protected void loadUrlOnWebView(final String url) {
        if (!TextUtils.isEmpty(url)) {
            // Posting to the view's queue runs the load on the UI thread, so JavaScript interface
            // threads can call this; empty URLs are ignored.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.setBackgroundColor(Color.WHITE);
                    webView.loadUrl(url);
                }
            });
        }
    }

    protected void destroyWebView() {
        if (webView != null) {
            // History and cache (true includes disk files) are cleared before destroy; nulling the
            // field makes the load methods and later calls skip the view.
            webView.clearHistory();
            webView.clearCache(true);
            webView.freeMemory();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Order is WebView teardown, then clearing the showing flag, then super.onDestroy, and the
        // reward callback last.
        destroyWebView();
        getAd().setShowing(false);
        super.onDestroy();
        if (finished && getListener() != null) {
            // Called only when the ad reported its end, not when it was skipped or closed early.
            getListener().onAdRewarded();
        }
    }
}
