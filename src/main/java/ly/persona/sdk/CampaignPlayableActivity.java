/*
 * Shows a campaign ad in the web view built by the parent activity. It adds a top-right overlay
 * that holds a close button, a seconds label and a circular progress ring, and runs a skip
 * countdown that keeps the close button hidden until the countdown ends. Layout runs in a fixed
 * order: size the controls, build the overlay, hide the close button, apply the orientation, then
 * record the impression, which starts the countdown. One countdown callback is shared by start,
 * pause, resume and stop. Each of these does nothing when the ad disables countdowns.
 */
package ly.persona.sdk;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import ly.persona.sdk.views.CircularProgressView;
import ly.persona.sdk.util.ActivityUtils;
import ly.persona.sdk.util.CountdownCallback;
import ly.persona.sdk.util.DeviceUtils;
import ly.persona.sdk.d.SdkException;

public class CampaignPlayableActivity extends AdActivity {
	/**
	 * Length in seconds used when the ad has a long countdown. Otherwise skipDuration applies, and
	 * it is also the label's starting text.
	 */
	protected final int defaultDuration = 30;
	protected final int skipDuration = 5;
	protected final int minimumTime = 0;

	protected final int noOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

	protected CircularProgressView progressView;
	protected TextView timeLeftText;
	protected ImageView closeButton;

	protected int progressWidth, progressHeight;
	protected float density;

	@Override
	protected BaseAd getAd() {
		return getCampaignAd();
	}

	@Override
	protected void addWebViewAndProgress(RelativeLayout parent, Bundle savedInstanceState) {
		super.addWebViewAndProgress(parent, savedInstanceState);

		// Must run before the overlay is built, because the ring's size and stroke thickness come
		// from progressWidth, progressHeight and density.
		computeSizes();
		buildProgressOverlay(parent);

		// The overlay adds the close button as VISIBLE, so it is hidden here. This call needs the
		// overlay to exist first, or closeButton is still null.
		setCloseButtonVisible(false);
		applyOrientation();
		// recordImpression also starts the countdown, which reads the overlay views, so it comes
		// after they exist.
		recordImpression();
		getCampaignAd().onShow();
	}

	@JavascriptInterface
	@Override
	public void skipAd() {
		super.skipAd();
	}

	@JavascriptInterface
	@Override
	public void replay() {
		super.replay();
	}

	@JavascriptInterface
	@Override
	public void closeAd() {
		super.closeAd();
	}

	@JavascriptInterface
	@Deprecated
	@Override
	public void doAction(String action, String value) {
		super.doAction(action, value);
	}

	@JavascriptInterface
	@Deprecated
	@Override
	public void click() {
		super.click();
	}

	/**
	 * Reads the "ort" extra. A missing extra leaves the orientation unchanged. "all" maps to
	 * SENSOR. Any unknown value, such as "auto", uses the "currentOrt" extra, and SENSOR if that
	 * extra is absent.
	 */
	protected void applyOrientation() {
		String ort = this.getIntent().getStringExtra("ort");
		if (ort == null) {
			return;
		}
		switch (ort) {
			case "all":
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				break;
			case "portrait":
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case "landscape":
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			default:
				int currentOrt = this.getIntent().getIntExtra("currentOrt", ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				this.setRequestedOrientation(currentOrt);
				break;
		}
	}

	/**
	 * Estimates the screen diagonal in inches. Example: 1080x1920 at density 3 gives 480 dpi, so
	 * 2.25 by 4.0 inches, about 4.59 diagonal, and the ring is 81 px. Example: 1600x2560 at
	 * density 2 gives 320 dpi, so 5 by 8 inches, about 9.43 diagonal. That is over 6, so density
	 * becomes 4 and the ring is 108 px.
	 */
	protected void computeSizes() {
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		double densityDpi = dm.density * 160;
		double screenInches = Math.sqrt(Math.pow((dm.widthPixels / densityDpi), 2) + Math.pow((dm.heightPixels / densityDpi), 2));

		density = this.getResources().getDisplayMetrics().density;
		// larger screens (tablets) get doubled control sizes
		if (screenInches > 6) {
			density *= 2;
		}
		progressWidth = (int) (27 * density);
		progressHeight = (int) (27 * density);
	}

	protected void buildProgressOverlay(RelativeLayout parent) {
		RelativeLayout progressLayout = new RelativeLayout(this.getApplicationContext());
		RelativeLayout.LayoutParams pLayoutLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		pLayoutLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		pLayoutLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// These margins are raw pixels and are not scaled by density.
		pLayoutLP.setMargins(0, 15, 15, 0);

		RelativeLayout.LayoutParams timeLeftParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		timeLeftParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		closeButton = new ImageView(this.getApplicationContext());
		closeButton.setImageResource(R.drawable.close);
		closeButton.setBackgroundResource(R.drawable.close);
		closeButton.setOnClickListener(closeClickListener);
		closeButton.setVisibility(View.VISIBLE);
		// The close button and the label share centered params, so both sit in the middle of the
		// ring and take turns being visible.
		progressLayout.addView(closeButton, timeLeftParams);

		timeLeftText = new TextView(this.getApplicationContext());
		timeLeftText.setBackgroundColor(Color.TRANSPARENT);
		timeLeftText.setTextColor(Color.WHITE);
		timeLeftText.setShadowLayer(1.5f, -1, 1, Color.LTGRAY);
		timeLeftText.setText(String.valueOf(skipDuration));
		timeLeftText.setVisibility(View.GONE);
		progressLayout.addView(timeLeftText, timeLeftParams);

		progressView = new CircularProgressView(this.getApplicationContext());
		RelativeLayout.LayoutParams progressLP = new RelativeLayout.LayoutParams(progressWidth, progressHeight);
		progressLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressLayout.addView(progressView, progressLP);
		progressView.setIndeterminate(false);
		progressView.setColor(Color.WHITE);
		// Example: density 3 gives a 5 px stroke. Any density below about 0.59 would cast to 0, so
		// the stroke is clamped to 1.
		int thickness = (int) (1.7 * density);
		if (thickness < 1) {
			thickness = 1;
		}
		progressView.setThickness(thickness);

		parent.addView(progressLayout, pLayoutLP);
	}

	/**
	 * Disabling the button as well as hiding it stops a hidden button from taking clicks.
	 */
	protected void setCloseButtonVisible(boolean isVisible) {
		closeButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		closeButton.setEnabled(isVisible);
	}

	@JavascriptInterface
	@Override
	public void reportClick() {
		// Reports the click to the ad, loads the tracking URL in the web view, then opens the
		// store page only when the ad has a package id.
		getCampaignAd().onClicked(getCampaignAd().getImpressionId());
		loadUrlOnWebView(getCampaignAd().getTrackingUrl());
		if (hasAppId()) {
			openPlayStore(getCampaignAd().getAndroidPackageId());
		}
	}

	@JavascriptInterface
	@Override
	public void reportFinished() {
		finished = true;
		getCampaignAd().onFinished(getCampaignAd().getImpressionId());
		stopCountdown();
	}

	@Override
	protected WebViewClient createWebViewClient() {
		// Protocol URLs are always consumed, because the method returns true. They go to
		// handleStoreUrl only when the ad has no package id and the activity is still usable. All
		// other URLs fall through to the default client behavior.
		return new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				PersonaLogger.debug("RedirectUrl: " + url);
				boolean result = false;
				// check if this is protocol URL
				if (DeviceUtils.isProtocolUrl(url)) {
					if (hasAppId()) {
						PersonaLogger.debug("Redirecting finished");
					} else if (ActivityUtils.isActivityUnusable(CampaignPlayableActivity.this)) {
						PersonaLogger.debug("Activity is Finishing, Redirecting finished");
					} else {
						handleStoreUrl(url);
					}
					result = true;
				} else {
					result = super.shouldOverrideUrlLoading(view, url);
				}
				return result;
			}
		};
	}

	private boolean hasAppId() {
		String androidAppId = getCampaignAd().getAndroidPackageId();
		return !TextUtils.isEmpty(androidAppId);
	}

	@Override
	protected void destroyWebView() {
		// Removes the views before the parent destroys the web view. The countdown is stopped
		// afterwards.
		rootLayout.removeAllViews();
		super.destroyWebView();
		stopCountdown();
	}

	@Override
	protected void onReturnedFromStore() {
		this.finish();
	}

	@Override
	public void onBackPressed() {
		// Back closes the ad at once when there is no long countdown. With a long countdown it
		// closes only after the close button has appeared; before that, back is ignored.
		if (!getCampaignAd().hasLongCountdown() || (closeButton.getVisibility() == View.VISIBLE && getCampaignAd().hasLongCountdown())) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		pauseTimer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getCampaignAd().onAdDismissed();
	}

	protected void pauseTimer() {
		if (getCampaignAd().isCountdownDisabled() == false) {
			countdownListener.pause();
		}
	}

	protected void resumeTimer() {
		// Resumes only a countdown that was actually paused, so a finished or never-started
		// countdown is not restarted.
		if (getCampaignAd().isCountdownDisabled() == false && countdownListener.isPaused()) {
			countdownListener.resume();
		}
	}

	protected void startCountdown() {
		if (getCampaignAd().isCountdownDisabled() == false) {
			// runOnUiThread runs immediately when already on the UI thread. The old run is then
			// cancelled, and its onFinish fires, before the views below are reset for the new run.
			stopCountdown();

			closeButton.setVisibility(View.GONE);
			progressView.setVisibility(View.VISIBLE);
			timeLeftText.setVisibility(View.VISIBLE);

			// The local variable shadows the field. Example: a long countdown gives 30 s, so the
			// ring max is 30 and the timer gets 30000 ms.
			int skipDuration = getCampaignAd().hasLongCountdown() ? defaultDuration : this.skipDuration;
			progressView.setMaxProgress(skipDuration);
			progressView.setProgress(progressView.getMaxProgress());
			long millis = TimeUnit.SECONDS.toMillis(skipDuration);
			countdownListener.setMillisInFuture(millis);
			countdownListener.start();
		}
	}

	/**
	 * Lazily looks up the ad by the placement id stored in the "CampaignAd" extra, and caches it
	 * in the ad field for later calls.
	 */
	protected VideoAd getCampaignAd() {
		if (this.ad == null) {
			String placementId = this.getIntent().getStringExtra("CampaignAd");
			this.ad = VideoAd.getInstance(placementId);
		}
		return (VideoAd) this.ad;
	}

	protected void recordImpression() {
		getCampaignAd().onShown(getCampaignAd().getImpressionId());
		startCountdown();
	}

	@Override
	protected void setUpAd() {
		// When the ad was never loaded, this notifies any listener with error code 1, logs the
		// same message, and finishes the activity.
		if (getCampaignAd().isLoaded() == false) {
			if (this.getListener() != null) {
				this.getListener().onAdFailed(SdkException.create(1, "Use load() first before show()"));
			}
			PersonaLogger.error("Use load() first before show()");
			this.finish();
		}
	}

	private View.OnClickListener closeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			handleCloseClick();
		}
	};

	protected void handleCloseClick() {
		this.closeAd();
	}

	private CountdownCallback countdownListener = new CountdownCallback() {
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates. Example: 4700 ms shows as 4. The ring is set in seconds
			// to match the max set in startCountdown.
			int secondsLeft = (int) (millisUntilFinished / 1000);
			timeLeftText.setText(String.valueOf(secondsLeft));
			progressView.setProgress(secondsLeft);
		}

		@Override
		public void onFinish() {
			progressView.setVisibility(View.GONE);
			setCloseButtonVisible(true);
			timeLeftText.setVisibility(View.GONE);
		}
	};

	/**
	 * Calls onFinish after cancel, so an early stop still swaps the ring for the close button. The
	 * work is posted to the UI thread because reportFinished, which calls this method, is also
	 * callable from page script.
	 */
	private void stopCountdown() {
		if (getCampaignAd().isCountdownDisabled() == false) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					countdownListener.cancel();
					countdownListener.onFinish();
				}
			});
		}
	}
}
