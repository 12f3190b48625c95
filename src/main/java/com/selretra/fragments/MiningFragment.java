/*
 * Lets the user start and stop MyService by tapping a flip card. The back side means the service
 * is running and shows a stepped spinning image; the front side means it is stopped. A tap first
 * checks the network, then shows an interstitial and flips the card, and a flip listener starts or
 * stops the service once the flip finishes. onResume turns the card to its back side when the
 * service is already running, so the card matches the service after the user returns.
 * updateMiningState is public so other code can push the current speed or a stop reason. Two
 * buttons open WithdrawActivity and a rewarded video.
 */
package com.selretra.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

import com.minting.bitcoinearning.mining.R;
import com.selretra.activities.WithdrawActivity;
import com.selretra.ads.AdManager;
import com.selretra.ads.AppUtils;
import com.selretra.service.AdAvailability;
import com.selretra.service.MyService;
import com.wajahatkarim3.easyflipview.EasyFlipView;

/**
 *
 * Class, which will show the Mining UI
 * We'll basically control the service from this class
 */

public class MiningFragment extends Fragment {


    /**
     * Assigned in both onCreateView and onActivityCreated. Used as the context for service
     * intents, ads, starting activities and loading the animation.
     */
    Activity activity;


    FloatingActionButton withdrawButton;
    FloatingActionButton showVideoButton;
    TextView miningSpeedText;
    EasyFlipView flipView;

    ImageView miningImage;


    public MiningFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_mining, container, false);

        flipView = (EasyFlipView) view.findViewById(R.id.miningView);

        miningSpeedText = (TextView) view.findViewById(R.id.miningSpeed);

        withdrawButton = (FloatingActionButton) view.findViewById(R.id.widhdrawButton);

        showVideoButton = (FloatingActionButton) view.findViewById(R.id.showVideoButton);

        miningImage = (ImageView) view.findViewById(R.id.miningImgAnim);

        activity = getActivity();

        setupClickListeners();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        activity = getActivity();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();


        // Check, if the service is running
        if (AppUtils.isServiceRunning(activity, MyService.class)) {

            // Flips only while the card is on the front, so repeated resumes do not turn a card
            // that already shows the running side. Rotation is started here directly because this
            // state change does not come from a tap.
            if(flipView != null
                    && flipView.getCurrentFlipState() == EasyFlipView.FlipState.FRONT_SIDE ) {
                flipView.flipTheView(false);
                startRotation(miningImage);
            }
        }

    }

    private void setupClickListeners() {
        // Turns off the library's own flip-on-touch, so every flip goes through the click handler
        // and its network check.
        flipView.setFlipOnTouch(false);
        flipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no network the card stays on its current side and the service is left as it
                // is.
                if (!AdAvailability.isNetworkAvailable()) {

                    // Notify the user, that an internet connection is needed
                    Toasty.error(flipView.getContext(), getString(R.string.err_no_internet), Toast.LENGTH_SHORT, true).show();

                } else {

                    // The interstitial is requested on every tap that has network, whether that
                    // tap starts or stops the service.
                    AdManager.getInstance().showInterstitial(activity);

                    flipView.flipTheView(true);

                    // A new listener replaces the old one on each tap. It acts on the side reached
                    // after the flip: the back side starts the service and the front side stops
                    // it.
                    flipView.setOnFlipListener(new EasyFlipView.OnFlipAnimationListener() {
                        @Override
                        public void onViewFlipCompleted(EasyFlipView easyFlipView, EasyFlipView.FlipState newCurrentSide) {


                            // One explicit intent for MyService serves for both starting and
                            // stopping it.
                            Intent i = new Intent(activity, MyService.class);


                            if (newCurrentSide == EasyFlipView.FlipState.BACK_SIDE) {

                                // Start rotation animation
                                startRotation(miningImage);

                                // The service starts only after the flip reaches the back side,
                                // not when the tap happens.
                                activity.startService(i);

                            } else if (newCurrentSide == EasyFlipView.FlipState.FRONT_SIDE) {
                                // Stop rotation animation
                                miningImage.setVisibility(View.GONE);

                                activity.stopService(i);
                                // Shows the stopped toast and resets the text to "0 Kh/s". The
                                // flip-back branch inside is skipped because the card is already
                                // on the front.
                                updateMiningState(false, 0, R.string.mining_stopped);
                            }

                        }
                    });

                }
            }
        });

        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show withdraw activity
                Intent i = new Intent(activity, WithdrawActivity.class);
                activity.startActivity(i);
            }
        });

        showVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Show rewarded video
                AdManager.getInstance().showRewardedVideo(activity);
            }
        });

    }

    /**
     * Shows the image and spins it with the rotation resource, overriding it to a 1000 ms cycle
     * that repeats forever and keeps its end state.
     */
    private void startRotation(ImageView animImg) {
        animImg.setVisibility(View.VISIBLE);
        animImg.setDrawingCacheEnabled(true);
        Animation rotation = AnimationUtils.loadAnimation(activity, R.anim.rotation);

        rotation.setDuration(1000);
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setFillAfter(true);
        animImg.startAnimation(rotation);

        // Advance the rotation in 60 discrete steps
        rotation.setInterpolator(new LinearInterpolator() {
            private final int steps = 60;

            @Override
            public float getInterpolation(float input) {
                // Quantizes progress into 60 steps. For example, input 0.51 gives 30.6, which
                // floors to 30 and returns 0.5. The image therefore jumps in 1/60 turns, about
                // every 16.7 ms over the 1000 ms cycle.
                float ret = input * steps;
                return (float) Math.floor(ret) / steps;
            }

        });
    }

    /**
     *
     * Shows the mining speed while mining; otherwise shows the given reason,
     * resets the speed and flips the view back to the front side.
     * @param isMining whether mining is running
     * @param reason string resource shown when mining is not running
     */
    public void updateMiningState(boolean isMining, float currentHashRate, int reason) {
        // The view fields are null until onCreateView runs, so updates that arrive before that are
        // ignored.
        if(miningSpeedText != null) {
            if (isMining) {
                // Show the hashrate
                String texttoSet = String.format("%.2f", currentHashRate) + " Kh/s";
                miningSpeedText.setText(texttoSet);

            } else {
                // Show error
                Toasty.error(miningSpeedText.getContext(), getString(reason), Toast.LENGTH_LONG, true).show();
                miningSpeedText.setText("0 Kh/s");

                // Returns the card to the front only when it shows the running side, so a stop
                // reported while already stopped does not flip the card again.
                if(flipView.getCurrentFlipState() == EasyFlipView.FlipState.BACK_SIDE){
                    flipView.flipTheView(true);
                }
            }
        }
    }


}
