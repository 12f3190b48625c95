/*
 * Plain data holder for one offer row: an icon resource, a title, button text and an int type that
 * holds an OfferCatalog.OfferType ordinal.
 */
package com.selretra.model;

public class OfferItem {

    int imageRes;
    String title;
    String buttonText;
    /**
     * 0 for VIDEO and 1 for OFFER, as OfferCatalog sets it.
     */
    int type;

    public int getImageRes() {
        return imageRes;
    }

    public void setImageRes(int imgDrawable) {
        this.imageRes = imgDrawable;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String text) {
        this.title = text;
    }


    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String btnText) {
        this.buttonText = btnText;
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
