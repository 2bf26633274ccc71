/*
 * Caches the title, stock, price and icon views of one direct-buy item, each found once in the
 * constructor and exposed by a getter and setter pair. Binding code reads these references to fill
 * each reused row instead of searching the layout again.
 */
package com.orange.labs.shoppingassistant.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.labs.shoppingassistant.R;

public class DirectBuyItemViewHolder extends RecyclerView.ViewHolder {


    /**
     * These four fields are package-private, so other classes in this package can read or replace
     * them directly and bypass the accessors.
     */
    TextView directSellItemTitle;
    TextView directSellItemAvailabilty;
    TextView directSellItemPrice;
    ImageView directSellItemIcon;


    /**
     * Each assignment throws ClassCastException here if its id names a view of another type. A missing
     * id gives null instead.
     */
    public DirectBuyItemViewHolder(View v) {
        super(v);
        directSellItemTitle = v.findViewById(R.id.tv_item_title);
        directSellItemAvailabilty = v.findViewById(R.id.tv_avilable_in_stock);
        directSellItemPrice = v.findViewById(R.id.item_price);
        directSellItemIcon = v.findViewById(R.id.iv_item_sell);

    }

    public TextView getDirectSellItemTitle() {
        return directSellItemTitle;
    }

    /**
     * Replacing a reference only changes what later getters return; the view already in the layout
     * keeps its content.
     */
    public void setDirectSellItemTitle(TextView directSellItemTitle) {
        this.directSellItemTitle = directSellItemTitle;
    }

    public TextView getDirectSellItemAvailabilty() {
        return directSellItemAvailabilty;
    }

    public void setDirectSellItemAvailabilty(TextView directSellItemAvailabilty) {
        this.directSellItemAvailabilty = directSellItemAvailabilty;
    }

    public TextView getDirectSellItemPrice() {
        return directSellItemPrice;
    }

    public void setDirectSellItemPrice(TextView directSellItemPrice) {
        this.directSellItemPrice = directSellItemPrice;
    }

    public ImageView getDirectSellItemIcon() {
        return directSellItemIcon;
    }

    public void setDirectSellItemIcon(ImageView directSellItemIcon) {
        this.directSellItemIcon = directSellItemIcon;
    }
}
