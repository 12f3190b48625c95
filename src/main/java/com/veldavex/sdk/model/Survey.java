package com.veldavex.sdk.model;

public class Survey {
    private String description;
    private String id;
    private String name;
    /**
     * Kept as a string, so the value is never parsed or rounded.
     */
    private String amount;
    private String imageUrl;

    public Survey(String description, String id, String name, String amount, String imageUrl) {
        this.description = description;
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The payout as the server writes it, shown as text.
     */
    public String getAmount() {
        return amount;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * This returns the name, as Offer does.
     */
    @Override
    public String toString() {
        return name;
    }
}
