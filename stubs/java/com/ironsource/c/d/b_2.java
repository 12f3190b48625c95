/* Stand-in for IronSource's IronSourceError (see com.ironsource.c.k). */
package com.ironsource.c.d;

public class b_2 {
}
