/*
 * Shows one nearby offer in a dialog: its name, its shop name and its image, all read from the
 * response object given to the constructor. The constructor only stores that object. The views are
 * looked up and filled in onCreate, which Dialog runs when it is first shown, so the data has to
 * be supplied before show is called.
 */
package com.orange.labs.shoppingassistant.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.labs.shoppingassistant.R;
import com.orange.labs.shoppingassistant.model.NearbyOffersResponseBody;
import com.orange.labs.shoppingassistant.util.ImageUtil;

public class NearbyOfferDetailsDialog extends Dialog {

    TextView offerNameTV;

    ImageView offerImageIV;

    TextView shopNameTV;

    NearbyOffersResponseBody nearbyOffersResponseBody;

    /**
     * A null response body is accepted here but makes onCreate throw when it reads the offer name.
     */
    public NearbyOfferDetailsDialog(@NonNull Context context, NearbyOffersResponseBody nearbyOffersResponseBody) {
        super(context);
        this.nearbyOffersResponseBody=nearbyOffersResponseBody;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearby_offers_dialog_layout);
        offerNameTV = findViewById(R.id.offer_name);
        offerImageIV = findViewById(R.id.offer_image);
        shopNameTV= findViewById(R.id.place_title);

        offerNameTV.setText(nearbyOffersResponseBody.getOfferName());
        shopNameTV.setText(nearbyOffersResponseBody.getShopName());
        // The image view's own context is passed along with the offer's image value and two
        // drawable resources, and ImageUtil fills offerImageIV from them.
        ImageUtil.loadImage(offerImageIV.getContext(), nearbyOffersResponseBody.getOfferImage(),
                R.drawable.loading_image,
                R.drawable.sally,
                offerImageIV);
    }
}
