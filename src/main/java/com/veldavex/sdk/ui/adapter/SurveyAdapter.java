/*
 * Binds surveys to rows showing name, description, reward amount, currency name and a rounded
 * image that fades in once loaded, using the same ot_item_offer layout as the currency offer list.
 * Rows keep their looked-up views in a holder stored in the view tag. Taps go to the
 * OnSurveyClickListener given at construction. Images load through the shared ImageLoader with
 * options built once in the constructor, and the currency text comes from setCurrencyName.
 */
package com.veldavex.sdk.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldavex.sdk.R;
import com.veldavex.sdk.model.Survey;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.veldavex.sdk.image.fade.FadeInBitmapDisplayer;

import java.text.DecimalFormat;

public class SurveyAdapter extends FilterableListAdapter<Survey> implements Filterable {

    private String currencyName;
    private DecimalFormat decimalFormat;
    private DisplayImageOptions imageOptions;
    /**
     * Receives the survey of a tapped row through the listener set on each bind.
     */
    private OnSurveyClickListener clickListener;

    //region Constructors

    public SurveyAdapter(Context context, OnSurveyClickListener clickListener) {
        super(context);

        this.clickListener = clickListener;
        this.currencyName = "";
        this.decimalFormat = new DecimalFormat("#.##");
        // Fade length in milliseconds for the displayer below. The options cache in memory and on
        // disk, honour EXIF orientation and clear the view before loading so a recycled row does
        // not show the previous image. They also decode to RGB_565 and skip scaling. The radius is
        // a dimension cast to int, so 8.7 px becomes 8.
        int IMG_FADE_IN_DURATION = 200;
        // init image options
        this.imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.NONE)
                .displayer(new FadeInBitmapDisplayer(IMG_FADE_IN_DURATION,
                        (int) context.getResources().getDimension(R.dimen.ot_img_rounded_in_pixels)))
                .build();
    }

    //endregion

    //region Public Methods
    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }
    //endregion

    @Override
    public void notifyDataSetChanged() {
        // Delegates to FilterableListAdapter, which also sets its notifyOnChange flag back to
        // true.
        super.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, not anything taken from the survey.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        final SurveyViewHolder holder;

        final Survey survey = getItem(position);

        if (convertView != null) {
            view = convertView;
            // A recycled row already carries its holder from the first inflation, so the lookups
            // are skipped.
            holder = (SurveyViewHolder) convertView.getTag();
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.ot_item_offer, parent, false);

            holder = new SurveyViewHolder();
            holder.nameView = findView(view, R.id.name);
            holder.descriptionView = findView(view, R.id.description);
            holder.amountView = findView(view, R.id.amount);
            holder.currencyView = findView(view, R.id.currency_name);
            // Wrapped for the image loader, which loads into the wrapped ImageView.
            holder.imageView = new ImageViewAware((ImageView) view.findViewById(R.id.image), false);

            view.setTag(holder);
        }

        // name
        String name = survey.getName();
        holder.nameView.setText(TextUtils.isEmpty(name) ? "" : Html.fromHtml(name));

        // description
        String description = survey.getDescription();
        // Uses the survey's description where the offer lists use call-to-action text; a null or
        // empty value shows as empty, anything else is rendered as HTML.
        holder.descriptionView.setText(TextUtils.isEmpty(description) ? "" : Html.fromHtml(description));

        // reward amount
        holder.amountView.setText(survey.getAmount());

        // reward currency name
        holder.currencyView.setText(TextUtils.isEmpty(currencyName) ? "" : currencyName);

        // handle item click
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the survey captured during this bind, so a recycled row reports the survey
                // it currently shows.
                clickListener.onSurveyClick(survey);
            }
        });

        // load img
        String imageUrl = null;

        try {
            // Trims the URL and encodes spaces, so " a b.png " becomes "a%20b.png". A null URL
            // throws here and leaves imageUrl null.
            imageUrl = survey.getImageUrl().trim().replaceAll(" ", "%20");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Runs on every bind, even after a failed URL read, so the view always gets this row's
        // request.
        ImageLoader.getInstance().displayImage(imageUrl, holder.imageView, imageOptions);

        return view;
    }

    //region Nested Classes

    public interface OnSurveyClickListener {
        void onSurveyClick(Survey survey);
    }

    private static class SurveyViewHolder {
        private TextView nameView;
        private TextView descriptionView;
        private TextView amountView;
        private TextView currencyView;
        private ImageViewAware imageView;
    }

    //endregion

}
