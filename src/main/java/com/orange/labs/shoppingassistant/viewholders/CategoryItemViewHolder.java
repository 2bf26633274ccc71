/*
 * Keeps the label and icon of one category cell as public fields, looked up by id in the
 * constructor so binding code can fill them without searching the layout again.
 */
package com.orange.labs.shoppingassistant.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.labs.shoppingassistant.R;

public class CategoryItemViewHolder extends  RecyclerView.ViewHolder {

    public TextView textViewCategroy;
    public ImageView imageViewCategory;
    public CategoryItemViewHolder(View v) {
        super(v);
        textViewCategroy = v.findViewById(R.id.category_item_label);
        imageViewCategory = v.findViewById(R.id.iv_categroy_icon);

    }
}
