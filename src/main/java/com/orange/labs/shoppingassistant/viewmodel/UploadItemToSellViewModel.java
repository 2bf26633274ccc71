/*
 * Validates a sell-item form and, when it passes, turns the values into multipart text parts and
 * hands them with the image part to the upload call. Checks run in a fixed order and stop at the
 * first failure, which is posted as an ErrorModel to errorModelSingleLiveEvent. The upload result
 * itself comes from the call's own event. setRepositoryCalls must run before anything else,
 * because it stores the call and creates the error event.
 */
package com.orange.labs.shoppingassistant.viewmodel;

import android.arch.lifecycle.ViewModel;

import com.orange.labs.shoppingassistant.ErrorModel;
import com.orange.labs.shoppingassistant.ErrorTypes;
import com.orange.labs.shoppingassistant.R;
import com.orange.labs.shoppingassistant.cloud.UploadItemToSellCall;
import com.orange.labs.shoppingassistant.model.UploadItemToSellResponseBody;
import com.orange.labs.shoppingassistant.model.UploadOfferResponseBody;
import com.orange.labs.shoppingassistant.util.SingleLiveEvent;
import com.orange.labs.shoppingassistant.util.TextUtils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UploadItemToSellViewModel extends ViewModel {
    private UploadItemToSellCall uploadItemToSellCall;
    /**
     * Receives at most one ErrorModel per uploadItemToSell call, tagged with the failing field's
     * ErrorTypes.
     */
    SingleLiveEvent<ErrorModel> errorModelSingleLiveEvent;
private  SingleLiveEvent<UploadOfferResponseBody> uploadOfferResponseBodySingleLiveEvent;
    /**
     * Creates new event objects on every call, so observers should subscribe only after it has
     * run.
     */
    public void setRepositoryCalls(UploadItemToSellCall uploadItemToSellCall) {
        this.uploadItemToSellCall = uploadItemToSellCall;
        uploadOfferResponseBodySingleLiveEvent=new SingleLiveEvent<>();
        errorModelSingleLiveEvent = new SingleLiveEvent<>();
    }

    public SingleLiveEvent<UploadItemToSellResponseBody> getUploadItemToSellResponseBodySingleLiveEvent() {

        return uploadItemToSellCall.getUploadResultResponseSingleLiveEvent();
    }
    public SingleLiveEvent<ErrorModel> errorValidateData() {
        return errorModelSingleLiveEvent;
    }

    /**
     * itemName, itemDetails and quantity must be non-null, since isEmpty is called on them; price
     * may be null and then fails the numeric check. userId and the image part are passed on
     * without checks.
     */
    public void uploadItemToSell( double longitude,double latitude,String itemDetails,String quantity, String userId,MultipartBody.Part imge,String itemName,String price){

        // A coordinate of exactly 0.0 on either axis is treated as having no location fix.
        if (longitude==0.0 || latitude==0.0) {
            errorModelSingleLiveEvent.setValue(new ErrorModel(ErrorTypes.ADDRESS, TextUtils.getString(R.string.unable_to_get_Location)));
        }else
        if (itemName.isEmpty()) {
            errorModelSingleLiveEvent.setValue(new ErrorModel(ErrorTypes.SHOP_NAME, TextUtils.getString(R.string.text_cant_blank)));
        }else
        if (itemDetails.isEmpty()) {
            errorModelSingleLiveEvent.setValue(new ErrorModel(ErrorTypes.SHOP_OFFER, TextUtils.getString(R.string.text_cant_blank)));
        }else if (quantity.isEmpty()) {
            errorModelSingleLiveEvent.setValue(new ErrorModel(ErrorTypes.ORDER_QUANTITY, TextUtils.getString(R.string.text_cant_blank)));
        } else if (!isWholeNumber(quantity) || Integer.valueOf(quantity) <= 0) {
            errorModelSingleLiveEvent.setValue(new ErrorModel(ErrorTypes.ORDER_QUANTITY, TextUtils.getString(R.string.invaled_values)));

        } else if (!isNumeric(price)) {
            errorModelSingleLiveEvent.setValue(new ErrorModel(ErrorTypes.PRICE, TextUtils.getString(R.string.only_accept_number)));

        }
    else {
            // Each field becomes its own text/plain RequestBody holding its string form; for
            // example a longitude of 2.35 is sent as "2.35".
            RequestBody requestBodyLong = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(longitude));
            RequestBody requestBodyLat = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(latitude));
            RequestBody requestBodyItemDetails = RequestBody.create(MediaType.parse("text/plain"), itemDetails);
            RequestBody requestBodyQuantity = RequestBody.create(MediaType.parse("text/plain"),quantity);
            RequestBody requestBodyUserId = RequestBody.create(MediaType.parse("text/plain"), userId);
            RequestBody requestBodyItemName = RequestBody.create(MediaType.parse("text/plain"), itemName);
            RequestBody requestBodyPrice = RequestBody.create(MediaType.parse("text/plain"), price);

            uploadItemToSellCall.uploadItemToSell(requestBodyLat,requestBodyLong,requestBodyItemDetails,requestBodyQuantity,requestBodyUserId,imge,requestBodyItemName,requestBodyPrice);
        }
    }
    /**
     * True for what Integer.parseInt takes, such as "3"; false for "1.5", "three" or a number
     * past the int range.
     */
    public static boolean isWholeNumber(String str) {
        try {
            Integer.parseInt(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * Accepts anything Double.parseDouble does, including "1e3" and "NaN". A null string makes
     * parseDouble throw a NullPointerException, which is caught and gives false.
     */
    public static boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
        } catch (NumberFormatException | NullPointerException nfe) {
            return false;
        }
        return true;
    }
}
