/*
 * Collects every callback that the list adapters raise toward their host, from map, offer,
 * category, purchase and vote taps to a whole nearby offer being chosen.
 */
package com.orange.labs.shoppingassistant.adapters;

import com.orange.labs.shoppingassistant.model.DirectBuyNearestResponse;
import com.orange.labs.shoppingassistant.model.NearbyOffersResponseBody;

public interface OnChildListClickListener {

    /**
     * PlacesAdapter calls this with the place location's latitude and longitude and the place
     * name.
     */
    void onViewOnMapClicked(Double decimalLat, Double decimalLng, String place);

    void onOfferClickListner(String shopName, String selectedCategory);

    void onMainCategorySelected(String mainCategory);

    void onCategorySelected(String category);

    void onBuyItemClickListener(DirectBuyNearestResponse directBuyNearestResponse);

    /**
     * From NearbyOffersAdapter, position is that adapter's outer position, not the index of the
     * voted offer.
     */
    void onLikeClickListener(String offerId,int position);

    void onDislikeClickListener(String offerId,int position);

    void onNearbyOfferClickListener(NearbyOffersResponseBody nearbyOffersResponseBody);
}
