/*
 * Shows a loaded bitmap through the image loader's rounded-corner displayer, then fades the
 * wrapped view in from fully transparent to opaque. display draws through super first and then
 * calls fadeIn, so the fade runs over the new image.
 */
package com.veldavex.sdk.image.fade;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class FadeInBitmapDisplayer extends RoundedBitmapDisplayer {

	/**
	 * Fade length in milliseconds, passed to fadeIn on each display.
	 */
	int fadeDurationMillis;

	public FadeInBitmapDisplayer(int fadeDurationMillis, int roundPixels) {
        super(roundPixels);
		this.fadeDurationMillis = fadeDurationMillis;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		super.display(bitmap, imageAware, loadedFrom);
		fadeIn(imageAware.getWrappedView(), this.fadeDurationMillis);
	}

	public static void fadeIn(View imageView, int durationMillis) {
        // Alpha goes from 0 to 1 on a decelerating curve, so most of the visible change comes
        // early.
        AlphaAnimation fadeImage = new AlphaAnimation(0, 1);
		fadeImage.setDuration(durationMillis);
		fadeImage.setInterpolator(new DecelerateInterpolator());
		imageView.startAnimation(fadeImage);
	}
}
