/* Stand-in for Fabric's backoff (io.fabric.sdk.android.services.concurrency.internal.Backoff): the wait before a given retry. */
package io.fabric.sdk.android.services.concurrency.internal;

public interface Backoff {
    long getDelayMillis(int retries);
}
