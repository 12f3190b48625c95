package com.veldavex.sdk.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;

import com.veldavex.sdk.OfferWallSettings;
import com.veldavex.sdk.R;
import com.veldavex.sdk.e.OfferWallListener;
import com.veldavex.sdk.exception.ApiException;
import com.veldavex.sdk.model.Offer;
import com.veldavex.sdk.model.enums.OfferType;
import com.veldavex.sdk.network.request.CreditsRequest;
import com.veldavex.sdk.network.request.OffersRequest;
import com.veldavex.sdk.network.request.StringRequest;
import com.veldavex.sdk.ui.adapter.CurrencyOfferAdapter;
import com.veldavex.sdk.util.DialogUtils;
import com.veldavex.sdk.util.SdkUtils;

import java.util.ArrayList;

/**
 * The offer wall: the currency offers in a list. A click opens the offer in the browser; each time
 * the user comes back, the credits earned meanwhile go to the offer wall's listener. An error is
 * shown to the user in a dialog (one at a time) and goes to the listener too.
 */
public class OfferWallActivity extends Activity implements OffersRequest.OffersListener,
        CurrencyOfferAdapter.OnCurrencyOfferClickListener, CreditsRequest.CreditsListener {
    private CurrencyOfferAdapter adapter;
    private AlertDialog errorDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ot_activity_offer_wall);
        SdkUtils.initImageLoader(this);
        adapter = new CurrencyOfferAdapter(this, this);
        ((ListView) findViewById(R.id.ot_offers_list)).setAdapter(adapter);
        try {
            // An ApiException thrown before the request starts goes through the same path as a
            // failure reported later.
            new OffersRequest().requestOffers(this);
        } catch (ApiException e) {
            onError(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // This also runs right after onCreate, so credits are requested on the first show and
            // on every return from the browser.
            new CreditsRequest().requestCredits(this, OfferType.OFFER_WALL);
        } catch (ApiException e) {
            onError(e);
        }
    }

    @Override
    public void onOffersReceived(String currencyName, int offersCount, ArrayList<Offer> offers) {
        adapter.setCurrencyName(currencyName);
        adapter.replaceAll(offers);
    }

    @Override
    public void onOfferClick(Offer offer) {
        // The click is reported before the browser opens, and its outcome is not awaited.
        new StringRequest().send(String.valueOf(offer.getId()), OfferType.OFFER_WALL);
        String url = SdkUtils.injectUserId(offer.getOfferUrl(), OfferWallSettings.getInstance().getUserId());
        SdkUtils.openInBrowser(this, url == null ? null : Uri.parse(url));
    }

    @Override
    public void onCreditsReceived(double credits, double totalCredits) {
        // Looked up on every call, so a listener set after the wall opened is still used.
        OfferWallListener listener = com.veldavex.sdk.sdk.SdkManager.getInstance().getOfferWallListener();
        // Zero or negative credits are not reported, so a total that has not changed never reaches
        // the listener.
        if (credits > 0 && listener != null) listener.onCreditsReceived(credits, totalCredits);
    }

    @Override
    public void onError(ApiException e) {
        OfferWallListener listener = com.veldavex.sdk.sdk.SdkManager.getInstance().getOfferWallListener();
        if (listener != null) listener.onError(e.getMessage());
        // A new dialog is made only when none is showing, so errors that arrive together show just
        // the first, while each one still reaches the listener.
        if (errorDialog == null || !errorDialog.isShowing()) {
            errorDialog = DialogUtils.createAlertDialog(this, "Error!", e.getMessage());
            DialogUtils.showDialog(errorDialog);
        }
    }
}
