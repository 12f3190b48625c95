/*
 * Pairs each offer kind with a fixed integer value, which getValue reads back.
 */
package com.veldavex.sdk.model.enums;

public enum  OfferType {

    OFFER_WALL(1),
    REWARDED_VIDEO(2),
    NON_INCENT_WALL(3),
    SURVEYS(4);

    private final int value;
    private OfferType(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
}
