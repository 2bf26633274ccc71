/*
 * Caches the views of one place row: title, details, map label, open-or-closed text, offers text,
 * image and rating bar. Each is found once in the constructor and read through getters, so binding
 * a reused row only writes values into existing views. The setters replace the held references
 * without touching the layout.
 */
package com.orange.labs.shoppingassistant.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.orange.labs.shoppingassistant.R;

public class PlaceViewHolder extends RecyclerView.ViewHolder  {


    /**
     * Package-private like the other view fields, so classes in this package may read or replace
     * it without the accessors.
     */
    TextView placesHasOffers ;

    public TextView getPlacesHasOffers() {
        return placesHasOffers;
    }

    public void setPlacesHasOffers(TextView placesHasOffers) {
        this.placesHasOffers = placesHasOffers;
    }

    public TextView getPlaceOpenOrClosed() {
        return placeOpenOrClosed;
    }

    public void setPlaceOpenOrClosed(TextView placeOpenOrClosed) {
        this.placeOpenOrClosed = placeOpenOrClosed;
    }

    /**
     * Declared after the accessors that use it, which Java allows because methods see every field
     * regardless of order.
     */
    TextView placeOpenOrClosed;

    /**
     * The view under rating_place must be a RatingBar, or the constructor's assignment throws.
     */
    RatingBar mRatingBarPlace ;
    public RatingBar getmRatingBarPlace() {
        return mRatingBarPlace;
    }

    public void setmRatingBarPlace(RatingBar mRatingBarPlace) {
        this.mRatingBarPlace = mRatingBarPlace;
    }

    TextView plcaeTitle ;
    TextView placeDetails;
    TextView placeOnMap ;

    ImageView placeIcon;


    public TextView getPlcaeTitle() {
        return plcaeTitle;
    }

    public void setPlcaeTitle(TextView plcaeTitle) {
        this.plcaeTitle = plcaeTitle;
    }

    public TextView getPlaceDetails() {
        return placeDetails;
    }

    public void setPlaceDetails(TextView placeDetails) {
        this.placeDetails = placeDetails;
    }

    public TextView getPlaceOnMap() {
        return placeOnMap;
    }

    public void setPlaceOnMap(TextView placeOnMap) {
        this.placeOnMap = placeOnMap;
    }

    public ImageView getPlaceIcon() {
        return placeIcon;
    }

    public void setPlaceIcon(ImageView placeIcon) {
        this.placeIcon = placeIcon;
    }

    public PlaceViewHolder(View v) {
        super(v);
        // NearbyOffersItemViewHolder uses the same place_title id, so the two item layouts may
        // share that name.
        plcaeTitle = v.findViewById(R.id.place_title);
        placeDetails = v.findViewById(R.id.place_details);
        placeOnMap = v.findViewById(R.id.place_on_map);
        placeOpenOrClosed = v.findViewById(R.id.open_or_close);
        placeIcon = v.findViewById(R.id.place_image);
        // A layout without rating_place yields null here, and a later call on the getter's result
        // would then throw.
        mRatingBarPlace = v.findViewById(R.id.rating_place);
        placesHasOffers = v.findViewById(R.id.places_has_offers);

    }
}
