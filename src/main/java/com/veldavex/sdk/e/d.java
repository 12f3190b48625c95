package com.veldavex.sdk.e;

/**
 * Listener of the rewarded video, set through {@code a_2.a().a(d)}.
 */
public interface d {
    void a();

    /** An error, with its text. */
    void a(String error);

    void a(boolean available);

    void b();

    /** A conversion, with its reward. */
    void a(double reward);
}
