/*
 * A WebChromeClient that calls the onHalfLoaded hook once, the first time page progress passes 50
 * percent.
 */
package ly.persona.sdk.util;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class ChromeClient extends WebChromeClient {

    public boolean progressReported;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {

        // Progress of exactly 50 doesn't count. Clearing the public progressReported flag lets the
        // hook fire again.
        if ((newProgress > 50) && !progressReported) {
            progressReported = true;
            onHalfLoaded();
        }

        super.onProgressChanged(view, newProgress);
    }

    /**
     * Does nothing here; a subclass overrides it to react.
     */
    public void onHalfLoaded() {

    }

}
