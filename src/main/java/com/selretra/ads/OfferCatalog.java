/*
 * Builds the fixed lists of offer rows: one list of video networks and one of offer walls. Each
 * call makes new OfferItem objects. A row carries only a title, an icon, button text and an
 * OfferType ordinal, with no network id.
 */
package com.selretra.ads;

import com.minting.bitcoinearning.mining.R;
import com.selretra.MintApplication;
import com.selretra.model.OfferItem;

import java.util.ArrayList;

public class OfferCatalog {


    /**
     * Stored on OfferItem as an ordinal, so VIDEO is 0 and OFFER is 1; reordering these constants
     * changes the stored values.
     */
    public enum OfferType {
        VIDEO, OFFER
    }

    /**
     * Five video rows in the order StartApp, AdMob, Persona.ly, IronSource and Veldavex. Their
     * label is fixed text and is not derived from the amounts AdManager credits.
     */
    public static ArrayList<OfferItem> buildVideoOffers() {
        ArrayList<OfferItem> offerList = new ArrayList<>();
        OfferItem startapp = new OfferItem();
        // One label shared by all five rows; the currency name is read from the application
        // instance.
        String btnText = "+300.0 " + MintApplication.getInstance().getString(R.string.currency_name);
        startapp.setButtonText(btnText);
        startapp.setImageRes(R.drawable.icon_startapp);
        startapp.setTitle("StartApp Video");
        startapp.setType(OfferCatalog.OfferType.VIDEO.ordinal());
        offerList.add(startapp);

        OfferItem admob = new OfferItem();
        admob.setButtonText(btnText);
        admob.setImageRes(R.drawable.icon_admob);
        admob.setType(OfferType.VIDEO.ordinal());
        admob.setTitle("Admob Video");
        offerList.add(admob);

        OfferItem personaly = new OfferItem();
        personaly.setButtonText(btnText);
        personaly.setType(OfferType.VIDEO.ordinal());
        personaly.setImageRes(R.drawable.icon_personaly);
        personaly.setTitle("Persona.ly Video");
        offerList.add(personaly);


        OfferItem ironSource = new OfferItem();
        ironSource.setButtonText(btnText);
        ironSource.setType(OfferType.VIDEO.ordinal());
        ironSource.setImageRes(R.drawable.icon_ironsource);
        ironSource.setTitle("IronSource Video");
        offerList.add(ironSource);


        OfferItem veldaVex = new OfferItem();
        veldaVex.setButtonText(btnText);
        veldaVex.setType(OfferType.VIDEO.ordinal());
        veldaVex.setImageRes(R.drawable.offer_toro_logo);
        veldaVex.setTitle("Veldavex Video");
        offerList.add(veldaVex);


        return offerList;
    }


    /**
     * Three offer-wall rows in the order IronSource, Persona.ly and Veldavex, all with the same
     * "Check Offer" button text.
     */
    public static ArrayList<OfferItem> buildOfferList() {
        ArrayList<OfferItem> offerList = new ArrayList<>();

        OfferItem ironSource = new OfferItem();
        ironSource.setButtonText("Check Offer");
        ironSource.setImageRes(R.drawable.icon_ironsource);
        ironSource.setType(OfferType.OFFER.ordinal());
        ironSource.setTitle("IronSource Offeres");
        offerList.add(ironSource);

        OfferItem personaly = new OfferItem();
        personaly.setButtonText("Check Offer");
        personaly.setType(OfferType.OFFER.ordinal());
        personaly.setImageRes(R.drawable.icon_personaly);
        personaly.setTitle("Persona.ly Offer");
        offerList.add(personaly);

        OfferItem veldaVex = new OfferItem();
        veldaVex.setButtonText("Check Offer");
        veldaVex.setType(OfferType.OFFER.ordinal());
        veldaVex.setImageRes(R.drawable.offer_toro_logo);
        veldaVex.setTitle("Veldavex Offers");
        offerList.add(veldaVex);


        return offerList;
    }


}
