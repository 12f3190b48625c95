/* Stand-in for the Answers event logger type (com.crashlytics.android.answers.EventLogger) that AppMeasurementEventLogger returns. */
package com.crashlytics.android.answers;

import android.os.Bundle;

public interface EventLogger {
    void logEvent(String name, Bundle params);

    void logEvent(String origin, String name, Bundle params);
}
