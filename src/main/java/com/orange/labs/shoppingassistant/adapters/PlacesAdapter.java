/*
 * Binds nearby places into cards showing name, vicinity, rating, icon, an open/closed label and an
 * offers badge. Taps on the map link or the offers badge go to the OnChildListClickListener: the
 * map tap carries the place's coordinates and name, and the offers tap carries the place name and
 * the category stored in shared preferences.
 */
package com.orange.labs.shoppingassistant.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orange.labs.shoppingassistant.R;
import com.orange.labs.shoppingassistant.app.PrimeApp;
import com.orange.labs.shoppingassistant.db.SharedPreferencesManager;
import com.orange.labs.shoppingassistant.model.NearestPlacesItem;
import com.orange.labs.shoppingassistant.util.ImageUtil;
import com.orange.labs.shoppingassistant.util.TextUtils;
import com.orange.labs.shoppingassistant.viewholders.PlaceViewHolder;

import java.util.List;

public class PlacesAdapter extends RecyclerView.Adapter<PlaceViewHolder> {
    private Context context;
    private List<NearestPlacesItem> nearestPlacesItems;

    /**
     * Receives the map and offer taps from every row.
     */
    OnChildListClickListener onChildListClickListener;


    public PlacesAdapter(Context context, List<NearestPlacesItem> nearestPlacesItems, OnChildListClickListener onChildListClickListener) {
        this.context = context;
        this.nearestPlacesItems = nearestPlacesItems;
        this.onChildListClickListener=onChildListClickListener;

        // Notify observers that the data set changed
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PlaceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.places_card_item, parent, false);
        return new PlaceViewHolder(v);
    }


    @Override
    public void onBindViewHolder(@NonNull PlaceViewHolder holder, final int position) {
        holder.getPlaceDetails().setText(nearestPlacesItems.get(position).getVicinity());
        holder.getPlcaeTitle().setText(nearestPlacesItems.get(position).getName());
        // The rating is narrowed to a float because that is the type the rating bar takes.
        holder.getmRatingBarPlace().setRating((float) nearestPlacesItems.get(position).getRating());
        ImageUtil.loadImage(holder.getPlcaeTitle().getContext(), nearestPlacesItems.get(position).getIcon(), R.drawable.loading_image, R.drawable.sally, holder.getPlaceIcon());

        // The open/closed label is only written when opening hours are present, and emptied
        // otherwise, since a recycled row may still show the previous place's.
        if(nearestPlacesItems.get(position).getOpeningHours() != null) {
            handleOpenOrClosePlace(holder, nearestPlacesItems.get(position).getOpeningHours().isOpen());
        } else {
            holder.getPlaceOpenOrClosed().setText("");
        }

        // Rebound on each bind, so the captured position always matches the place currently shown
        // in this row.
        holder.getPlaceOnMap().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onChildListClickListener.onViewOnMapClicked(nearestPlacesItems.get(position).getLocation().getLat(),nearestPlacesItems.get(position).getLocation().getLng(),nearestPlacesItems.get(position).getName());
            }
        });

        // GONE rather than INVISIBLE, so a place with no offers also gives up the badge's space in
        // the layout.
        if(nearestPlacesItems.get(position).isHasOffers())
        {
            holder.getPlacesHasOffers().setVisibility(View.VISIBLE);
        }
        else {
            holder.getPlacesHasOffers().setVisibility(View.GONE);
        }
        holder.getPlacesHasOffers().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The category is read from shared preferences at the moment of the tap, not when
                // the row was bound.
                onChildListClickListener.onOfferClickListner(nearestPlacesItems.get(position).getName(),SharedPreferencesManager.getCategorySelected(PrimeApp.getInstance()));
            }
        });

    }

    /**
     * Sets both the text and the colour, green for open and red for closed, so a recycled row
     * never keeps the other state's colour.
     */
    private void handleOpenOrClosePlace(PlaceViewHolder holder, boolean open){
        if(open){
            holder.getPlaceOpenOrClosed().setText(TextUtils.getString(R.string.is_open_now));
            holder.getPlaceOpenOrClosed().setTextColor(context.getResources().getColor(R.color.green));
        } else {
            holder.getPlaceOpenOrClosed().setText(TextUtils.getString(R.string.closed));
            holder.getPlaceOpenOrClosed().setTextColor(context.getResources().getColor(R.color.red));
        }
    }

    @Override
    public int getItemCount() {
        // Throws if the list passed to the constructor is null.
        return nearestPlacesItems.size();
    }
}
