/*
 * Caches the views of one nearby-offer card, namely its place title, offer name, like and dislike
 * counts, the two buttons and the image, and carries the offer object the card shows. The views
 * are found once in the constructor and reached through getters. The offer is stored only when a
 * caller assigns it, and the nested interface declares a callback that receives such an offer.
 */
package com.orange.labs.shoppingassistant.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.labs.shoppingassistant.R;
import com.orange.labs.shoppingassistant.model.NearbyOffersResponseBody;

public class NearbyOffersItemViewHolder extends RecyclerView.ViewHolder {


    private TextView plcaeTitle ;
    private TextView offerName ;
    private TextView nofLikes ;
    private TextView nofDislikes ;
    private ImageButton likeBtn ;
    private ImageButton dislikeBtn ;
    private ImageView offerImage ;


    /**
     * Starts null and stays null until a caller sets it. Because holders are reused, it keeps the
     * previous row's offer until it is replaced, so binding code must assign it on every bind.
     */
    public NearbyOffersResponseBody nearbyOffersResponseBody ;

    public NearbyOffersItemViewHolder(View view) {
        super(view);
        // PlaceViewHolder looks up the same place_title id, so both item layouts may share that
        // name.
        plcaeTitle = view.findViewById(R.id.place_title);
        offerName = view.findViewById(R.id.offer_name);
        nofLikes = view.findViewById(R.id.nof_likes);
        nofDislikes = view.findViewById(R.id.nof_dislikes);
        likeBtn = view.findViewById(R.id.like_btn);
        dislikeBtn = view.findViewById(R.id.dislike_btn);
        offerImage = view.findViewById(R.id.offer_image);

    }

    public ImageButton getLikeBtn() {
        return likeBtn;
    }

    public void setLikeBtn(ImageButton likeBtn) {
        this.likeBtn = likeBtn;
    }

    public ImageButton getDislikeBtn() {
        return dislikeBtn;
    }

    public void setDislikeBtn(ImageButton dislikeBtn) {
        this.dislikeBtn = dislikeBtn;
    }

    public TextView getPlcaeTitle() {
        return plcaeTitle;
    }

    public void setPlcaeTitle(TextView plcaeTitle) {
        this.plcaeTitle = plcaeTitle;
    }

    public TextView getOfferName() {
        return offerName;
    }

    public void setOfferName(TextView offerName) {
        this.offerName = offerName;
    }

    public TextView getNofLikes() {
        return nofLikes;
    }

    public void setNofLikes(TextView nofLikes) {
        this.nofLikes = nofLikes;
    }

    public TextView getNofDislikes() {
        return nofDislikes;
    }

    public void setNofDislikes(TextView nofDislikes) {
        this.nofDislikes = nofDislikes;
    }

    /**
     * Unlike the other views, the image has no setter, so its reference stays the one found by the
     * constructor.
     */
    public ImageView getOfferImage() {
        return offerImage;
    }

    public NearbyOffersResponseBody getNearbyOffersResponseBody() {
        return nearbyOffersResponseBody;
    }

    public void setNearbyOffersResponseBody(NearbyOffersResponseBody nearbyOffersResponseBody) {
        this.nearbyOffersResponseBody = nearbyOffersResponseBody;
    }

    /**
     * Handlers receive the offer object itself rather than a list position.
     */
    public  interface ViewHolderListner {
        void onClick(NearbyOffersResponseBody item);
    }
}
