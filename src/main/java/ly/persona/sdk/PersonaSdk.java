/*
 * Starts the SDK once per process. The constructor keeps the application context and app id. A
 * worker thread then loads SdkConfig, prepares the file store, and, when online, loads the server
 * config and can pre-cache video ads. The static instance serves as the initialized flag every ad
 * type checks: it is set before the background work and cleared when that work fails or no config
 * arrives. Results reach the optional InitCallback on the main thread.
 */
package ly.persona.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import ly.persona.sdk.util.CollectionUtils;
import ly.persona.sdk.util.FileStore;
import ly.persona.sdk.util.ThreadUtils;
import ly.persona.sdk.d.SdkException;

public final class PersonaSdk {

    public static final SdkConfig config = new SdkConfig();

    private static Context appContext;

    /**
     * Volatile because the init worker and the main thread write it while any caller of
     * isInitialized reads it.
     */
    private static volatile PersonaSdk instance;

    public static PersonaSdk getInstance() {
        return instance;
    }

    private PersonaSdk(Context context, String appId) {
        // Only the application context is kept statically, so the component passed in is not
        // retained.
        appContext = context.getApplicationContext();
        PersonaSdk.config.setAppId(appId);
    }

    public static void initialize(final Context applicationContext, final String appId) {
        initialize(applicationContext, appId, null);
    }


    public interface InitCallback {

        void onSuccess();

        void onError(Throwable e);
    }

    public static void initialize(final Context applicationContext, final String appId, final InitCallback initCallback) {

        // A later call only posts an error to the callback. Because the instance is set before the
        // background work, a call made while the first init is still running is refused too.
        if (isInitialized()) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (initCallback != null) {
                        initCallback.onError(SdkException.create(101, "Advertise already has been initialized"));
                    }
                }
            });
        } else {

            PersonaLogger.setLogging(false);
            PersonaLogger.setFileLogging(false);

            // From here isInitialized reports true while config is still loading. Ad calls in that
            // window pass the init check but meet the hasConfig checks on their workers.
            instance = new PersonaSdk(applicationContext, appId);

            PersonaLogger.info(String.format("Initialize sdk with appId = %s", appId));
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    // config.load runs this runnable in a finally block, so file and network setup
                    // still run when collecting device details fails.
                    PersonaSdk.config.load(getAppContext(), new Runnable() {
                        @Override
                        public void run() {
                            try {

                                FileStore.createDirectories();
                                FileStore.clearStaleFiles();
                                FileStore.prepareFiles();

                                // loadConfig runs synchronously on this worker, so the main-thread
                                // post that follows sees its result.
                                if (RestClient.isNetworkAvailable(getAppContext())) {
                                    SdkManager.getInstance().loadConfig();
                                    final Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (initCallback != null) {
                                                // A missing config after loadConfig counts as
                                                // failure and clears the instance, with or without
                                                // a callback.
                                                if (SdkManager.getInstance().hasConfig()) {
                                                    initCallback.onSuccess();
                                                } else {
                                                    initCallback.onError(SdkException.create(1, "Token is empty"));
                                                    instance = null;
                                                }
                                            } else if (!SdkManager.getInstance().hasConfig()) {
                                                instance = null;
                                            }
                                        }
                                    });
                                    //preCache ADS;
                                    if (CampaignCache.isAutoCache()) {
                                        preCacheAds();
                                    }
                                } else {
                                    PersonaLogger.error("No network");
                                    notifyInitError(initCallback, SdkException.create(3, "No network"));
                                    instance = null;
                                }

                            } catch (Throwable e) {
                                PersonaLogger.error("init", e);
                                notifyInitError(initCallback, SdkException.create(3, e));
                                instance = null;
                            }
                        }
                    });

                }
            });
        }

    }

    public static void setAutoCaching(boolean enabled) {
        CampaignCache.setAutoCache(enabled);
    }

    /**
     * Only rewarded_video and video_interstitial placements are loaded, through
     * VideoAd.getInstance(placement.id). Other types fall into the empty default. Errors go to the
     * config loader, not to the init callback.
     */
    private static void preCacheAds() {
        try {
            List<Initialization.Placement> placements = SdkManager.getInstance().getPlacements();
            if (CollectionUtils.isNotEmpty(placements)) {
                for (Initialization.Placement placement : placements) {

                    switch (placement.type) {
                        case "rewarded_video":
                        case "video_interstitial": {
                            VideoAd.getInstance(placement.id).load();
                        }
                        break;

                        case "app_wall":
                        case "native_ad":
                        default:
                    }
                }
            }
        } catch (Throwable e) {
            SdkManager.getInstance().configLoader.reportThrowable(e, "Can't preCache ads after initialization");
        }
    }

    /**
     * Logs an error each time it returns false, so every ad call made before init also logs once.
     */
    public static boolean isInitialized() {
        final PersonaSdk checkValue = PersonaSdk.getInstance();
        boolean result = checkValue != null;
        if (!result) {
            PersonaLogger.error(String.format("%s %s", "You", "should initialize sdk first."));
        }
        return result;
    }

    public static Context getAppContext() {
        return appContext;
    }

    // Support methods
    private static void notifyInitError(final InitCallback initCallback, final Throwable e) {
        if (initCallback != null) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    initCallback.onError(e);
                }
            });
        }
    }
}
