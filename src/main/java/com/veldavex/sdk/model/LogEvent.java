package com.veldavex.sdk.model;

/**
 * A tracking event of a rewarded-video offer.
 */
public class LogEvent {
    private long offerId;
    private String appId;
    /**
     * The constructor never sets this, so getPubId always returns the empty string.
     */
    private String pubId = "";
    private String pubUserId;
    private String eventName;

    /**
     * Every value is stored as given, and nulls are not checked.
     */
    public LogEvent(long offerId, String appId, String pubUserId, String eventName) {
        this.offerId = offerId;
        this.appId = appId;
        this.pubUserId = pubUserId;
        this.eventName = eventName;
    }

    public long getOfferId() {
        return offerId;
    }

    public String getAppId() {
        return appId;
    }

    public String getPubId() {
        return pubId;
    }

    public String getPubUserId() {
        return pubUserId;
    }

    public String getEventName() {
        return eventName;
    }
}
