/* Stand-in for IronSource's OfferwallListener (see com.ironsource.c.k). */
package com.ironsource.c.f;

import com.ironsource.c.d.b_2;

public interface o {

    /** availability changed */
    void a(boolean available);

    /** opened */
    void b();

    /** show failed */
    void a(b_2 error);

    /** credited: return true when the credits are taken */
    boolean a(int credits, int totalCredits, boolean totalCreditsFlag);

    /** getting credits failed */
    void b(b_2 error);

    /** closed */
    void c();
}
