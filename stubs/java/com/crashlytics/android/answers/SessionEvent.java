/* Stand-in for the Answers session event (com.crashlytics.android.answers.SessionEvent): one lifecycle event of an activity with the run's metadata. */
package com.crashlytics.android.answers;

final class SessionEvent {
    enum Type {START, RESUME, PAUSE, STOP}

    final SessionEventMetadata metadata;
    final long timestamp;
    final Type type;
    final String activity;

    SessionEvent(SessionEventMetadata metadata, long timestamp, Type type, String activity) {
        this.metadata = metadata;
        this.timestamp = timestamp;
        this.type = type;
        this.activity = activity;
    }
}
