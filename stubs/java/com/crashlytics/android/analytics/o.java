/* Stand-in for the Answers event logger type (o) that j returns. */
package com.crashlytics.android.analytics;

public interface o {
}
