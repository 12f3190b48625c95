/* Stand-in for the Answers session event (ab): one lifecycle event of an activity with the run's metadata. */
package com.crashlytics.android.analytics;

final class ab {
    enum b_2 {START, RESUME, PAUSE, STOP}

    final ac metadata;
    final long timestamp;
    final b_2 type;
    final String activity;

    ab(ac metadata, long timestamp, b_2 type, String activity) {
        this.metadata = metadata;
        this.timestamp = timestamp;
        this.type = type;
        this.activity = activity;
    }
}
