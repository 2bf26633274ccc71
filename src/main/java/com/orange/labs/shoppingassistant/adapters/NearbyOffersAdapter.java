/*
 * Shows nearby offers as rows with shop name, offer name, like and dislike counts, an image and
 * two vote buttons. Each bind stores the row's offer on its view holder, so a tap on the row body
 * reports that offer object. Vote taps pass the offer id and the outer position given at
 * construction to the shared OnChildListClickListener, and the row then colours the chosen icon
 * and disables the opposite button.
 */
package com.orange.labs.shoppingassistant.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orange.labs.shoppingassistant.R;
import com.orange.labs.shoppingassistant.model.NearbyOffersResponseBody;
import com.orange.labs.shoppingassistant.util.ImageUtil;
import com.orange.labs.shoppingassistant.viewholders.NearbyOffersItemViewHolder;

import java.util.List;

public class NearbyOffersAdapter extends RecyclerView.Adapter<NearbyOffersItemViewHolder> {
    private Context context;
    private List<NearbyOffersResponseBody> nearByOffers;
    /**
     * Passed unchanged as the position argument of every like and dislike callback, so the
     * listener learns which outer row this list sits in, not which offer row was tapped.
     */
    int parentPosition;
    OnChildListClickListener onChildListClickListener;

    public NearbyOffersAdapter(Context context, List<NearbyOffersResponseBody> nearByOffers, OnChildListClickListener onChildListClickListener, int parentPosition) {
        this.parentPosition=parentPosition;
        this.context=context;
        this.nearByOffers=nearByOffers;
        this.onChildListClickListener=onChildListClickListener;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public NearbyOffersItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.nearby_offer_item, parent, false);
        final NearbyOffersItemViewHolder mViewHolder = new NearbyOffersItemViewHolder(view);
        // Attached once per created holder; it reads the holder's field at click time, so it
        // always reports the offer most recently bound to this row.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChildListClickListener.onNearbyOfferClickListener(mViewHolder.nearbyOffersResponseBody);
            }
        });


        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull NearbyOffersItemViewHolder holder, final int position) {
        // Must run before the like/dislike checks below and before any row tap, since both read
        // the offer from this field.
        holder.nearbyOffersResponseBody=nearByOffers.get(position);
        holder.getPlcaeTitle().setText(nearByOffers.get(position).getShopName());
        holder.getOfferName().setText(nearByOffers.get(position).getOfferName());
        holder.getNofDislikes().setText(String.valueOf(nearByOffers.get(position).getNumberOfDislikes()));
        holder.getNofLikes().setText(String.valueOf(nearByOffers.get(position).getNumberOfLikes()));
        Log.d("ggg",""+holder.getDislikeBtn().getVisibility());
        Log.d("ggg",""+holder.getLikeBtn().getVisibility());


        // An offer already liked or disliked shows the coloured icon with both buttons disabled,
        // so this row cannot send a second vote. Any other offer starts from both plain, enabled
        // buttons, whatever offer this recycled row showed before.
        holder.getLikeBtn().setImageResource(R.drawable.thumb_up);
        holder.getDislikeBtn().setImageResource(R.drawable.thumb_down);
        holder.getLikeBtn().setEnabled(true);
        holder.getDislikeBtn().setEnabled(true);
        if(holder.nearbyOffersResponseBody.isLiked())
        {
            holder.getLikeBtn().setImageResource(R.drawable.thumb_up_color);
            holder.getDislikeBtn().setEnabled(false);
            holder.getLikeBtn().setEnabled(false);

        }

        if(holder.nearbyOffersResponseBody.isDisliked())
        {
            holder.getDislikeBtn().setImageResource(R.drawable.thumb_down_color);
            holder.getDislikeBtn().setEnabled(false);
            holder.getLikeBtn().setEnabled(false);

        }


        // Loads the offer image into the row's image view through ImageUtil, along with the
        // loading and offer drawables.
        ImageUtil.loadImage(holder.getOfferImage().getContext(), nearByOffers.get(position).getOfferImage(), R.drawable.loading_image, R.drawable.offer, holder.getOfferImage());

        // Listeners are replaced on every bind, and each one captures the position of this bind to
        // look up the offer id.
        holder.getLikeBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After reporting the vote, only the dislike button is disabled and the like icon
                // is coloured; the vote counts shown are not changed here.
                onChildListClickListener.onLikeClickListener(nearByOffers.get(position).get_id(),parentPosition);
                holder.getDislikeBtn().setEnabled(false);
                holder.getLikeBtn().setImageResource(R.drawable.thumb_up_color);
            }
        });
        holder.getDislikeBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChildListClickListener.onDislikeClickListener(nearByOffers.get(position).get_id(),parentPosition);
                // Mirror of the like handler: the like button is disabled and the dislike icon is
                // coloured.
                holder.getLikeBtn().setEnabled(false);
                holder.getDislikeBtn().setImageResource(R.drawable.thumb_down_color);
            }
        });


    }

    @Override
    public int getItemCount() {
        // Throws if the list passed to the constructor is null.
        return nearByOffers.size();
    }
}
