package com.veldavex.sdk.model;

/**
 * Only the name can be read back. The id is kept but has no getter.
 */
public class OfferCategory {
    private long id;
    private String name;

    public OfferCategory(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
