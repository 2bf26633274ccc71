/*
 * Drives the chat screen. It sends typed text or named events to a Dialogflow agent through
 * AIDataService, then turns each reply into LiveData updates: speech, nearest places, main
 * categories and categories. Each request runs on an io thread, and parseResponse handles the
 * reply on the main thread. Some replies also store the chosen shopping category in shared
 * preferences or trigger a follow-up event request. Offer, nearby-offer, like/dislike and buy-now
 * work is forwarded to repository objects injected through setRepositoryCalls; that method must
 * run before any of those methods or their event getters, because those fields start null.
 */
package com.orange.labs.shoppingassistant.viewmodel;

import ai.api.AIDataService;
import ai.api.android.AIConfiguration;
import ai.api.android.AIService;
import ai.api.model.AIEvent;
import ai.api.model.AIRequest;
import ai.api.model.AIResponse;
import ai.api.model.ResponseMessage;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.orange.labs.shoppingassistant.ErrorModel;
import com.orange.labs.shoppingassistant.R;
import com.orange.labs.shoppingassistant.app.PrimeApp;
import com.orange.labs.shoppingassistant.cloud.BuyNowRepositryCall;
import com.orange.labs.shoppingassistant.cloud.GetOffersRepositryCall;
import com.orange.labs.shoppingassistant.cloud.LikeDislikeRepositoryCall;
import com.orange.labs.shoppingassistant.cloud.NearbyOffersRepositoryCall;
import com.orange.labs.shoppingassistant.db.SharedPreferencesManager;
import com.orange.labs.shoppingassistant.location.LocationLiveData;
import com.orange.labs.shoppingassistant.model.CategoryResponse;
import com.orange.labs.shoppingassistant.model.DirectBuyNearestResponse;
import com.orange.labs.shoppingassistant.model.GetOffersRequestBody;
import com.orange.labs.shoppingassistant.model.GetOffersResponseBody;
import com.orange.labs.shoppingassistant.model.LikeDislikeRequestBody;
import com.orange.labs.shoppingassistant.model.LikeDislikeResponseBody;
import com.orange.labs.shoppingassistant.model.MainCatResponse;
import com.orange.labs.shoppingassistant.model.NearbyOffersResponseBody;
import com.orange.labs.shoppingassistant.model.NearestPlacesItem;
import com.orange.labs.shoppingassistant.util.JsonUtil;
import com.orange.labs.shoppingassistant.util.SingleLiveEvent;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ChatBotViewModel extends ViewModel {

    /**
     * Built from the application instance in the constructor; callChatBotService reads its current
     * value on every request.
     */
    private LocationLiveData locationLiveData;

    /**
     * Given the intent name whenever the reply speech mentions location; it is called without a
     * null check, so setNeedLocationListenr must run before such a reply arrives.
     */
    private NeedLocationListener needLocationListenr;
    private NeedLocationListener showLocationListener;

    /**
     * Filled by handleRestAPI from the items of the fulfillment data; it keeps its last list when
     * a reply carries no places.
     */
    private MutableLiveData<ArrayList<NearestPlacesItem>> nearestResponse;
    /**
     * The agent's reply text, or the service-unavailable string when the status is not 200 or the
     * request fails.
     */
    private MutableLiveData<String> botSpeech;
    /**
     * Parsed from the custom payloads of every intent except Nearest Shops and Default Welcome
     * Intent.
     */
    private MutableLiveData<CategoryResponse> categoryResponse;
    /**
     * Parsed from the custom payloads of the Nearest Shops and Default Welcome Intent replies.
     */
    private MutableLiveData<MainCatResponse> mainCatResponse;

    private MutableLiveData<List<NearbyOffersResponseBody>> nearbyOffers;

    private AIConfiguration aiConfig;
    private AIService aiService;
    private AIDataService aiDataService;
    final AIRequest aiRequest;

    private GetOffersRepositryCall getOffersRepositryCall;
    private NearbyOffersRepositoryCall nearbyOffersRepositoryCall;
    private LikeDislikeRepositoryCall likeDislikeRepositoryCall;
    private BuyNowRepositryCall buyNowRepositryCall;
    private SingleLiveEvent<ErrorModel> errorModelSingleLiveEvent;


    /**
     * Sink that getNearbyOffers hands to the repository call, so first-load results reach
     * observers of getNearbyOffersResponseSingleLiveEvent.
     */
    private SingleLiveEvent<List<NearbyOffersResponseBody>> getNearbyOffersrequestBodySingleLiveEvent;
    /**
     * Separate sink for updateNearbyOffers, so a refresh reaches different observers than the
     * first load.
     */
    private SingleLiveEvent<List<NearbyOffersResponseBody>> updateNearbyOffersrequestBodySingleLiveEvent;


    /**
     * Both agent services are built from the same aiConfig after the optional service-URL
     * override, so the override applies to each of them.
     */
    public ChatBotViewModel() {
        locationLiveData = new LocationLiveData(PrimeApp.getInstance());
        nearestResponse = new MutableLiveData<>();
        botSpeech = new MutableLiveData<>();
        categoryResponse = new MutableLiveData<>();
        mainCatResponse = new MutableLiveData<>();
        nearbyOffers = new MutableLiveData<>();

        aiConfig = new AIConfiguration("YOUR_DIALOGFLOW_CLIENT_ACCESS_TOKEN",
                ai.api.AIConfiguration.SupportedLanguages.English,
                AIConfiguration.RecognitionEngine.System);
        // the system property dialogflow.url points the agent's requests at another server
        if (System.getProperty("dialogflow.url") != null) {
            aiConfig.setServiceUrl(System.getProperty("dialogflow.url"));
        }


        aiService = AIService.getService(PrimeApp.getInstance(), aiConfig);
        aiDataService = new AIDataService(aiConfig);

        aiRequest = new AIRequest();

        getNearbyOffersrequestBodySingleLiveEvent = new SingleLiveEvent<>();
        updateNearbyOffersrequestBodySingleLiveEvent = new SingleLiveEvent<>();

    }

    public LocationLiveData getLocationLiveData() {
        return locationLiveData;
    }

    public MutableLiveData<ArrayList<NearestPlacesItem>> getNearestResponse() {
        return nearestResponse;
    }

    public MutableLiveData<CategoryResponse> getCategoryResponse() {
        return categoryResponse;
    }

    public MutableLiveData<MainCatResponse> getMainCatResponse() {
        return mainCatResponse;
    }

    public MutableLiveData<String> getBotSpeech() {
        return botSpeech;
    }

    private void parseResponse(AIResponse aiResponse){
        // Only an HTTP 200 status is parsed; any other code skips all intent handling and posts
        // the service-unavailable string.
        if (aiResponse.getStatus().getCode() == HttpURLConnection.HTTP_OK) {
            String actionName = aiResponse.getResult().getMetadata().getIntentName();
            if (aiResponse.getResult().getFulfillment().getSpeech() != null) {
                // The match is case-sensitive: speech such as "Share your location?" triggers the
                // listener, but "Location" on its own does not.
                if (aiResponse.getResult().getFulfillment().getSpeech().contains("location")) {
                    needLocationListenr.showLocationLayout(actionName);
                }
            }

            if (aiResponse.getResult().getMetadata() != null) {
                // The welcome sub-intents record the shopping category: the kids branch stores
                // "kid", men stores "men" and women stores "women".
                if (actionName.equals("Default Welcome Intent - kids")) {
                    SharedPreferencesManager.setCategorySelected(PrimeApp.getInstance(), "kid");
                }
                if (actionName.equals("Welcome Intent - men")) {
                    SharedPreferencesManager.setCategorySelected(PrimeApp.getInstance(), "men");
                }

                if (actionName.equals("Default Welcome Intent - women")) {
                    SharedPreferencesManager.setCategorySelected(PrimeApp.getInstance(), "women");
                }

                // When the user confirms a places-by-location question, a second request fires the
                // repeat_welcome_intent event, so another round trip through parseResponse follows
                // this reply.
                if (actionName.equals("Welcome Intent - men - cat-done -get-places-by-location - yes") ||
                        actionName.equals("Default Welcome Intent - women - cat-done - get-places-by-location - yes") ||
                        actionName.equals("Default Welcome Intent - kids - get- places-by-location - yes") ||
                        actionName.equals("Nearby Offers - yes")) {
                    callChatBotService(null, "repeat_welcome_intent");
                }

            }
            // Fulfillment data takes priority; when it is present, its items go to handleRestAPI
            // and the custom messages are never examined.
            if (aiResponse.getResult().getFulfillment() != null &&
                    aiResponse.getResult().getFulfillment().getData() != null) {
                // The items element is turned back into JSON text so that JsonUtil can parse it as
                // a list of places.
                handleRestAPI(String.valueOf(aiResponse.getResult().getFulfillment().getData().get("items")));
                // postValue queues the value for the main thread even though this code already
                // runs there; if several posts happen before that task runs, observers get only
                // the last value.
                botSpeech.postValue(aiResponse.getResult().getFulfillment().getSpeech());
            } else {
                if (aiResponse.getResult().getFulfillment().getMessages() != null) {
                    for (ResponseMessage message : aiResponse.getResult().getFulfillment().getMessages()) {
                        if (message instanceof ResponseMessage.ResponsePayload) {
                            ResponseMessage.ResponsePayload payload =
                                    (ResponseMessage.ResponsePayload) message;

                            // The split literal equals "Default Welcome Intent". These two intents
                            // carry main-category payloads and also post speech; every other
                            // intent's payload is parsed as a category, and no speech is posted
                            // for it.
                            if (actionName.equals("Nearest Shops") || actionName.equals("Default " +
                                    "Welcome Intent")) {
                                botSpeech.postValue(aiResponse.getResult().getFulfillment().getSpeech());
                                handleMainCategoryPayload(payload);
                            } else {
                                handleCategoryPayload(payload);
                            }
                        } else {
                            // Each non-payload message reposts the same fulfillment speech, so a
                            // reply with several text messages posts it once per message. Missing
                            // or empty speech is skipped.
                            if (aiResponse.getResult().getFulfillment().getSpeech() != null
                                    && !aiResponse.getResult().getFulfillment().getSpeech().isEmpty()) {
                                botSpeech.postValue(aiResponse.getResult().getFulfillment().getSpeech());
                            }
                        }
                    }
                }
            }
        } else {
            botSpeech.postValue(PrimeApp.getInstance().getResources().
                    getString(R.string.service_unavailable));
        }
    }

    /**
     * Sends one turn to the agent. A non-null eventString wins and queryString is ignored, so
     * (null, "repeat_welcome_intent") fires that event; otherwise queryString is sent as typed
     * text.
     */
    public void callChatBotService(String queryString, String eventString) {
        // A fresh request for each call means no event, query or location from an earlier turn
        // carries over.
        AIRequest aiRequest = new AIRequest();

        if (eventString != null) {
            aiRequest.setEvent(new AIEvent(eventString));
        } else {
            aiRequest.setQuery(queryString);
            aiRequest.setEvent(null);
        }
        // once the user has shared a location, the agent gets it with every request
        if (locationLiveData.getValue() != null) {
            aiRequest.setLocation(new ai.api.model.Location(locationLiveData.getValue().getLatitude(),
                    locationLiveData.getValue().getLongitude()));
        }

        // The blocking network request runs on the io scheduler and the result is delivered on the
        // main thread. A failed request posts the service-unavailable string.
        Observable.fromCallable(new Callable<AIResponse>() {
            @Override
            public AIResponse call() throws Exception {
                return aiDataService.request(aiRequest);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AIResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(AIResponse aiResponse) {
                        // Because of observeOn this runs on the main thread, so listener callbacks
                        // made from parseResponse reach the UI thread.
                        parseResponse(aiResponse);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "onError", e);
                        botSpeech.postValue(PrimeApp.getInstance().getResources().
                                getString(R.string.service_unavailable));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void handleCategoryPayload(ResponseMessage.ResponsePayload payload) {
        // The payload is written back to JSON text and mapped onto CategoryResponse by JsonUtil
        // before posting.
        categoryResponse.postValue(JsonUtil.parseJson(payload.getPayload().toString(),
                CategoryResponse.class));
    }

    private void handleMainCategoryPayload(ResponseMessage.ResponsePayload payload) {
        mainCatResponse.postValue(JsonUtil.parseJson(payload.getPayload().toString(), MainCatResponse.class));
    }

    /**
     * fullfilmentData is expected to be a JSON array of nearest places. An empty list, or data
     * without items ("null"), posts nothing, so observers keep the previous places.
     */
    private void handleRestAPI(String fullfilmentData) {
        ArrayList<NearestPlacesItem> response = JsonUtil.parseJson(fullfilmentData,
                new TypeToken<ArrayList<NearestPlacesItem>>() {
                }.getType());

        if (response != null && !response.isEmpty()) {
            nearestResponse.postValue(response);
        }
    }

    /**
     * Each later offer, like, nearby-offer or buy-now call, and each getter that reads from a
     * repository, uses the objects stored here.
     */
    public void setRepositoryCalls(GetOffersRepositryCall getOffersRepositryCall,
                                   NearbyOffersRepositoryCall nearbyOffersRepositoryCall,
                                   LikeDislikeRepositoryCall likeDislikeRepositoryCall,
                                   BuyNowRepositryCall buyNowRepositryCall) {
        this.getOffersRepositryCall = getOffersRepositryCall;
        this.nearbyOffersRepositoryCall = nearbyOffersRepositoryCall;
        this.likeDislikeRepositoryCall = likeDislikeRepositoryCall;
        this.buyNowRepositryCall = buyNowRepositryCall;

        errorModelSingleLiveEvent = new SingleLiveEvent<>();
    }

    public void getOfferRequest(GetOffersRequestBody requestBody) {
        getOffersRepositryCall.getOffers(requestBody);
    }

    public void sendLike(LikeDislikeRequestBody likeRequestBody) {
        likeDislikeRepositoryCall.sendLike(likeRequestBody);
    }

    public void sendDislike(LikeDislikeRequestBody dislikeRequestBody) {
        likeDislikeRepositoryCall.sendDislike(dislikeRequestBody);
    }

    public void getNearbyOffers(double lat, double lng, String category) {
        // Results arrive through getNearbyOffersResponseSingleLiveEvent, not through the
        // nearbyOffers field.
        nearbyOffersRepositoryCall.getNearByOffers(lat, lng, category, getNearbyOffersrequestBodySingleLiveEvent);
    }

    public void buyNowRequest(double lat, double lng) {
        buyNowRepositryCall.buyNowCloudCall(lat, lng);
    }


    /**
     * This getter and the similar ones below return the repositories' own events, so observers
     * attach to whichever repositories setRepositoryCalls last stored.
     */
    public SingleLiveEvent<GetOffersResponseBody> getOffersResponseBodySingleLiveEvent() {
        return getOffersRepositryCall.getOffersResponse();
    }

    public SingleLiveEvent<String> errorApiOfferEvent() {
        return getOffersRepositryCall.getErrorEvent();
    }

    public SingleLiveEvent<String> errorBuyNowEvent() {
        return buyNowRepositryCall.getErrorEvent();
    }

    public SingleLiveEvent<List<NearbyOffersResponseBody>> getNearbyOffersResponseSingleLiveEvent() {
        return getNearbyOffersrequestBodySingleLiveEvent;
    }

    public SingleLiveEvent<LikeDislikeResponseBody> getLikeResponseBody() {
        return likeDislikeRepositoryCall.getLikeSingleLiveEvent();
    }

    public SingleLiveEvent<LikeDislikeResponseBody> getDislikeResponseBody() {
        return likeDislikeRepositoryCall.getDislikeSingleLiveEvent();
    }

    public void setNeedLocationListenr(NeedLocationListener needLocationListenr) {
        this.needLocationListenr = needLocationListenr;
    }

    /**
     * Makes the same repository call as getNearbyOffers but passes the update sink, so its results
     * are read from updateNearbyOffersResponseSingleLiveEvent.
     */
    public void updateNearbyOffers(Double lat, double lng, String category) {
        nearbyOffersRepositoryCall.getNearByOffers(lat, lng, category, updateNearbyOffersrequestBodySingleLiveEvent);
    }

    public SingleLiveEvent<List<NearbyOffersResponseBody>> updateNearbyOffersResponseSingleLiveEvent() {
        return updateNearbyOffersrequestBodySingleLiveEvent;
    }

    public SingleLiveEvent<List<DirectBuyNearestResponse>> getBuyNowResponseBodySingleLiveEvent() {
        return buyNowRepositryCall.getBuyNowResponseSingleEvent();
    }


}
