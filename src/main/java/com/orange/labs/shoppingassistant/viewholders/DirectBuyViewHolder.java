/*
 * Holds the RecyclerView found under direct_buy_recycler_view inside one row. The holder
 * configures nothing on it, so binding code reaches that nested list through the getter; the
 * setter only replaces the held reference.
 */
package com.orange.labs.shoppingassistant.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.orange.labs.shoppingassistant.R;

public class DirectBuyViewHolder extends RecyclerView.ViewHolder {

    private RecyclerView mRecyclerViewDirectBuy;


    public DirectBuyViewHolder(View v) {
        super(v);
        mRecyclerViewDirectBuy = v.findViewById(R.id.direct_buy_recycler_view);
    }

    public RecyclerView getmRecyclerViewDirectBuy() {
        return mRecyclerViewDirectBuy;
    }

    public void setmRecyclerViewDirectBuy(RecyclerView mRecyclerViewDirectBuy) {
        this.mRecyclerViewDirectBuy = mRecyclerViewDirectBuy;
    }
}
