/*
 * Lists items offered for direct purchase inside a chat row. Each row shows the item name, a stock
 * label, an image loaded from a link and a price. A tap hands the whole DirectBuyNearestResponse
 * to OnChildListClickListener.onBuyItemClickListener. ChatAdapter creates a DirectBuyAdapter for
 * each DIRECT_BUY row it binds.
 */
package com.orange.labs.shoppingassistant.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orange.labs.shoppingassistant.R;
import com.orange.labs.shoppingassistant.model.DirectBuyNearestResponse;
import com.orange.labs.shoppingassistant.util.ImageUtil;
import com.orange.labs.shoppingassistant.util.TextUtils;
import com.orange.labs.shoppingassistant.viewholders.DirectBuyItemViewHolder;

import java.util.List;

/**
 * This adapter is for showing buy now items list
 */
public class DirectBuyAdapter extends RecyclerView.Adapter<DirectBuyItemViewHolder> {

    private Context context;
    List<DirectBuyNearestResponse> buyNearestResponses;
    private OnChildListClickListener onChildListClickListener;

    public DirectBuyAdapter(List<DirectBuyNearestResponse> buyNowResponse, Context context, OnChildListClickListener onChildListClickListener) {
        this.buyNearestResponses = buyNowResponse;
        this.context = context;
        this.onChildListClickListener = onChildListClickListener;
    }

    @NonNull
    @Override
    public DirectBuyItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()) .inflate(R.layout.direct_buy_item, parent, false);
        return new DirectBuyItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DirectBuyItemViewHolder holder, int position) {

        final DirectBuyNearestResponse buyNowResponse = buyNearestResponses.get(position);
        holder.getDirectSellItemTitle().setText(buyNowResponse.getItemName());
        Context itemContext = holder.getDirectSellItemAvailabilty().getContext();
        // Any quantity other than zero, including a negative one, counts as in stock and is shown
        // in green. Exactly zero shows the not-in-stock text in red.
        if (buyNowResponse.getQuantity() != 0) {

            holder.getDirectSellItemAvailabilty().setText(TextUtils.getString(R.string.availabilty_in_stock));
            holder.getDirectSellItemAvailabilty().setTextColor(ContextCompat.getColor(itemContext, R.color.green));
        } else {
            holder.getDirectSellItemAvailabilty().setText(TextUtils.getString(R.string.not_in_stock));
            holder.getDirectSellItemAvailabilty().setTextColor(ContextCompat.getColor(itemContext, R.color.red));
        }
        ImageUtil.loadImage(holder.getDirectSellItemIcon().getContext(), buyNowResponse.getItemImageFullLink(), R.drawable.loading_image, R.drawable.sally, holder.getDirectSellItemIcon());
        // The price text is String.valueOf of the value with "$" appended after it. No rounding or
        // locale formatting is applied here.
        holder.getDirectSellItemPrice().setText(String.valueOf(buyNowResponse.getPrice()).concat("$"));
        // The click handler captures this position's response, so the listener receives the full
        // item object, not just its name.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChildListClickListener.onBuyItemClickListener(buyNowResponse);
            }
        });
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty and gives zero rows instead of a NullPointerException.
        return buyNearestResponses == null ? 0:buyNearestResponses.size();
    }
}
