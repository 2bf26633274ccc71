/*
 * Validates a shop-offer form. When location, shop name and offer text are present, it sends them
 * as multipart text parts with the image to the upload call. The first failing check is posted as
 * an ErrorModel to errorModelSingleLiveEvent and stops the upload. The server's answer comes back
 * through the call's own event, returned by getUploadOfferResponseBodySingleLiveEvent.
 * setRepositoryCalls must run first, since it stores the call and creates the error event.
 */
package com.orange.labs.shoppingassistant.viewmodel;

import android.arch.lifecycle.ViewModel;

import com.orange.labs.shoppingassistant.ErrorModel;
import com.orange.labs.shoppingassistant.ErrorTypes;
import com.orange.labs.shoppingassistant.R;
import com.orange.labs.shoppingassistant.cloud.UploadOfferCall;
import com.orange.labs.shoppingassistant.model.UploadOfferResponseBody;
import com.orange.labs.shoppingassistant.util.SingleLiveEvent;
import com.orange.labs.shoppingassistant.util.TextUtils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UploadOfferViewModel extends ViewModel {
    private UploadOfferCall uploadOfferCall;
    SingleLiveEvent<ErrorModel> errorModelSingleLiveEvent;
private  SingleLiveEvent<UploadOfferResponseBody> uploadOfferResponseBodySingleLiveEvent;
    /**
     * Makes new event objects on every call; observe only after it has run.
     */
    public void setRepositoryCalls(UploadOfferCall uploadOfferCall) {
        this.uploadOfferCall = uploadOfferCall;
        uploadOfferResponseBodySingleLiveEvent=new SingleLiveEvent<>();
        errorModelSingleLiveEvent = new SingleLiveEvent<>();
    }

    public SingleLiveEvent<UploadOfferResponseBody> getUploadOfferResponseBodySingleLiveEvent() {

        return uploadOfferCall.getUploadOfferResponseSingleLiveEvent();
    }
    public SingleLiveEvent<ErrorModel> errorValidateData() {
        return errorModelSingleLiveEvent;
    }

    /**
     * shopName and shopOffer must be non-null, since isEmpty is called on them; checks stop at the
     * first failure, in the order location, shop name, offer.
     */
    public void uploadOffer( double longitude,double latitude,String shopOffer,String category, String userId,MultipartBody.Part imge,String shopName){

        // Exactly 0.0 on either coordinate is treated as having no location fix, and the offer is
        // not sent.
        if (longitude==0.0 || latitude==0.0) {
            errorModelSingleLiveEvent.setValue(new ErrorModel(ErrorTypes.ADDRESS, TextUtils.getString(R.string.unable_to_get_Location)));
        }else
        if (shopName.isEmpty()) {
            errorModelSingleLiveEvent.setValue(new ErrorModel(ErrorTypes.SHOP_NAME, TextUtils.getString(R.string.text_cant_blank)));
        }else
        if (shopOffer.isEmpty()) {
            errorModelSingleLiveEvent.setValue(new ErrorModel(ErrorTypes.SHOP_OFFER, TextUtils.getString(R.string.text_cant_blank)));
        }
        else {
            // category and userId are sent without any check. Each value goes as a text/plain
            // part, longitude first and then latitude.
            RequestBody requestBodyLong = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(longitude));
            RequestBody requestBodyLat = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(latitude));
            RequestBody requestBodyOfferShop = RequestBody.create(MediaType.parse("text/plain"), shopOffer);
            RequestBody requestBodyCategory = RequestBody.create(MediaType.parse("text/plain"),category);
            RequestBody requestBodyUserId = RequestBody.create(MediaType.parse("text/plain"), userId);
            RequestBody requestBodyShopName = RequestBody.create(MediaType.parse("text/plain"), shopName);

            uploadOfferCall.uploadOffer(requestBodyLong,requestBodyLat,requestBodyOfferShop,requestBodyCategory,requestBodyUserId,imge,requestBodyShopName);
        }
    }

}
