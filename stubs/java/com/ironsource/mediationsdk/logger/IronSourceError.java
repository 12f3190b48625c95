/* Stand-in for IronSource's IronSourceError (see com.ironsource.mediationsdk.IronSource). */
package com.ironsource.mediationsdk.logger;

/**
 * Empty here; the real IronSourceError carries an error code and message.
 */
public class IronSourceError {
}
