/*
 * Declares the backend's REST endpoints as a Retrofit interface. The Retrofit class builds its
 * implementation and resolves every relative path below against the configured base URL. Each
 * method returns an RxJava Observable that sends its request when subscribed and emits the parsed
 * response. JSON bodies are read and written by the Gson converter. The call classes wrap these
 * Observables with the error manager and push the results into their events.
 */
package com.orange.labs.shoppingassistant.cloud;

import com.orange.labs.shoppingassistant.model.BuyConfirmationResponseBody;
import com.orange.labs.shoppingassistant.model.BuyItemRequestBody;
import com.orange.labs.shoppingassistant.model.BuyNowResponse;
import com.orange.labs.shoppingassistant.model.ForgotPasswordRequestBody;
import com.orange.labs.shoppingassistant.model.ForgotResetPasswordResponseBody;
import com.orange.labs.shoppingassistant.model.GetOffersRequestBody;
import com.orange.labs.shoppingassistant.model.GetOffersResponseBody;
import com.orange.labs.shoppingassistant.model.LikeDislikeRequestBody;
import com.orange.labs.shoppingassistant.model.LikeDislikeResponseBody;
import com.orange.labs.shoppingassistant.model.LoginRequestBody;
import com.orange.labs.shoppingassistant.model.LoginResponsebody;
import com.orange.labs.shoppingassistant.model.NearbyOffersResponseBody;
import com.orange.labs.shoppingassistant.model.RegisterRequestBody;
import com.orange.labs.shoppingassistant.model.RegisterResponseBody;
import com.orange.labs.shoppingassistant.model.ResetPasswordRequestBody;
import com.orange.labs.shoppingassistant.model.UploadItemToSellResponseBody;
import com.orange.labs.shoppingassistant.model.UploadOfferResponseBody;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ServiceAPI {

    /**
     * The request body is serialized to JSON. RegisterRepositoryCalls calls this and turns the
     * response into its register event.
     */
    @POST("places/registration")
    Observable<RegisterResponseBody> registerRequest(@Body RegisterRequestBody registerRequestBody);

    @POST("places/login")
    Observable<LoginResponsebody> loginRequest(@Body LoginRequestBody loginRequestBody);

    @POST("places/forgot")
    Observable<ForgotResetPasswordResponseBody> forgotPasswordRequest(@Body ForgotPasswordRequestBody forgotPasswordRequestBody);


    @POST("places/offers")
    Observable<GetOffersResponseBody> getOfferOfShop(@Body GetOffersRequestBody getOffersRequestBody);
    /**
     * Coordinates go as query parameters, so lat 48.85 and lng 2.35 give
     * places/nearby-items?lat=48.85&lng=2.35. A null value leaves that parameter out.
     */
    @GET("places/nearby-items")
    Observable<BuyNowResponse> RequestBuyNowList(@Query("lat") Double lat, @Query("lng")Double lng);

    /**
     * Takes the same coordinates plus an id query parameter. The response body is a JSON array,
     * parsed into a list.
     */
    @GET("places/community-offers")
    Observable<List<NearbyOffersResponseBody>> RequestNearbyOffers(@Query("lat") Double lat, @Query("lng")Double lng, @Query("id") String id);


    /**
     * Each named part takes a RequestBody whose content type the caller sets. The image part has
     * no name here because a MultipartBody.Part already carries its own name and file name.
     */
    @Multipart
    @POST("places/upload-item")
    Observable<UploadItemToSellResponseBody> uploadItemToSell(
            @Part("lat") RequestBody lat,
            @Part("lng") RequestBody lng,
            @Part("itemDesc") RequestBody itemDesc,
            @Part("quantity") RequestBody quantity,
            @Part("userId") RequestBody userId,
            @Part MultipartBody.Part image,
            @Part("itemName") RequestBody itemName,
            @Part("price") RequestBody price
    );

    /**
     * Has the same multipart shape as uploadItemToSell, but lng comes before lat in the parameter
     * list.
     */
    @Multipart
    @POST("places/upload-offer")
    Observable<UploadOfferResponseBody> uploadOffer(
            @Part("lng") RequestBody lng,
            @Part("lat") RequestBody lat,
            @Part("offerName") RequestBody offerName,
            @Part("generalCategory") RequestBody generalCategory,
            @Part("userId") RequestBody userId,
            @Part MultipartBody.Part image,
            @Part("shopName") RequestBody shopName
    );


    @GET
    Observable<LoginResponsebody> getProfile(@Url String url);

    @POST("places/buy")
    Observable<BuyConfirmationResponseBody> buyItemRequest(@Body BuyItemRequestBody buyItemRequestBody);


    @POST
    Observable<ForgotResetPasswordResponseBody> resetPassword(@Url  String url ,@Body ResetPasswordRequestBody body);

    @POST("places/like")
    Observable<LikeDislikeResponseBody> likeOffer(@Body LikeDislikeRequestBody likeDislikeRequestBody);

    @POST("places/dislike")
    Observable<LikeDislikeResponseBody> dislikeOffer(@Body LikeDislikeRequestBody likeDislikeRequestBody);



}
