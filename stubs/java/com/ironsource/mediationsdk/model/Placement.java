/* Stand-in for IronSource's Placement (see com.ironsource.mediationsdk.IronSource). */
package com.ironsource.mediationsdk.model;

/**
 * Empty here; the real Placement carries the placement's name and reward.
 */
public class Placement {
}
