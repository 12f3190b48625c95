package com.veldavex.sdk.videolab;

import java.util.ArrayList;

public class OfferQueue {
    private ArrayList<Offer> offers;
    private Offer currentOffer;

    public OfferQueue(Offer[] otoroOffers) {
        offers = new ArrayList<>();
        for (int i = 0; i < otoroOffers.length; i++) {
            offers.add(otoroOffers[i]);
        }
    }

    public OfferQueue(String json) {
        offers = new ArrayList<>();
        parseOffers(json);
    }

    public Offer nextOffer() {
        Offer offer;
        if (offers.isEmpty()) {
            offer = new Offer();
        } else {
            currentOffer = offers.get(0);
            offers.remove(0);
            offer = currentOffer;
        }
        return offer;
    }

    public int size() {
        return offers.size();
    }

    public void clear() {
        offers.clear();
    }

    // Parses a flat JSON array of objects by splitting on braces and field separators;
    // each object's values are passed to Offer in field order.
    private void parseOffers(String offersJson) {
        if (offersJson != null) {
            offersJson = offersJson.replace("\\", "").trim();
            String[] jresponse = offersJson.substring(1, offersJson.length() - 1).split("\\{");
            for (int i = 1; i < jresponse.length - 1; ++i) {
                jresponse[i] = jresponse[i].substring(0, jresponse[i].length() - 2);
            }
            if (jresponse.length > 1)
                jresponse[jresponse.length - 1] = jresponse[jresponse.length - 1].substring(0, jresponse[jresponse.length - 1].length() - 1);
            for (int i = 1; i < jresponse.length; i++) {
                String[] jarray = jresponse[i].split(",\"");
                for (int j = 0; j < jarray.length; j++) {
                    jarray[j] = jarray[j].split("\"\\:")[1];
                }
                for (int j = 0; j < jarray.length; j++) {
                    jarray[j] = jarray[j].replace("\"", "");
                }
                offers.add(new Offer(jarray));
            }
        }
    }
}
