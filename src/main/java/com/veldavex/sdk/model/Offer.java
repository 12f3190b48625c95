package com.veldavex.sdk.model;

import java.util.ArrayList;

/**
 * An offer-wall offer. Only some fields have getters, and the rest are held as given.
 */
public class Offer {
    private long id;
    private String name;
    private String desc;
    private String previewUrl;
    private String offerUrl;
    private double payout;
    private double amount;
    private String imageUrl;
    /**
     * The list is kept by reference, not copied.
     */
    private ArrayList<String> countries;
    private String platform;
    private OfferCategory category;
    private String device;
    private String callToAction;
    private String videoUrl;
    private boolean cpvAutoRedirect;
    private boolean rvAutoRedirect;
    private String bannerUrl;
    private boolean displayFullBanner;

    /**
     * Every argument is stored without null or range checks, so category, countries and the urls
     * may be null.
     */
    public Offer(long id, String name, String desc, String previewUrl, String offerUrl, double payout,
                 double amount, String imageUrl, ArrayList<String> countries, String platform,
                 OfferCategory category, String device, String callToAction, String videoUrl,
                 boolean cpvAutoRedirect, boolean rvAutoRedirect, String bannerUrl, boolean displayFullBanner) {
        this.id = id;
        this.name = name;
        this.desc = desc;
        this.previewUrl = previewUrl;
        this.offerUrl = offerUrl;
        this.payout = payout;
        this.amount = amount;
        this.imageUrl = imageUrl;
        this.countries = countries;
        this.platform = platform;
        this.category = category;
        this.device = device;
        this.callToAction = callToAction;
        this.videoUrl = videoUrl;
        this.cpvAutoRedirect = cpvAutoRedirect;
        this.rvAutoRedirect = rvAutoRedirect;
        this.bannerUrl = bannerUrl;
        this.displayFullBanner = displayFullBanner;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOfferUrl() {
        return offerUrl;
    }

    public double getAmount() {
        return amount;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * This may be null, so callers must check it before calling getName.
     */
    public OfferCategory getCategory() {
        return category;
    }

    public String getCallToAction() {
        return callToAction;
    }

    /**
     * The name, which the list filter matches.
     */
    @Override
    public String toString() {
        return name;
    }
}
