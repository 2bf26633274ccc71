/*
 * Holds a nested RecyclerView looked up under main_grid_recycler_view and configures nothing on
 * it. NearbyOffersViewHolder searches the same id, so a layout serving either holder must carry a
 * RecyclerView under that name.
 */
package com.orange.labs.shoppingassistant.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.orange.labs.shoppingassistant.R;

public class MainCategoryViewHolder extends RecyclerView.ViewHolder {

    private RecyclerView mRecyclerViewCategory;


    public MainCategoryViewHolder(View v) {
        super(v);
        mRecyclerViewCategory = v.findViewById(R.id.main_grid_recycler_view);
    }

    public RecyclerView getmRecyclerViewCategory() {
        return mRecyclerViewCategory;
    }

    public void setmRecyclerViewCategory(RecyclerView mRecyclerViewCategory) {
        this.mRecyclerViewCategory = mRecyclerViewCategory;
    }
}
