/* Stand-in for the Answers files manager (x): writes events to the session file and rolls it over to be sent. */
package com.crashlytics.android.analytics;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.List;

class x {
    private final ad transform;
    private final b.a.a.a.a.b.t clock;
    private final b.a.a.a.a.d.g storage;

    x(Context context, ad transform, b.a.a.a.a.b.t clock, b.a.a.a.a.d.g storage) {
        this.transform = transform;
        this.clock = clock;
        this.storage = storage;
    }

    void a(ab event) throws IOException {
        storage.a(transform.a(event));
    }

    /** Rolls the session file over and returns the files ready to send. */
    List<File> a() throws IOException {
        storage.a("sa_" + clock.a() + ".tap");
        return storage.a();
    }

    void a(List<File> sent) {
        storage.a(sent);
    }
}
