package ly.persona.sdk;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ly.persona.sdk.c.PersonaAdListener;
import ly.persona.sdk.d.SdkException;
import ly.persona.sdk.util.ThreadUtils;

/**
 * Main class for AppWall ad. Used to load AppWall ad,
 * notify the {@link PersonaAdListener} and display the ad when it is ready.
 */
public class AppWallAd extends AdBase<AppWallAd, PersonaAdListener> {

    protected HtmlAd entity;
    /**
     * One ad per placement id; written only inside the class lock below, and safe to read without it.
     */
    private static final Map<String, AppWallAd> instances = new ConcurrentHashMap<>();

    /**
     * Returns the shared AppWallAd for the given placement id,
     * creating it on first use. A null id is treated as empty.
     */
    public static AppWallAd getInstance(String id) {
        // Null and "" share one instance, which load then rejects as empty.
        id = (id == null) ? "" : id;
        // The first lookup is unlocked; the check is repeated under the lock, so racing callers
        // cannot both create an ad for one id.
        AppWallAd ad = instances.containsKey(id) ? instances.get(id) : null;

        if (ad == null) {
            // Ensure that only one instance will work with this id
            synchronized (AppWallAd.class) {
                ad = instances.containsKey(id) ? instances.get(id) : null;
                if (ad == null) {
                    ad = new AppWallAd();
                    ad.initAdId(id);
                    instances.put(id, ad);
                }
            }
        }
        return ad;
    }

    protected AppWallAd() {
    }

    @Override
    protected void load() {
        // Checks run in this order: SDK initialised, id present, not loading, not showing.
        if (!PersonaSdk.isInitialized()) {
            handleError(SdkException.create(1, "You should initialize sdk first."));
        } else {
            if (TextUtils.isEmpty(getAdId())) {
                handleError(SdkException.create(1,
                        "placementId should not be empty."));
            } else if (isLoading()) {
                handleError(SdkException.create(5,
                        "This ad is loading now, please wait some while"));
            } else if (isShowing()) {
                handleError(SdkException.create(5, "Advertise already has been showed"));
            } else {
                ThreadUtils.enqueue(new ThreadUtils.BackgroundTask("APP_WALL", 0, "") {
                    @Override
                    public void doWork() {
                        try {
                            // Runs on the background thread; only listener calls and showAppWall
                            // are posted to the main looper.
                            if (RestClient.isNetworkAvailable(PersonaSdk.getAppContext())) {
                                if (!SdkManager.getInstance().hasConfig()) {
                                    handleError(SdkException.create(1, "You should initialize sdk first."));
                                } else {
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    // onAdOpened is posted before caching starts, so it is queued
                                    // ahead of the result callbacks.
                                    handler.post(new Runnable() {
                                        public void run() {
                                            PersonaAdListener listener = getListener();
                                            if (listener != null) {
                                                listener.onAdOpened();
                                            }
                                        }
                                    });
                                    // Blocks this thread for up to three attempts.
                                    cacheEntity();
                                    // Both posts go to the same handler, so the listener hears
                                    // onAdClosed or onAdFailed before showAppWall runs.
                                    handler.post(new Runnable() {
                                        public void run() {
                                            PersonaAdListener listener = getListener();
                                            if (listener != null) {
                                                if (isLoaded()) {
                                                    listener.onAdClosed();
                                                } else {
                                                    // A failed cache is reported here and again by
                                                    // showAppWall through isReady.
                                                    listener.onAdFailed(new RuntimeException("No ads available now"));
                                                }
                                            }
                                        }
                                    });
                                    handler.post(new Runnable() {
                                        public void run() {
                                            showAppWall();
                                        }
                                    });
                                }
                            } else {
                                handleError(SdkException.create(3, "No network"));
                            }
                        } catch (Throwable tr) {
                            // Any throwable, the posting included, is reported as code 2.
                            handleError(SdkException.create(2, "loadAd", tr));
                        }
                    }
                });
            }
        }
    }


    private void cacheEntity() {
        new RetryTask<HtmlAd>() {
            @Override
            void onStart() {
                setLoading(true);
                // Clears the previous entity, so getUrl returns null while loading.
                entity = null;
            }

            @Override
            boolean attempt() {
                // Retries only while the config loader returns null.
                return entity == null;
            }

            @Override
            void onAttempt() {
                entity = SdkManager
                        .getInstance()
                        .configLoader
                        .fetchAppWall(getAdId());

                final String message = (entity == null) ? "AppWall is empty" : "Got AppWall entity";
                logMessage(message);
            }

            @Override
            void onFinish() {
                setLoading(false);
                // Loaded exactly when an entity without an error code was fetched after all attempts.
                setLoaded(entity != null && !BaseResponse.isError(entity));

                final String message = isLoaded() ?
                        "AppWall caching is finished" : "AppWall caching failed";
                logMessage(message);
            }

        }.runWithAttempts(3);
    }

    private void showAppWall() {
        if (!RestClient.isNetworkAvailable(PersonaSdk.getAppContext())) {
            handleError(SdkException.create(3, "No network"));
        } else if (TextUtils.isEmpty(getAdId())) {
            handleError(SdkException.create(1, "placementId should not be empty."));
        } else if (isShowing()) {
            handleError(SdkException.create(5, "Advertise already has been showed"));
        } else if (!isReady()) {
            handleError(SdkException.create(4, "No ads available now"));
        } else {
            Intent intent = new Intent(PersonaSdk.getAppContext(), AppWallActivity.class);
            // NEW_TASK is needed because the activity starts from the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Passes the placement id, not the entity; the activity looks the ad up again through
            // getInstance.
            intent.putExtra("AppWallAd", getAdId());
            PersonaLogger.debug("Starting AppWall activity");
            PersonaSdk.getAppContext().startActivity(intent);
        }
    }

    @Override
    final String getUrl() {
        return (entity == null) ? null : entity.htmlTag;
    }

    // Showing loads the AppWall first and opens it once it is cached
    @Override
    public void show() {
        // Calling show starts a full load; the earlier isLoading and isShowing checks reject a
        // second call while one is running.
        load();
    }

    @Override
    public boolean isReady() {
        // Also requires a non-empty placement id and a successful load, so the "" instance is never ready.
        return super.isReady() && !TextUtils.isEmpty(getAdId()) && isLoaded();
    }

    @Override
    String getImpressionId() {
        return (entity == null) ? null : entity.impressionId;
    }

}
