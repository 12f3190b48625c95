/*
 * Turns offer-related JSON responses into model objects. Every reader except checkStatus expects a
 * top-level "response" object. The small getters each pull one field from it, while parseOffers
 * walks its "offers" array and builds each Offer through parseOffer, which uses its own helpers
 * for countries and category. A malformed single offer is logged and dropped rather than failing
 * the list, whereas a missing "response" section makes parseOffers throw.
 */
package com.veldavex.sdk.network.parser;

import android.text.TextUtils;

import com.veldavex.sdk.common.OfferFormatter;
import com.veldavex.sdk.exception.ApiException;
import com.veldavex.sdk.exception.ErrorLevel;
import com.veldavex.sdk.model.Offer;
import com.veldavex.sdk.model.OfferCategory;
import com.veldavex.sdk.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OffersResponseParser {

	/**
	 * Returns "Success" only when status is exactly that string. Any other or absent status raises
	 * ApiException 1008 carrying error_desc, and if error_desc is itself missing, getString throws
	 * JSONException instead.
	 */
	public String checkStatus(String resultsJson) throws JSONException, ApiException {
	    JSONObject jsonObj = new JSONObject(resultsJson);
		if (jsonObj.has("status") && jsonObj.getString("status").equals("Success")) {
		    return jsonObj.getString("status");
		}
		throw new ApiException(1008, jsonObj.getString("error_desc"),
		    ErrorLevel.ERROR);
	}

    public String getCurrencyName(final String resultsJson) throws JSONException {
	    JsonParser jsonParser = new JsonParser();
	    JSONObject jsonObj = new JSONObject(resultsJson);
	    JSONObject objResponse = jsonParser.getSection(jsonObj, "response");

        return objResponse.optString("currency_name");
    }

    /**
     * optInt returns 0 when offers_count is absent or can't be read as a number.
     */
    public int getOffersCount(final String resultsJson) throws JSONException {
	    JsonParser jsonParser = new JsonParser();
	    JSONObject jsonObj = new JSONObject(resultsJson);
	    JSONObject objResponse = jsonParser.getSection(jsonObj, "response");

	    return objResponse.optInt("offers_count");
    }

    /**
     * Reads only the first element of response.results and returns a two-item list, new_amount
     * then total_amount; optDouble gives NaN for either missing field.
     */
    public ArrayList<Double> getCreditAmounts(final String resultsJson) throws JSONException {
	    JsonParser jsonParser = new JsonParser();
	    JSONObject jsonObj = new JSONObject(resultsJson);
	    JSONObject objResponse = jsonParser.getSection(jsonObj, "response");

        ArrayList<Double> creditDataList = new ArrayList<Double>();
        JSONArray resultsJsonArray = objResponse.optJSONArray("results");
	    JSONObject creditJson = resultsJsonArray.optJSONObject(0);
        creditDataList.add(creditJson.optDouble("new_amount"));
        creditDataList.add(creditJson.optDouble("total_amount"));

        return creditDataList;
    }

    public ArrayList<Offer> parseOffers(String offersJson) throws JSONException, ApiException {
            JSONObject offersJsonObj = new JSONObject(offersJson);
        return parseOffers(offersJsonObj);
    }

	public ArrayList<Offer> parseOffers(JSONObject offersJsonObj) throws ApiException, JSONException {
		ArrayList<Offer> offers = new ArrayList<Offer>();

		JsonParser jsonParser = new JsonParser();
        JSONObject objResponse = jsonParser.getSection(offersJsonObj, "response");
        // A null or non-object response section counts as failure: a non-empty error_desc becomes
        // ApiException 1008, otherwise a JSONException is thrown. An absent offers array just
        // yields an empty list.
        if (!(objResponse instanceof JSONObject)) {
            String errorMessage = offersJsonObj.optString("error_desc");
            if (!TextUtils.isEmpty(errorMessage)) {
                throw new ApiException(1008, errorMessage, ErrorLevel.ERROR);
            } else {
                throw new JSONException("Invalid JSON response");
            }
        }
		
		JSONArray objOffers = objResponse.optJSONArray("offers");

        // if has offers
        if (objOffers != null) {
            JSONObject jsonObject;

            for (int i = 0; i < objOffers.length(); i++) {

                // An entry that isn't an object comes back null here. parseOffer then fails inside
                // its own try and returns null, so that entry is skipped like any invalid offer.
                jsonObject = objOffers.optJSONObject(i);
                Offer offer = parseOffer(jsonObject);
                if (offer != null)
                    offers.add(offer);
            }
        }

		return offers;
	}

	/**
	 * Any exception while reading is logged and turns into null, so one bad entry never aborts
	 * parseOffers.
	 */
	private Offer parseOffer(JSONObject jsObj) {
	    Offer result = null;
	    try {
            String device = jsObj.optString("device");
            // -1 marks a missing or unreadable offer_id, which the validity test below rejects.
            long    id = jsObj.optLong("offer_id", -1);
            String  name = jsObj.optString("offer_name");
            String  desc = jsObj.optString("offer_desc");
            String  previewUrl = jsObj.optString("preview_url");
            String  offerUrl = jsObj.optString("offer_url");
            // Missing payout or amount default to -1.
            double  payout = jsObj.optDouble("payout", -1);
            double  amount = jsObj.optDouble("amount", -1);
            String  image_url = jsObj.optString("image_url");
            ArrayList<String> countries = parseCountries(jsObj.optJSONArray("countries"));
            String  platform = jsObj.optString("platform");
            String callToAction = jsObj.optString("call_to_action");
            String videoUrl = jsObj.optString("video_url");
            // These flags are true only for an integer 1; absent keys read as 0 and thus false.
            boolean cpvAutoRedirect = jsObj.optInt("CPV_auto_redirect") == 1 ? true : false;
            boolean rvAutoRedirect = jsObj.optInt("rv_auto_redirect") == 1 ? true : false;
            String bannerUrl = jsObj.optString("banner_url");
            boolean displayFullBanner = jsObj.optInt("rv_display_full_banner") == 1 ? true : false;

            OfferCategory category  = parseCategory(jsObj.optJSONObject("category"));

            // Both id and name must be present: offer_id 0 with name "Quiz" passes, while a
            // missing offer_id (-1) or an empty name leaves result null.
            if (id >= 0 && !TextUtils.isEmpty(name)) {
                result = new Offer(id, name, desc, previewUrl, offerUrl, payout, amount, image_url,
                    countries, platform, category, device, callToAction, videoUrl, cpvAutoRedirect,
                    rvAutoRedirect, bannerUrl, displayFullBanner);

                Logger.debug("Response offer : " + OfferFormatter.format(result));
            }

        } catch (Exception e) {
            Logger.error(e);
        }

	    return result;
    }

    /**
     * Each element is stringified, so a numeric entry 840 becomes "840"; a null array gives an
     * empty list, not null.
     */
    private ArrayList<String> parseCountries(final JSONArray jsArr) {
	    ArrayList<String> result = new ArrayList<String>();

        if (jsArr != null) {
            for (int i = 0; i < jsArr.length(); i++) {
                try {
                    result.add(jsArr.get(i).toString());
                } catch (JSONException e) {
                    Logger.error(e);
                }
            }
        }

        return result;
    }

    /**
     * Expects a one-entry object keyed by numeric id, so {"12":"Games"} gives id 12 and name
     * Games. Only the first key the iterator yields is read. A non-numeric key throws
     * NumberFormatException, which is logged and leaves null, as does an empty object or an empty
     * name.
     */
    private OfferCategory parseCategory(final JSONObject jsObj) {
	    OfferCategory result = null;

        if (jsObj != null) {
            long id = -1;
            String name = null;

            try {
                Iterator<String> keys = jsObj.keys();
                if (keys.hasNext()) {
                    final String key = keys.next();
                    id = Long.parseLong(key);
                    name = jsObj.optString(key);
                }

                if (id >= 0 && !TextUtils.isEmpty(name)) {
                    result = new OfferCategory(id, name);
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }

        return result;
    }
}
