/*
 * Binds past offer clicks to rows showing offer name, status, timestamp and reward amount, plus a
 * button for reporting a missing reward. Each row looks up its views once and keeps them in a
 * holder stored in the view tag. The currency name from setCurrencyName is used in the amount text
 * and the button label, so rows bound before it is set show the empty default. The button is
 * hidden for survey lists. Otherwise it shows only when isWithinMissingWindow accepts the click,
 * and a tap opens MissingActivity for that click.
 */
package com.veldavex.sdk.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldavex.sdk.R;
import com.veldavex.sdk.model.Click;
import com.veldavex.sdk.model.enums.OfferType;
import com.veldavex.sdk.ui.activity.MissingActivity;
import com.veldavex.sdk.util.DateParser;
import com.veldavex.sdk.util.SdkUtils;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ClickHistoryAdapter extends FilterableListAdapter<Click> {

    //region Fields

    private OfferType toolType;
    /**
     * At most two decimals with trailing zeros dropped: 12.5 gives "12.5", 3.0 gives "3" and 2.456
     * gives "2.46".
     */
    private DecimalFormat amountFormat;
    private String currencyName;

    //endregion

    //region Constructors

    public ClickHistoryAdapter(Context context, OfferType toolType) {
        super(context);

        // Starts empty so the amount text and button label are built without a currency until
        // setCurrencyName is called.
        this.currencyName = "";
        this.amountFormat = new DecimalFormat("#.##");
        this.toolType = toolType;
    }

    //endregion

    //region Public Methods

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    //endregion

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        final ClickViewHolder holder;
        int color;

        // Declared final because the missing button's listener below captures it.
        final Click result = getItem(position);

        if (convertView != null) {
            view = convertView;
            // A recycled row already carries the holder set when it was first inflated, so the
            // view lookups are skipped.
            holder = (ClickViewHolder) convertView.getTag();
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.ot_item_click, parent, false);

            holder = new ClickViewHolder();
            holder.rootView = findView(view, R.id.root);
            holder.timestampView = findView(view, R.id.timestamp);
            holder.offerNameView = findView(view, R.id.offer_name);
            holder.amountView = findView(view, R.id.amount);
            holder.statusView = findView(view, R.id.click_status);
            holder.missingButton = findView(view, R.id.missing_btn);

            // Stored so later calls that pass this row as convertView can reuse the looked-up
            // views.
            view.setTag(holder);
        }

        // change background color
        if (position % 2 == 0) {
            // Even positions get the first color and odd positions the second, so rows 0 and 2
            // match and row 1 differs. The color is set on every bind because a recycled row may
            // have held the other parity.
            color = SdkUtils.getColorCompat(context, R.color.ot_list_item_first);
        } else {
            color = SdkUtils.getColorCompat(context, R.color.ot_list_item_second);
        }

        // store into view
        holder.rootView.setBackgroundColor(color);


        // display data
        String offerName = result.getOfferName();
        // A null or empty value becomes an empty string; any other value is rendered as HTML
        // markup.
        holder.offerNameView.setText(TextUtils.isEmpty(offerName) ? "" : Html.fromHtml(offerName));

        String status = result.getStatus();
        holder.statusView.setText(TextUtils.isEmpty(status) ? "" : Html.fromHtml(status));

        final Date date = result.getDate();

        String missingCurrencyText = context.getString(R.string.ot_missing_currency, currencyName);
        holder.missingButton.setText(Html.fromHtml(missingCurrencyText));

        // handle missing button visibility
        if (toolType == OfferType.SURVEYS) {
            // INVISIBLE keeps the button's space, so survey rows keep the same layout as other
            // rows.
            holder.missingButton.setVisibility(View.INVISIBLE);
        } else {
            // show button only for clicks still waiting for a reward
            holder.missingButton.setVisibility(isWithinMissingWindow(status, date)
                    ? View.VISIBLE
                    : View.INVISIBLE);
        }


        String dateLine = DateParser.formatDate(date);
        holder.timestampView.setText(TextUtils.isEmpty(dateLine) ? "" : dateLine);

        // add amount with currency type
        String amountText = this.amountFormat.format(result.getAmount()) + " " + currencyName;
        holder.amountView.setText(amountText);


        // A fresh listener is set on each bind, so a recycled row's button reports the click it
        // shows now, not the one it was first built for.
        holder.missingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MissingActivity.start(context, currencyName, result.getOfferId(), result.getOfferName(), result.getClickId());
            }
        });

        return view;
    }

    //region Utils

    /**
     * Check whether a clicked offer is between 30 minutes and 14 days old.
     *
     * @param status    Click status.
     * @param timestamp Click timestamp.
     * @return true if the click status is "clicked" and the click is at least 30 minutes and at most 14 days old, or false otherwise
     */
    private boolean isWithinMissingWindow(String status, Date timestamp) {
        // Stays false when the status is not "clicked", when the age is outside the range, or when
        // a NullPointerException is thrown, for example by a null status.
        boolean result = false;

        try {
            if (status.equals("clicked")) {
                long MIN_DIFF_IN_MINUTES = 30;
                // 20160 minutes is 14 days (14 × 24 × 60). Both bounds are inclusive, so an age of
                // 30 qualifies and an age of 29 does not.
                long MAX_DIFF_IN_MINUTES = 20160;
                Date today = new Date();
                // Difference from the click time to now in minutes; for example, a value of 120
                // (two hours) passes both bounds.
                long diff = DateParser.getDateDiff(timestamp, today, TimeUnit.MINUTES);

                if (diff >= MIN_DIFF_IN_MINUTES && diff <= MAX_DIFF_IN_MINUTES) {
                    result = true;
                }
            }
        } catch (NullPointerException ignored) {
        }

        return result;
    }

    //endregion

    //region Nested Classes

    private static class ClickViewHolder {
        private ViewGroup rootView;
        private TextView timestampView;
        private TextView offerNameView;
        private TextView amountView;
        private TextView statusView;
        private TextView missingButton;
    }

    //endregion

}
