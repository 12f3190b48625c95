/* Stand-in for IronSource's Placement (see com.ironsource.c.k). */
package com.ironsource.c.e;

public class k {
}
