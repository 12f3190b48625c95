package com.veldavex.sdk.model;

import java.util.Date;

/**
 * One entry of the user's click history.
 */
public class Click {
    private String timestamp;
    private String offerName;
    private double defaultPayout;
    private String status;
    private Date date;
    private long offerId;
    private String secToken;
    private double amount;

    public Click(String timestamp, String offerName, double defaultPayout, String status, Date date,
                 long offerId, String secToken, double amount) {
        this.timestamp = timestamp;
        this.offerName = offerName;
        this.defaultPayout = defaultPayout;
        this.status = status;
        this.date = date;
        this.offerId = offerId;
        this.secToken = secToken;
        this.amount = amount;
    }

    public String getOfferName() {
        return offerName;
    }

    public String getStatus() {
        return status;
    }

    public Date getDate() {
        return date;
    }

    public long getOfferId() {
        return offerId;
    }

    /**
     * The click's token, which identifies it to the server.
     */
    public String getClickId() {
        return secToken;
    }

    public double getAmount() {
        return amount;
    }

    @Override
    public String toString() {
        return offerName;
    }
}
