/*
 * Reads the click history response. getCurrencyName pulls response.currency_name, and
 * parseTransactions walks response.results, building one Click per entry through parseTransaction.
 * Only a malformed top-level string throws; a missing response section or a bad entry is logged
 * and just yields fewer or no results.
 */
package com.veldavex.sdk.network.parser;

import android.text.TextUtils;

import com.veldavex.sdk.model.Click;
import com.veldavex.sdk.util.DateParser;
import com.veldavex.sdk.util.Logger;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionParser {

    public String getCurrencyName(final String resultsJson) throws JSONException {
	    JsonParser jsonParser = new JsonParser();
	    JSONObject jsonObj = new JSONObject(resultsJson);
	    JSONObject objResponse = jsonParser.getSection(jsonObj, "response");
        return objResponse.optString("currency_name");
    }

    /**
     * Only a malformed string throws JSONException here; everything later is handled inside.
     */
    public ArrayList<Click> parseTransactions(final String resultsJson) throws JSONException {
        JSONObject jsonObj = new JSONObject(resultsJson);
        return parseTransactions(jsonObj);
    }

    /**
     * Any exception during the walk, such as a null response section, is logged and returns
     * whatever was collected, in that case an empty list.
     */
    private ArrayList<Click> parseTransactions(JSONObject jsonObj) {
        ArrayList<Click> results = new ArrayList<Click>();

		try {
			JsonParser jsonParser = new JsonParser();
            JSONObject objResponse = jsonParser.getSection(jsonObj, "response");
            JSONArray resultsJsonArray = objResponse.optJSONArray("results");

            // if has results
            if (resultsJsonArray != null) {
                JSONObject jsonObject;

                for (int i = 0; i < resultsJsonArray.length(); i++) {

                    jsonObject = resultsJsonArray.optJSONObject(i);
                    Click result = parseTransaction(jsonObject);
                    if (result != null)
                        results.add(result);
                }
            }

        } catch (Exception e) {
            Logger.error(e);
        }

        return results;
    }

    /**
     * Only offer_name is required; an entry without it returns null and is skipped. Absent fields
     * take defaults: default_payout -1, offer_id 0, amount NaN, and empty strings for the rest. An
     * exception from any read or from DateParser.parse is logged and also drops the entry.
     */
    private Click parseTransaction(JSONObject resultJson) {
        Click result = null;

        try {
            String offerName = resultJson.optString("offer_name");
            String clickStatus = resultJson.optString("click_status");
            double defaultPayout = resultJson.optDouble("default_payout", -1);
            String timestamp = resultJson.optString("timestamp");
            long offerId = resultJson.optLong("offer_id");
            String secToken = resultJson.optString("sec_token");
            double amount = resultJson.optDouble("amount");

            if (!TextUtils.isEmpty(offerName)) {
                Date date = DateParser.parse(timestamp);
                result = new Click(timestamp, offerName, defaultPayout, clickStatus, date, offerId, secToken, amount);
            }

        } catch (Exception e) {
            Logger.error(e);
        }

        return result;
    }
}
