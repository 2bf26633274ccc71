/*
 * Wraps a row whose content is the RecyclerView under places_list, looked up once. The holder sets
 * no adapter or layout manager, so binding code configures that list through the getter.
 */
package com.orange.labs.shoppingassistant.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.orange.labs.shoppingassistant.R;

public class ShopPlacesLabelViewHolder extends RecyclerView.ViewHolder {

    private RecyclerView mRecyclerViewPlaces;

    public ShopPlacesLabelViewHolder(View v) {
        super(v);
        mRecyclerViewPlaces = v.findViewById(R.id.places_list);

    }

    public RecyclerView getmRecyclerViewPlaces() {
        return mRecyclerViewPlaces;
    }

    public void setmRecyclerViewPlaces(RecyclerView mRecyclerViewPlaces) {
        this.mRecyclerViewPlaces = mRecyclerViewPlaces;
    }
}
