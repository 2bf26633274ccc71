/*
 * Keeps the single label of a main-category cell, looked up under main_category_item_label once
 * when the holder is built.
 */
package com.orange.labs.shoppingassistant.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.orange.labs.shoppingassistant.R;

public class MainCategoryItemViewHolder extends  RecyclerView.ViewHolder {

    public TextView textViewCategroy;

    public MainCategoryItemViewHolder(View v) {
        super(v);
        textViewCategroy = v.findViewById(R.id.main_category_item_label);

    }
}
