package com.crashlytics.android;

import io.fabric.sdk.android.Kit;
import io.fabric.sdk.android.KitGroup;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.beta.Beta;
import com.crashlytics.android.core.CrashlyticsCore;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Groups the answers, beta and core kits into one kit.
 */
public class Crashlytics extends Kit<Void> implements KitGroup {
    public final Answers answers;
    public final Beta beta;
    public final CrashlyticsCore core;
    public final Collection<? extends Kit> kits;

    public Crashlytics() {
        this(new Answers(), new Beta(), new CrashlyticsCore());
    }

    Crashlytics(Answers answersKit, Beta betaKit, CrashlyticsCore coreKit) {
        this.answers = answersKit;
        this.beta = betaKit;
        this.core = coreKit;
        // The list is fixed at construction and read-only, so callers of getKits() cannot add or
        // remove kits.
        this.kits = Collections.unmodifiableCollection(Arrays.asList(new Kit[]{answersKit, betaKit, coreKit}));
    }

    public String getVersion() {
        return "2.9.1.23";
    }

    public String getIdentifier() {
        return "com.crashlytics.sdk.android:crashlytics";
    }

    public Collection<? extends Kit> getKits() {
        return this.kits;
    }

    /**
     * Nothing is done here; the kits of the group are started on their own.
     */
    @Override
    protected Void doInBackground() {
        return null;
    }
}
