package com.crashlytics.android;

import b.a.a.a.i;
import b.a.a.a.j;

import com.crashlytics.android.analytics.b_2;
import com.crashlytics.android.b.c;
import com.crashlytics.android.c.l;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Groups the answers, beta and core kits into one kit.
 */
public class a_2 extends i implements j {
    public final b_2 answers;
    public final c beta;
    public final l core;
    public final Collection<? extends i> d;

    @Override
    protected Object e() {
        return d();
    }

    public a_2() {
        this(new b_2(), new c(), new l());
    }

    a_2(b_2 answersKit, c betaKit, l coreKit) {
        this.answers = answersKit;
        this.beta = betaKit;
        this.core = coreKit;
        // The list is fixed at construction and read-only, so callers of c() cannot add or remove
        // kits.
        this.d = Collections.unmodifiableCollection(Arrays.asList(new i[]{answersKit, betaKit, coreKit}));
    }

    public String a() {
        return "2.9.1.23";
    }

    public String b() {
        return "com.crashlytics.sdk.android:crashlytics";
    }

    public Collection<? extends i> c() {
        return this.d;
    }

    /**
     * Nothing is done here; e() only returns null.
     */
    protected Void d() {
        return null;
    }
}
