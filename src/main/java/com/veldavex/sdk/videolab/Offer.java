package com.veldavex.sdk.videolab;

/**
 * One offer of the feed; its fields come in the feed's order.
 */
public class Offer {
    /**
     * Every field starts as an empty string, so an offer built with the empty constructor has no
     * null fields.
     */
    public String id = "";
    public String title = "";
    public String body = "";
    public String clickUrl = "";
    public String imageUrl = "";
    public String domain = "";
    public String bidPrice = "";
    public String tos = "";
    public String hash = "";

    public Offer() {
    }

    /** The values of one feed object: id, title, body, click_url, image_url, domain, bid_price, tos, h. */
    public Offer(String[] values) {
        // The index order must match the feed order listed above the constructor.
        id = at(values, 0);
        title = at(values, 1);
        body = at(values, 2);
        clickUrl = at(values, 3);
        imageUrl = at(values, 4);
        domain = at(values, 5);
        bidPrice = at(values, 6);
        tos = at(values, 7);
        hash = at(values, 8);
    }

    private static String at(String[] values, int i) {
        // A short array leaves the remaining fields empty instead of throwing; three values fill
        // only id, title and body.
        return i < values.length ? values[i] : "";
    }
}
