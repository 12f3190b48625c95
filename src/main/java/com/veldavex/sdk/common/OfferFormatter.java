package com.veldavex.sdk.common;

import com.veldavex.sdk.model.Offer;

public class OfferFormatter {

    /**
     * One line for the debug log, e.g. "101 Play (120.0)".
     */
    public static String format(Offer offer) {
        return offer.getId() + " " + offer.getName() + " (" + offer.getAmount() + ")";
    }
}
