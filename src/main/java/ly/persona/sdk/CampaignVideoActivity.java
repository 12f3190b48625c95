/*
 * Plays the campaign video on a SurfaceView, while the web page stays invisible until playback
 * completes or is skipped. The MediaPlayer is created when the surface first exists. An AsyncTask
 * then polls the playback position to drive either a skip countdown (for skippable ads) or a
 * time-remaining display. playbackState and pausedPosition are shared by the surface callbacks,
 * the lifecycle methods, the completion and error listeners and the replay handler. Together they
 * decide whether to create, restart or resume the player, or to swap to the page.
 */
package ly.persona.sdk;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ly.persona.sdk.util.DeviceUtils;
import ly.persona.sdk.d.SdkException;

public class CampaignVideoActivity extends CampaignPlayableActivity {
	// playback states
	private final int STATE_IDLE = 1;
	private final int STATE_PREPARED = 2;
	private final int STATE_PLAYING = 3;
	private final int STATE_PAUSED = 4;
	private final int STATE_FINISHED = 5;

	private SurfaceView surfaceView;
	private ImageView soundButton;
	private MediaPlayer mediaPlayer;

	private boolean soundOn = true;
	private int playbackState, pausedPosition;

	private RelativeLayout videoContainer;

	private SurfaceHolder surfaceHolder;

	@Override
	protected void addWebViewAndProgress(RelativeLayout parent, Bundle savedInstanceState) {
		// Does not call the parent's version, so the parent's overlay, orientation and countdown
		// steps do not run here. The impression is recorded later, when playback first starts.
		this.computeSizes();
		playbackState = STATE_IDLE;

		buildVideoLayout(parent);
		// The web view is added after the video container, so it stacks above it. It is kept
		// invisible so the video shows.
		this.createWebView(parent);
		attachSurfaceCallback();
		getCampaignAd().onShow();
	}

	@Override
	protected void createWebView(RelativeLayout parent) {
		super.createWebView(parent);
		webView.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void loadContent() {
		this.loadHtmlWithBaseUrl();
	}

	/**
	 * The sound button uses the ring's size. The progress overlay is built inside videoContainer,
	 * so it hides together with the video.
	 */
	private void buildVideoLayout(RelativeLayout parent) {
		videoContainer = new RelativeLayout(this.getApplicationContext());
		videoContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		surfaceView = new SurfaceView(this.getApplicationContext());
		RelativeLayout.LayoutParams surfaceLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		surfaceLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		videoContainer.addView(surfaceView, surfaceLP);

		soundButton = new ImageView(this.getApplicationContext());
		RelativeLayout.LayoutParams buttonSoundLP = new RelativeLayout.LayoutParams(progressWidth, progressHeight);
		buttonSoundLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		buttonSoundLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttonSoundLP.setMargins(0, 0, 20, 20);
		soundButton.setImageResource(R.drawable.sound_on);
		soundButton.setOnClickListener(soundClickListener);
		videoContainer.addView(soundButton, buttonSoundLP);

		buildProgressOverlay(videoContainer);
		setCloseButtonVisible(false);

		parent.addView(videoContainer);
	}

	private void attachSurfaceCallback() {
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				try {
					PersonaLogger.debug("surfaceCreated");
					surfaceHolder = holder;

					Uri uri = getCampaignAd().getVideoUri();
					if (uri != null) {
						if (playbackState == STATE_PAUSED && mediaPlayer != null) {
							mediaPlayer.setOnCompletionListener(completionListener);
							mediaPlayer.setOnErrorListener(errorListener);
							mediaPlayer.setScreenOnWhilePlaying(true);
						} else if (playbackState == STATE_FINISHED) {
							videoContainer.setVisibility(View.GONE);
							webView.setVisibility(View.VISIBLE);
						} else if (mediaPlayer == null) {
							mediaPlayer = createMediaPlayer(surfaceHolder);
							if (mediaPlayer != null) {
								mediaPlayer.setOnErrorListener(errorListener);
								mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
								PersonaLogger.debug("media player " + mediaPlayer + "");
								mediaPlayer.setOnCompletionListener(completionListener);
								mediaPlayer.start();
								mediaPlayer.seekTo(pausedPosition);
								if (getCampaignAd().isSkippable()) {
									// A skippable ring counts down skipDuration in seconds. A
									// non-skippable ring uses the duration in milliseconds. These
									// match the units updateProgress uses.
									progressView.setMaxProgress(skipDuration);
								} else {
									progressView.setMaxProgress(mediaPlayer.getDuration());
								}
								progressView.setProgress(progressView.getMaxProgress());
								playbackState = STATE_PLAYING;
								startProgressUpdates();
								// pausedPosition is still 0 only on the first start, so the
								// impression and the parent's countdown are not repeated.
								if (pausedPosition == 0) {
									recordImpression();
								}
							} else {
								getCampaignAd().handleError(SdkException.create(2, "video can't be played"));
								CampaignVideoActivity.this.finish();
							}
						}
					} else {
						getCampaignAd().handleError(SdkException.create(2, "video file is missed"));
						CampaignVideoActivity.this.finish();
					}
				} catch (Throwable throwable) {
					getCampaignAd().handleError(SdkException.create(2, throwable));
					CampaignVideoActivity.this.finish();
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				surfaceHolder = holder;
				if (mediaPlayer != null) {
					// Rebinds the player to the holder it was given, since the player draws into
					// the surface it was last attached to.
					mediaPlayer.setDisplay(surfaceHolder);
				}
				PersonaLogger.debug("surfaceChanged!");
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				if (mediaPlayer != null) {
					// Detaches the display from the destroyed surface but keeps the player, so
					// surfaceCreated can reattach it later.
					mediaPlayer.setDisplay(null);
				}
				PersonaLogger.debug("surfaceDestroyed");
			}
		});
	}

	protected MediaPlayer createMediaPlayer(SurfaceHolder surfaceHolder) {
		return MediaPlayer.create(this, getCampaignAd().getVideoUri(), surfaceHolder);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		adjustVideoSize();
	}

	private MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			adjustVideoSize();
		}
	};

	/**
	 * In the same orientation, the surface fills the long side at the device's proportion.
	 * Example: a portrait video on a 1080x1920 portrait device gets 1920 high by 1080 wide.
	 * Otherwise it letterboxes by the video's proportion. Example: a 1920x1080 video (1.778) on
	 * 1080x1920 (0.5625) is wider, so it becomes 1080 wide by about 607 high.
	 */
	private void adjustVideoSize() {
		if (mediaPlayer != null) {
			int deviceWidth = getWindowManager().getDefaultDisplay().getWidth();
			int deviceHeight = getWindowManager().getDefaultDisplay().getHeight();
			float deviceProportion = (float) deviceWidth / deviceHeight;

			int videoWidth = mediaPlayer.getVideoWidth();
			int videoHeight = mediaPlayer.getVideoHeight();
			float videoProportion = (float) videoWidth / (float) videoHeight;

			int deviceOrient = DeviceUtils.getOrientation(this);
			// 1 = portrait, 2 = landscape
			int videoOrient = videoHeight > videoWidth ? 1 : 2;

			ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();

			if (deviceOrient == videoOrient) {
				if (videoOrient == 1) {
					lp.height = deviceHeight;
					lp.width = (int) (lp.height * deviceProportion);
				} else {
					lp.width = deviceWidth;
					lp.height = (int) (lp.width / deviceProportion);
				}
			} else {
				if (videoProportion > deviceProportion) {
					lp.width = deviceWidth;
					lp.height = (int) ((float) deviceWidth / videoProportion);
				} else {
					lp.width = (int) (videoProportion * (float) deviceHeight);
					lp.height = deviceHeight;
				}
			}
			surfaceView.setLayoutParams(lp);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Saves the position and marks the state paused only if the player was actually
			// playing. The parent's onPause has already paused the countdown.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				pausedPosition = mediaPlayer.getCurrentPosition();
				PersonaLogger.debug("onPause pausedTime: " + pausedPosition);
				playbackState = STATE_PAUSED;
			}
		} catch (Throwable throwable) {
			SdkManager.getInstance().configLoader.reportThrowable(throwable, "Error on media player pausing");
			getCampaignAd().handleError(SdkException.create(2, throwable));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only a paused player is resumed, so a finished video is not restarted by returning to
		// the activity.
		if (mediaPlayer != null && playbackState == STATE_PAUSED) {
			try {
				resumePlayback();
			} catch (Throwable throwable) {
				SdkManager.getInstance().configLoader.reportThrowable(throwable, "Error on media player resuming");
				getCampaignAd().handleError(SdkException.create(2, throwable));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			// Nulling the field after release makes the later null checks in callbacks skip the
			// released player.
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * The previous polling task ended when the player stopped playing, so a new one is started.
	 * updateProgress refreshes the label at once instead of waiting for the first poll.
	 */
	protected void resumePlayback() {
		videoContainer.setVisibility(View.VISIBLE);
		if (webView != null) {
			webView.setVisibility(View.GONE);
		}
		if (mediaPlayer != null) {
			mediaPlayer.start();
			playbackState = STATE_PLAYING;
			startProgressUpdates();
			PersonaLogger.debug("onResume pausedTime: " + pausedPosition);
			updateProgress();
		}
	}

	@Override
	public void onBackPressed() {
		// Back acts as the close button only once that button is showing during playback or pause.
		// After the video finishes, back closes the activity. In any other case, back is ignored.
		if (closeButton.getVisibility() == View.VISIBLE && (playbackState == STATE_PLAYING || playbackState == STATE_PAUSED)) {
			handleCloseClick();
		} else if (playbackState == STATE_FINISHED) {
			finish();
		}
	}

	@Override
	protected void handleCloseClick() {
		// The state is set to FINISHED before reporting, so a later completion callback does not
		// report a second time. The player is paused, not stopped, so replay can start it again.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			PersonaLogger.debug("SKIP!  state =" + playbackState);
			videoContainer.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			playbackState = STATE_FINISHED;
			this.reportFinished();
		}
	}

	protected void startProgressUpdates() {
		// Each call starts a new task. An older task exits on its own once its player stops
		// playing.
		new ProgressTask().execute();
	}

	// polls the player position and updates the countdown while the video plays
	private class ProgressTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (getCampaignAd().isSkippable()) {
				setCloseButtonVisible(false);
			}
			timeLeftText.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			// Polls every 250 ms. publishProgress moves each update to the UI thread. Only the player
			// this task started with is polled; one replaced after an error is released, which ends
			// the loop.
			MediaPlayer player = mediaPlayer;
			// If the player is not playing yet, the task returns without publishing anything.
			if (player != null && player.isPlaying()) {
				try {
					while (player.getCurrentPosition() <= player.getDuration() && player.isPlaying()) {
						publishProgress();
						Thread.sleep(250);
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			try {
				updateProgress();
			} catch (Throwable throwable) {
				SdkManager.getInstance().configLoader.reportThrowable(throwable, "Error with timer of video");
			}
		};
	}

	/**
	 * Requires a non-null mediaPlayer. Skippable example: at 3 s the close button is hidden and
	 * the label and ring show 2. At 5 s the close button appears, the label hides, and the ring
	 * reaches 0. Past 5 s nothing more is updated. Non-skippable example: a 30000 ms duration at
	 * 12400 ms shows 18 and sets the ring to 17600.
	 */
	private void updateProgress() {
		if (mediaPlayer.isPlaying()) {
			int totalTime = mediaPlayer.getDuration() / 1000;
			int currentTime = mediaPlayer.getCurrentPosition() / 1000;
			if (getCampaignAd().isSkippable()) {
				if (currentTime >= skipDuration && closeButton.getVisibility() == View.GONE) {
					setCloseButtonVisible(true);
					timeLeftText.setVisibility(View.GONE);
				} else if (currentTime < skipDuration && closeButton.getVisibility() == View.VISIBLE) {
					setCloseButtonVisible(false);
					timeLeftText.setVisibility(View.VISIBLE);
				}
				if (currentTime <= skipDuration) {
					int timeToSkip = skipDuration - currentTime;
					timeLeftText.setText(String.valueOf(timeToSkip));
					progressView.setProgress(timeToSkip);
				}
			} else {
				timeLeftText.setText(String.valueOf(totalTime - currentTime));
				progressView.setProgress(progressView.getMaxProgress() - mediaPlayer.getCurrentPosition());
			}
		}
	}

	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			PersonaLogger.debug("Completion!  state =" + playbackState);
			// Marks the parent's finished flag and swaps to the page. The check below stops a
			// skip, which already set FINISHED, from being reported twice.
			finished = true;
			videoContainer.setVisibility(View.GONE);
			if (webView != null) {
				webView.setVisibility(View.VISIBLE);
			}
			if (playbackState != STATE_FINISHED) {
				reportFinished();
			}
			playbackState = STATE_FINISHED;
		}
	};

	private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int type, int arg) {
			// The failed player is reset and released, then rebuilt on the last surface holder and
			// resumed at pausedPosition. pausedPosition is 0 if the video was never paused. If a
			// player cannot be built, or anything throws, error code 2 is reported and the
			// activity finishes.
			try {
				PersonaLogger.debug(String.format("Media player Type(%s%s)", type, arg));
				mediaPlayer.reset();
				mediaPlayer.release();
				PersonaLogger.debug("media player " + mp);
				videoContainer.setVisibility(View.VISIBLE);
				if (webView != null) {
					webView.setVisibility(View.GONE);
				}
				mediaPlayer = createMediaPlayer(surfaceHolder);
				if (mediaPlayer != null) {
					mediaPlayer.setOnCompletionListener(completionListener);
					mediaPlayer.setOnErrorListener(errorListener);
					// A freshly created player plays at full volume, so mute is reapplied when the
					// user had turned sound off.
					if (!soundOn) {
						mediaPlayer.setVolume(0, 0);
					}
					mediaPlayer.start();
					mediaPlayer.seekTo(pausedPosition);
					playbackState = STATE_PLAYING;
					startProgressUpdates();
					PersonaLogger.debug("Resuming media player at:" + pausedPosition);
					updateProgress();
				} else {
					getCampaignAd().handleError(SdkException.create(2, "video can't be played"));
					finish();
				}
			} catch (Throwable th) {
				th.printStackTrace();
				getCampaignAd().handleError(SdkException.create(2, th));
				finish();
			}
			// Returning true marks the error as handled, so MediaPlayer does not also call the
			// completion listener.
			return true;
		}
	};

	private View.OnClickListener soundClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taps are ignored unless the video is playing, so mute cannot be toggled while paused
			// or finished.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				if (soundOn) {
					mediaPlayer.setVolume(0, 0);
					soundOn = false;
					soundButton.setImageResource(R.drawable.sound_off);
				} else {
					mediaPlayer.setVolume(1f, 1f);
					soundOn = true;
					soundButton.setImageResource(R.drawable.sound_on);
				}
			}
		}
	};

	/**
	 * Created with no looper argument, so it handles messages on the thread that builds the
	 * activity. replay, called from script, uses it to move view and player work there. It
	 * restarts the video only after it has finished; seekTo(1) rewinds to the start.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			webView.setVisibility(View.GONE);
			videoContainer.setVisibility(View.VISIBLE);
			if (mediaPlayer != null && playbackState == STATE_FINISHED) {
				try {
					mediaPlayer.start();
					mediaPlayer.seekTo(1);
					startProgressUpdates();
					playbackState = STATE_PLAYING;
				} catch (Throwable th) {
					SdkManager.getInstance().configLoader.reportThrowable(th, "Error with media player");
					getCampaignAd().handleError(SdkException.create(2, th));
				}
			}
		}
	};

	@JavascriptInterface
	@Override
	public void replay() {
		messageHandler.sendEmptyMessage(1);
	}

	@JavascriptInterface
	@Override
	public void reportFinished() {
		getCampaignAd().onFinished(getCampaignAd().getImpressionId());
	}
}
