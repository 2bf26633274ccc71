/*
 * Wraps a row whose content is the RecyclerView under gride_recycler_view. The holder sets no
 * adapter or layout manager on it, so binding code configures that inner list through the getter.
 */
package com.orange.labs.shoppingassistant.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.orange.labs.shoppingassistant.R;

public class CategoryViewHolder extends RecyclerView.ViewHolder {

    private RecyclerView mRecyclerViewCategory;


    public CategoryViewHolder(View v) {
        super(v);
        mRecyclerViewCategory = v.findViewById(R.id.gride_recycler_view);
    }

    public RecyclerView getmRecyclerViewCategory() {
        return mRecyclerViewCategory;
    }

    public void setmRecyclerViewCategory(RecyclerView mRecyclerViewCategory) {
        this.mRecyclerViewCategory = mRecyclerViewCategory;
    }
}
