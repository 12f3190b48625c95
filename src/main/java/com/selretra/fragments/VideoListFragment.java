/*
 * Shows a list of either rewarded-video providers or offer-wall providers. The list is chosen by
 * comparing the "extra_list_type" argument with OfferCatalog.OfferType ordinals, and an
 * empty-state text appears when nothing is built. The inner adapter binds each OfferItem's image,
 * title and button text. The button calls AdManager according to the item's type and which
 * provider name its title contains. For several video items, a false result from the first
 * AdManager call makes it try a second method.
 */
package com.selretra.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.minting.bitcoinearning.mining.R;
import com.selretra.ads.AdManager;
import com.selretra.ads.OfferCatalog;
import com.selretra.model.OfferItem;

import java.util.ArrayList;

/**
 * Class, which shows the available videos or offers list
 * We use a recycler view for that.
 */

public class VideoListFragment extends Fragment {


    RecyclerView recyclerView;
    /**
     * The host activity captured in onCreateView; the adapter uses it for inflating rows and for
     * Glide.
     */
    Context context;

    ArrayList<OfferItem> items;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_videos, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.video_list);
        context = getActivity();

        // Starts empty, so missing arguments or an unmatched type fall through to the empty-state
        // branch.
        items = new ArrayList<>();
        if(getArguments() != null) {
            // Bundle.getInt returns 0 when the key is absent, so arguments without this key select
            // whichever OfferType has ordinal 0.
            int type = getArguments().getInt("extra_list_type");
            if( type == OfferCatalog.OfferType.VIDEO.ordinal() )
            {
                items = OfferCatalog.buildVideoOffers();
            } else if( type == OfferCatalog.OfferType.OFFER.ordinal() ){
                items = OfferCatalog.buildOfferList();
            }
        }

        // The null check also covers a catalog builder that returns null.
        if (items != null
                && items.size() > 0) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(new VideoListAdapter(items));
        } else {
            // The recycler view gets no adapter in this case; only the empty-state text becomes
            // visible.
            view.findViewById(R.id.emptyText).setVisibility(View.VISIBLE);
        }

        return view;
    }


    /**
     * Holds the row's three child views so each bind reuses them instead of looking them up again.
     */
    class VideoItemViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView nameText;
        Button button;

        public VideoItemViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.icon_img);
            nameText = (TextView) itemView.findViewById(R.id.nameText);
            button = (Button) itemView.findViewById(R.id.btn);
        }

    }


    class VideoListAdapter extends RecyclerView.Adapter<VideoItemViewHolder> {

        ArrayList<OfferItem> items;

        public VideoListAdapter(ArrayList<OfferItem> itemsList) {
            items = itemsList;
        }

        @Override
        public VideoItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passes the parent for layout parameters but does not attach the row, because
            // RecyclerView attaches rows itself.
            View itemView = LayoutInflater.from(context).inflate(R.layout.generic_item_view, parent, false);

            return new VideoItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final VideoItemViewHolder holder, int position) {

            final OfferItem item = items.get(position);
            // thumbnail(0.3f) first shows a preview at 30% of full size while the full image
            // loads.
            Glide.with(context).load(item.getImageRes()).thumbnail(0.3f).into(holder.icon);

            holder.nameText.setText(item.getTitle());
            holder.button.setText(item.getButtonText());
            // A new listener is set on each bind and captures this position's item; when a row is
            // recycled, the next bind replaces it.
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The first title match wins, so a title with both "StartApp" and "Admob"
                    // shows the StartApp video. A title with none of these names does nothing on
                    // click.
                    if(item.getType() == OfferCatalog.OfferType.VIDEO.ordinal()) {

                        if (item.getTitle().contains("StartApp")) {
                            // Show StartApp video
                            AdManager.getInstance().showStartAppRewarded(getActivity());
                        } else if (item.getTitle().contains("Admob")) {
                            // Show Admob video
                            AdManager.getInstance().showRewardedVideo(getActivity());
                        } else if (item.getTitle().contains("Veldavex")) {
                            // Show VeldaVex Ad
                            if (!AdManager.getInstance().showRewardedVideo(getActivity())) {
                                AdManager.getInstance().loadVeldaVexVideo(getActivity());
                            }
                        } else if( item.getTitle().contains("IronSource") ){
                            // The IronSource item tries the StartApp rewarded video first, and
                            // calls IronSource only when that returns false.
                            if (!AdManager.getInstance().showStartAppRewarded(getActivity())) {
                                AdManager.getInstance().showIronSourceVideo(getActivity());
                            }
                        }else if( item.getTitle().contains("Persona.ly")){
                            // The Persona.ly item tries showRewardedVideo first, and falls back to
                            // the Persona video when that returns false.
                            if (!AdManager.getInstance().showRewardedVideo(getActivity())) {
                                AdManager.getInstance().showPersonaVideo(getActivity());
                            }
                        }
                    } else if( item.getType() == OfferCatalog.OfferType.OFFER.ordinal()){
                        if(item.getTitle().contains("Veldavex"))
                        {
                            AdManager.getInstance().loadVeldaVexOfferWall(getActivity());
                        } else if( item.getTitle().contains("IronSource")) {
                            AdManager.getInstance().showIronSourceOfferWall(getActivity());
                        } else if( item.getTitle().contains("Persona.ly")){
                            AdManager.getInstance().showPersonaOfferWall(getActivity());
                        }
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            // items is never null here, because the adapter is created only for a non-empty list.
            return items.size();
        }

    }


}
