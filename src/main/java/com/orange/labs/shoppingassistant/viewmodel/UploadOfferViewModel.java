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

/**
 * Checks an offer before upload. Errors go to errorValidateData and server results to
 * getUploadOfferResponseBodySingleLiveEvent.
 */
public class UploadOfferViewModel extends ViewModel {
    private UploadOfferCall uploadOfferCall;
    SingleLiveEvent<ErrorModel> errorModelSingleLiveEvent;
private  SingleLiveEvent<UploadOfferResponseBody> uploadOfferResponseBodySingleLiveEvent;
    /**
     * Call this before uploadOffer, since it creates the error event and stores the call object.
     */
    public void setRepositoryCalls(UploadOfferCall uploadOfferCall) {
        this.uploadOfferCall = uploadOfferCall;
        uploadOfferResponseBodySingleLiveEvent=new SingleLiveEvent<>();
        errorModelSingleLiveEvent = new SingleLiveEvent<>();
    }

    public SingleLiveEvent<UploadOfferResponseBody> getUploadOfferResponseBodySingleLiveEvent() {

        return uploadOfferCall.getRegisterResponseSingleLiveEvent();
    }
    public SingleLiveEvent<ErrorModel> errorValidateData() {
        return errorModelSingleLiveEvent;
    }

    public void uploadOffer( double latitude,double longitude,String shopOffer,String expireDate, String desc,MultipartBody.Part imge,String shopName){

        // A coordinate of exactly 0.0 is taken to mean there is no location fix, so a real 0.0
        // latitude or longitude is rejected too.
        if (latitude==0.0 || longitude==0.0) {
            errorModelSingleLiveEvent.setValue(new ErrorModel(ErrorTypes.ADDRESS, TextUtils.getString(R.string.unable_to_get_Location)));
        }else
        if (shopName.isEmpty()) {
            errorModelSingleLiveEvent.setValue(new ErrorModel(ErrorTypes.SHOP_NAME, TextUtils.getString(R.string.text_cant_blank)));
        }else
        if (shopOffer.isEmpty()) {
            errorModelSingleLiveEvent.setValue(new ErrorModel(ErrorTypes.SHOP_OFFER, TextUtils.getString(R.string.text_cant_blank)));
        }
        else {
            // expireDate and desc are sent without any check. Each value goes as a text/plain
            // part, latitude first and then longitude.
            RequestBody requestBodyLat = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(latitude));
            RequestBody requestBodyLong = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(longitude));
            RequestBody requestBodyOfferShop = RequestBody.create(MediaType.parse("text/plain"), shopOffer);
            RequestBody requestBodyDate = RequestBody.create(MediaType.parse("text/plain"),expireDate);
            RequestBody requestBodyDesc = RequestBody.create(MediaType.parse("text/plain"), desc);
            RequestBody requestBodyShopName = RequestBody.create(MediaType.parse("text/plain"), shopName);

            uploadOfferCall.uploadOffer(requestBodyLat,requestBodyLong,requestBodyOfferShop,requestBodyDate,requestBodyDesc,imge,requestBodyShopName);
        }
    }

}
