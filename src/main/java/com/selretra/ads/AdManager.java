/*
 * Loads and shows rewarded and interstitial ads from several networks (AdMob, StartApp,
 * IronSource, Persona.ly and the Veldavex SDK), and turns each reward callback into a credit.
 * Every reward path goes through addEarnedSatoshi. That method adds the amount to a float total
 * kept in shared preferences through AppUtils.getPrefs, shows a toast and refreshes MainActivity's
 * count. Most paths also notify the optional rewardCallback and log an analytics event. The load
 * methods must run before the matching show methods, which check the fields or SDK state set up
 * there; when nothing is ready, most show methods start a reload and show an "offer not available"
 * toast.
 */
package com.selretra.ads;

import android.app.Activity;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.minting.bitcoinearning.mining.R;
import com.selretra.activities.MainActivity;
import com.selretra.fragments.MiningFragment;
import com.selretra.service.RewardService.RewardListener;
import com.startapp.android.publish.adsCommon.AutoInterstitialPreferences;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.VideoListener;

import es.dmoral.toasty.Toasty;

import ly.persona.sdk.OfferWallAd;
import ly.persona.sdk.PersonaSdk;
import ly.persona.sdk.VideoAd;
import ly.persona.sdk.c.PersonaAdListener;
import ly.persona.sdk.d.Impression;

/**
 * Used through a lazily created singleton, so loaded ad objects and their listeners stay alive
 * across screens.
 */
public class AdManager {


    /**
     * Created by loadAdmobAds and null until then; showInterstitial checks for that.
     */
    InterstitialAd interstitialAd;
    RewardedVideoAd rewardedVideoAd;
    /**
     * Automatic-mode StartApp ad, loaded with a minimum gap of 10 seconds between automatic
     * interstitials.
     */
    StartAppAd startAppAutoAd;
    /**
     * StartApp rewarded video; its listener credits 300 on completion and reloads the ad when none
     * is ready.
     */
    StartAppAd startAppRewardedAd;

    private static AdManager instance;
    /**
     * Optional external listener told each reward's amount and currency name; every use checks it
     * for null first.
     */
    RewardListener rewardCallback;

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Sets up both AdMob formats for the given activity. The interstitial is requested at once and
     * requested again each time it closes. The rewarded video uses the SDK's shared instance with
     * a listener that credits the reward and reloads. The listeners capture this activity, so
     * later rewards, toasts and events go to it.
     */
    public void loadAdmobAds(Activity mActivity) {
        interstitialAd = new InterstitialAd(mActivity);
        interstitialAd.setAdUnitId(mActivity.getString(R.string.admob_app_interstitial_adid));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // The reload in onAdClosed keeps one interstitial ready for the next showInterstitial
        // call.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
                AppUtils.logEvent(mActivity, "g_ad_intrstl_close", "", "");
            }

            @Override
            public void onAdOpened() {
                AppUtils.logEvent(mActivity, "g_ad_intrstl_open", "", "");
            }
        });
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mActivity);
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
            }

            @Override
            public void onRewardedVideoAdOpened() {
                AppUtils.logEvent(mActivity, "g_ad_rwrd_open", "", "");
            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                // Requests the next rewarded video as soon as this one closes, so
                // showRewardedVideo can find one loaded.
                rewardedVideoAd.loadAd(mActivity.getString(R.string.admob_app_rewarded_adid), new AdRequest.Builder().build());
                AppUtils.logEvent(mActivity, "g_ad_rwrd_close", "", "");
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                if (rewardCallback != null) {
                    rewardCallback.onRewardEarned(rewardItem.getAmount(), rewardItem.getType());
                }
                AppUtils.logEvent(mActivity,"g_ad_rwrd_rewrded","","");
                // smaller reward while the mining screen is shown
                float earned = 100;
                // Example: on MainActivity showing MiningFragment the credit is 100, on
                // MainActivity with any other fragment it is 300, and from any other activity it
                // stays at the default 100.
                if (mActivity instanceof MainActivity) {
                    if (((MainActivity) mActivity).getCurrentFragment() instanceof MiningFragment) {
                        earned = 100;
                    } else {
                        earned = 300;
                    }
                }
                addEarnedSatoshi(mActivity, earned);
                // Requests a new video only when none is loaded, so a video that is already loaded
                // is not replaced.
                if (!rewardedVideoAd.isLoaded()) {
                    rewardedVideoAd.loadAd(mActivity.getString(R.string.admob_app_rewarded_adid), new AdRequest.Builder().build());
                }

            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {

            }
        });
        // First request at setup; it is skipped when the shared instance already holds a loaded
        // video, for example when this method runs again for another activity.
        if (!rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.loadAd(mActivity.getString(R.string.admob_app_rewarded_adid), new AdRequest.Builder().build());
        }
    }

    /**
     * Does nothing when loadAdmobAds has not run or no interstitial has loaded yet; the event is
     * logged only for an actual show.
     */
    public void showInterstitial(Activity mActivity) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            AppUtils.logEvent(mActivity, "g_ad_intrstl_show", "", "");
        }
    }


    /**
     * Returns true only when a loaded video was shown. If the video is not loaded, it starts a new
     * request, shows an error toast and returns false. If loadAdmobAds never ran, it returns false
     * with no toast.
     */
    public boolean showRewardedVideo(Activity mActivity) {
        boolean show = false;
        if (rewardedVideoAd != null) {
            if (rewardedVideoAd.isLoaded()) {
                rewardedVideoAd.show();
                AppUtils.logEvent(mActivity, "g_ad_rwrd_show", "", "");
                show = true;
            } else {
                rewardedVideoAd.loadAd(mActivity.getString(R.string.admob_app_rewarded_adid), new AdRequest.Builder().build());
                Toasty.error(mActivity, mActivity.getString(R.string.offer_not_available), Toast.LENGTH_SHORT, true).show();
            }
        } else {
            show = false;
        }
        return show;
    }


    /**
     * Calling this again replaces both StartApp ad objects and sets the automatic-interstitial gap
     * again.
     */
    public void loadStartAppAds(final Activity mActivity) {

        StartAppAd.setAutoInterstitialPreferences(new AutoInterstitialPreferences().setSecondsBetweenAds(10));
        startAppAutoAd = new StartAppAd(mActivity);
        startAppAutoAd.loadAd(StartAppAd.AdMode.AUTOMATIC);


        startAppRewardedAd = new StartAppAd(mActivity);
        startAppRewardedAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO);
        // Completion credits a fixed 300 and reports it in the currency name.
        startAppRewardedAd.setVideoListener(new VideoListener() {
            @Override
            public void onVideoCompleted() {
                if (rewardCallback != null) {
                    rewardCallback.onRewardEarned(300, mActivity.getString(R.string.currency_name));
                }
                AppUtils.logEvent(mActivity, "strtap_ad_rewrded", "", "");
                addEarnedSatoshi(mActivity, 300);
                if (!startAppRewardedAd.isReady()) {
                    startAppRewardedAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO);
                }
            }
        });
    }


    /**
     * A miss reruns the whole of loadStartAppAds, which recreates the automatic ad as well as the
     * rewarded one. Returns true when showAd was called and false otherwise.
     */
    public boolean showStartAppRewarded(Activity mActivity) {
        boolean show = true;
        if (startAppRewardedAd != null && startAppRewardedAd.isReady()) {
            startAppRewardedAd.showAd();
        } else {
            loadStartAppAds(mActivity);
            Toasty.error(mActivity, mActivity.getString(R.string.offer_not_available), Toast.LENGTH_SHORT, true).show();
            show = false;
        }
        return show;
    }


    /**
     * Reads the stored total, which is 0 when absent because PrefsHelper.getFloat defaults to 0,
     * adds earned and writes the sum back. Example: a stored 1200.0 plus a 300 reward saves
     * 1500.0, and the toast shows "300.0" because a float is joined into the string.
     */
    private void addEarnedSatoshi(Activity mActivity, float earned) {
        float curntSatoshi = AppUtils.getPrefs(mActivity).getFloat("pref_total_earned_satoshi_count");
        float total = curntSatoshi + earned;
        AppUtils.getPrefs(mActivity).putFloat("pref_total_earned_satoshi_count", total);
        // The total is saved before this check, so a reward that arrives after the activity
        // finishes is kept but not announced.
        if (mActivity != null && !mActivity.isFinishing()) {
            Toasty.success(mActivity, mActivity.getString(R.string.you_earned) + " " + earned + " " + mActivity.getString(R.string.currency_name), Toast.LENGTH_SHORT, true).show();
        }

        if (mActivity != null && !mActivity.isFinishing()) {
            // Only MainActivity has a count display to refresh; other activities get only the
            // toast.
            if (mActivity instanceof MainActivity) {
                ((MainActivity) mActivity).updateSatoshiCount();
            }

        }
    }


    /**
     * Registers the rewarded listener on the SDK's singleton and then asks it to show a video at
     * once; there is no separate load step.
     */
    public void loadVeldaVexVideo(Activity mActivity) {
        com.veldavex.sdk.sdk.SdkManager.getInstance().setRewardedVideoListener(new com.veldavex.sdk.e.RewardedVideoListener() {
            @Override
            public void a() {

            }

            @Override
            public void onError(String s) {

            }

            @Override
            public void a(boolean b) {

            }

            @Override
            public void b() {

            }

            @Override
            public void onRewarded(double v) {
                // The callback receives the network's amount v, while the stored total always gets
                // a fixed 300.
                if(rewardCallback!=null){
                    rewardCallback.onRewardEarned((float) v, mActivity.getString(R.string.currency_name));
                }
                AppUtils.logEvent(mActivity, "OT_ad_rwrd_rewrded", "", "");
                addEarnedSatoshi(mActivity, 300);
            }
        });
        com.veldavex.sdk.sdk.SdkManager.getInstance().showRewardedVideo(mActivity);
    }

    /**
     * The show call comes before the listener is registered; credits are handled by the listener
     * set right after it.
     */
    public void loadVeldaVexOfferWall(Activity mActivity) {
        com.veldavex.sdk.sdk.SdkManager.getInstance().showOfferWall(mActivity);
        com.veldavex.sdk.sdk.SdkManager.getInstance().setOfferWallListener(new com.veldavex.sdk.e.OfferWallListener() {
            @Override
            public void a() {

            }

            @Override
            public void onError(String s) {

            }

            @Override
            public void b() {

            }

            @Override
            public void onCreditsReceived(double v, double v1) {
                AppUtils.logEvent(mActivity, "OT_ad_OW_credit", "", "");
                // Adds only the first amount, cast to float, to the stored total; rewardCallback
                // is not told about offer-wall credits.
                addEarnedSatoshi(mActivity, (float) v);
            }

            @Override
            public void c() {

            }
        });
    }

    /**
     * Only registers IronSource's global offer-wall and rewarded-video listeners and loads
     * nothing, so availability in the show methods depends on the IronSource SDK's own state.
     */
    public void loadIronSourceAds(Activity mActivity) {
        IronSource.setOfferwallListener(new OfferwallListener() {
            @Override
            public void onOfferwallAvailable(boolean isAvailable) {

            }

            @Override
            public void onOfferwallOpened() {

            }

            @Override
            public void onOfferwallShowFailed(IronSourceError error) {

            }

            @Override
            public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
                AppUtils.logEvent(mActivity, "IS_ad_OW_credit", "", "");
                // Adds only this event's credits and ignores totalCredits; returning true
                // acknowledges the credits to the SDK.
                addEarnedSatoshi(mActivity, credits);
                return true;
            }

            @Override
            public void onGetOfferwallCreditsFailed(IronSourceError error) {

            }

            @Override
            public void onOfferwallClosed() {

            }
        });
        IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoAdClosed() {

            }

            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) {

            }

            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                if(rewardCallback!=null){
                    rewardCallback.onRewardEarned(300, mActivity.getString(R.string.currency_name));
                }
                AppUtils.logEvent(mActivity, "IS_ad_rewrded", "", "");
                // Fixed credit of 300, the same amount reported to rewardCallback.
                addEarnedSatoshi(mActivity, 300);
            }

            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError error) {

            }

            @Override
            public void onRewardedVideoAdClicked(Placement placement) {

            }
        });
    }

    /**
     * Shows the offer wall only when IronSource reports it available; otherwise shows an error
     * toast and does not reload.
     */
    public void showIronSourceOfferWall(Activity mActivity) {
        if (IronSource.isOfferwallAvailable()) {
            IronSource.showOfferwall();
        } else {
            Toasty.error(mActivity, mActivity.getString(R.string.offer_not_available), Toast.LENGTH_SHORT, true).show();
        }
    }

    public void showIronSourceVideo(Activity mActivity) {
        if (IronSource.isRewardedVideoAvailable()) {
            IronSource.showRewardedVideo();
        } else {
            Toasty.error(mActivity, mActivity.getString(R.string.offer_not_available), Toast.LENGTH_SHORT, true).show();
        }
    }


    /**
     * Turns on Persona.ly auto caching and sets up two rewarded placements, each loaded right
     * away. Their listeners are the same except for the analytics tag.
     */
    public void loadPersonaVideos(Activity mActivity) {
        PersonaSdk.setAutoCaching(true);
        VideoAd.getInstance(mActivity.getString(R.string.personaly_app_rwrd_video_placement_id)).setListener(new PersonaAdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdRewarded() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdFailed(Throwable throwable) {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onImpression(Impression impression) {


                // The credit is given on each impression, while onAdRewarded is left empty: 300
                // per impression, also reported to rewardCallback.
                if (rewardCallback != null) {
                    rewardCallback.onRewardEarned(300, mActivity.getString(R.string.currency_name));
                }
                AppUtils.logEvent(mActivity, "PRSNLY_rwrd_ad_rewrded", "", "");
                addEarnedSatoshi(mActivity, 300);



            }

            @Override
            public void onAdClicked() {

            }
        }).load();


        VideoAd.getInstance(mActivity.getString(R.string.personaly_app_rwrd_video1_placement_id)).setListener(new PersonaAdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdRewarded() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdFailed(Throwable throwable) {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onImpression(Impression impression) {


                if (rewardCallback != null) {
                    rewardCallback.onRewardEarned(300, mActivity.getString(R.string.currency_name));
                }
                AppUtils.logEvent(mActivity, "PRSNLY_rwrd1_ad_rewrded", "", "");
                addEarnedSatoshi(mActivity, 300);

            }

            @Override
            public void onAdClicked() {

            }
        }).load();

    }




    /**
     * Tries the first placement and then the second; only when neither is ready does it reload
     * both and show the error toast.
     */
    public void showPersonaVideo(Activity mActivity) {
        boolean isReady = VideoAd.getInstance(mActivity.getString(R.string.personaly_app_rwrd_video_placement_id)).isReady();
        boolean isReady1 = VideoAd.getInstance(mActivity.getString(R.string.personaly_app_rwrd_video1_placement_id)).isReady();
        if (isReady) {
            VideoAd.getInstance(mActivity.getString(R.string.personaly_app_rwrd_video_placement_id)).show();
        }else if (isReady1) {
            VideoAd.getInstance(mActivity.getString(R.string.personaly_app_rwrd_video1_placement_id)).show();
        } else {
            loadPersonaVideos(mActivity);
            Toasty.error(mActivity, mActivity.getString(R.string.offer_not_available), Toast.LENGTH_SHORT, true).show();
        }
    }


    public void showPersonaOfferWall(final Activity mActivity) {
        boolean isShowing = OfferWallAd.getInstance(mActivity.getString(R.string.personaly_app_offer_wall_placement_id)).isShowing();
        // Does nothing while the wall is already showing. Otherwise it replaces the listener and
        // shows the wall.
        if (!isShowing) {
            OfferWallAd.getInstance(mActivity.getString(R.string.personaly_app_offer_wall_placement_id)).setListener(new PersonaAdListener() {
                @Override
                public void onImpression(Impression impression) {
                    // Each impression credits its own amount; for example, an impression worth 50
                    // adds 50 to the stored total and reports 50 to rewardCallback.
                    int rewardAmnt = impression.getRewardAmount();
                    if (rewardCallback != null) {
                        rewardCallback.onRewardEarned(rewardAmnt, mActivity.getString(R.string.currency_name));
                    }
                    AppUtils.logEvent(mActivity, "PRSNLY_OW_rewrded", "", "");
                    addEarnedSatoshi(mActivity, rewardAmnt);
                }
            }).show();
        }

    }




}
