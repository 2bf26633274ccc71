/*
 * Holds a nested RecyclerView looked up under main_grid_recycler_view, the same id
 * MainCategoryViewHolder uses. The holder configures nothing on it and leaves that to code that
 * reads the getter.
 */
package com.orange.labs.shoppingassistant.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.orange.labs.shoppingassistant.R;

public class NearbyOffersViewHolder extends  RecyclerView.ViewHolder {

    private RecyclerView mRecyclerView;


    public NearbyOffersViewHolder(View v) {
        super(v);
        mRecyclerView = v.findViewById(R.id.main_grid_recycler_view);
    }

    public RecyclerView getmRecyclerView() {
        return mRecyclerView;
    }

    public void setmRecyclerView(RecyclerView mRecyclerView) {
        this.mRecyclerView = mRecyclerView;
    }
}
