package com.veldavex.sdk.e;

/**
 * Listener of the offer wall, set through {@code a_2.a().a(a_2)}.
 */
public interface a_2 {
    void a();

    /** An error, with its text. */
    void a(String error);

    void b();

    /** Credits received: the new credits and the user's total. */
    void a(double credits, double totalCredits);

    void c();
}
