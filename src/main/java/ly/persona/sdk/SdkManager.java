/*
 * Process-wide singleton that fetches and keeps the SDK configuration through its RestClient and
 * exposes the placements, the test-mode flag and a preference store created on first use.
 */
package ly.persona.sdk;

import android.text.TextUtils;

import java.util.List;

import ly.persona.sdk.util.PrefStore;

/**
 * Configuration manager
 */
final class SdkManager {

    private static volatile SdkManager instance = null;

    private Initialization config;
    private PrefStore storage;

    private String configId;
    private boolean testMode;
    final RestClient configLoader;

    public static SdkManager getInstance() {
        // Double-checked locking: the volatile field is read once into a local outside the lock
        // and read again inside it, so only one instance is created.
        SdkManager localInstance = instance;
        if (localInstance == null) {
            synchronized (SdkManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new SdkManager();
                }
            }
        }

        return localInstance;
    }

    private SdkManager() {
        configLoader = new RestClient();
    }

    void loadConfig() {
        // The fetch runs synchronously on the calling thread.
        Initialization loaded = configLoader.initialize();

        // A failed fetch keeps the earlier config, token and test flag.
        if (loaded != null) {
            config = loaded;
            // hasConfig depends on this token being non-empty.
            configId = config.token;
            testMode = config.isTest;
        }
    }

    public List<Initialization.Placement> getPlacements() {
        List<Initialization.Placement> list = null;

        if (config != null) {
            list = config.placements;
        }

        // Null until a config has loaded.
        return list;
    }

    final boolean hasConfig() {
        return !TextUtils.isEmpty(configId);
    }

    PrefStore getStorage() {
        if (storage == null) {
            // Created on first use with the application context.
            storage = new PrefStore(PersonaSdk.getAppContext(), "personaly_store");
        }
        return storage;
    }

    boolean isTestMode() {
        return testMode;
    }
}
