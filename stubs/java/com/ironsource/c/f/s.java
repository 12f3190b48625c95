/* Stand-in for IronSource's RewardedVideoListener (see com.ironsource.c.k). */
package com.ironsource.c.f;

import com.ironsource.c.d.b_2;
import com.ironsource.c.e.k;

public interface s {

    /** opened */
    void a();

    /** closed */
    void d();

    /** availability changed */
    void b(boolean available);

    /** rewarded */
    void a(k placement);

    /** show failed */
    void d(b_2 error);

    /** clicked */
    void b(k placement);
}
