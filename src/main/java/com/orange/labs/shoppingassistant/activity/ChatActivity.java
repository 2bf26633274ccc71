/*
 * Runs the chat screen: a RecyclerView of mixed rows fed by a ChatBotViewModel. Typed text and
 * category picks become a user bubble plus a call to the assistant. Each LiveData of the view
 * model appends its answer as a new row, except the offers update, which replaces the row that was
 * voted on after a like or dislike. When the assistant needs a location, the view model calls
 * showLocationLayout. The share button then checks the permission, takes one location value and
 * routes it by the name of the intent that asked. The welcome event is sent only when the activity
 * starts fresh.
 */
package com.orange.labs.shoppingassistant.activity;

import android.Manifest;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.kobakei.ratethisapp.RateThisApp;
import com.orange.labs.shoppingassistant.R;
import com.orange.labs.shoppingassistant.activity.directsell.DirectBuyItemDetailsActivity;
import com.orange.labs.shoppingassistant.activity.userprofile.UserProfile;
import com.orange.labs.shoppingassistant.adapters.ChatAdapter;
import com.orange.labs.shoppingassistant.adapters.OnChildListClickListener;
import com.orange.labs.shoppingassistant.cloud.BuyNowRepositryCall;
import com.orange.labs.shoppingassistant.cloud.GetOffersRepositryCall;
import com.orange.labs.shoppingassistant.cloud.LikeDislikeRepositoryCall;
import com.orange.labs.shoppingassistant.cloud.NearbyOffersRepositoryCall;
import com.orange.labs.shoppingassistant.cloud.Retrofit;
import com.orange.labs.shoppingassistant.cloud.ServiceAPI;
import com.orange.labs.shoppingassistant.db.SharedPreferencesManager;
import com.orange.labs.shoppingassistant.model.BotAndSelfMessageModel;
import com.orange.labs.shoppingassistant.model.DirectBuyNearestResponse;
import com.orange.labs.shoppingassistant.model.GetOffersRequestBody;
import com.orange.labs.shoppingassistant.model.LikeDislikeRequestBody;
import com.orange.labs.shoppingassistant.model.NearbyOffersResponseBody;
import com.orange.labs.shoppingassistant.viewmodel.ChatBotViewModel;
import com.orange.labs.shoppingassistant.viewmodel.NeedLocationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: the conversation with the assistant. Its rows are the chat bubbles and the
 * lists the assistant and the REST server answer; the menu opens the other screens.
 */
public class ChatActivity extends AppCompatActivity implements OnChildListClickListener, NeedLocationListener {

    /**
     * Request code that onRequestPermissionsResult matches to know the answer is for the location
     * request.
     */
    private static final int REQUEST_LOCATION = 1;
    /**
     * The event that opens the assistant's welcome intent.
     */
    private static final String WELCOME_EVENT = "WELCOME";
    /**
     * Sender ids passed with each bubble, so the user's text and the assistant's speech are built
     * with different ids.
     */
    private static final String SELF_ID = "1";
    private static final String BOT_ID = "2";

    /**
     * The row list the adapter shows; it is changed only together with the matching notify call,
     * as in addRow and the offers update observer.
     */
    private final List<Object> messages = new ArrayList<>();
    private ChatAdapter chatAdapter;
    private RecyclerView mRecyclerViewChat;
    private EditText mEditTextMessage;
    private View mLocationLayout;
    private ChatBotViewModel chatBotViewModel;
    /**
     * The intent of the assistant that asked for the location.
     */
    private String locationIntentName;
    /**
     * Last shared location; refreshVotedRow reuses it to reload the offers at the same place.
     */
    private Location location;
    /**
     * The row of the nearby offers the last like or dislike came from.
     */
    private int votedRowPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        setSupportActionBar(findViewById(R.id.chat_toolbar));

        mRecyclerViewChat = findViewById(R.id.chat_recycler_view);
        mRecyclerViewChat.setLayoutManager(new LinearLayoutManager(this));
        chatAdapter = new ChatAdapter(messages, this, this);
        mRecyclerViewChat.setAdapter(chatAdapter);
        mEditTextMessage = findViewById(R.id.et_chat_message);
        // The text is trimmed, so a blank message is ignored; the box is cleared before the text
        // is sent.
        findViewById(R.id.btn_send_message).setOnClickListener(v -> {
            String text = mEditTextMessage.getText().toString().trim();
            if (!text.isEmpty()) {
                mEditTextMessage.setText("");
                sendText(text);
            }
        });
        mLocationLayout = findViewById(R.id.location_layout);
        findViewById(R.id.btn_share_location).setOnClickListener(v -> shareLocation());

        ServiceAPI serviceAPI = Retrofit.getInstance().getExploreService();
        // ViewModelProviders keeps the same view model across configuration changes, so the
        // repositories and the location listener are set on it again on every onCreate.
        chatBotViewModel = ViewModelProviders.of(this).get(ChatBotViewModel.class);
        chatBotViewModel.setRepositoryCalls(new GetOffersRepositryCall(serviceAPI), new NearbyOffersRepositoryCall(serviceAPI),
                new LikeDislikeRepositoryCall(serviceAPI), new BuyNowRepositryCall(serviceAPI));
        chatBotViewModel.setNeedLocationListenr(this);

        // Each observer is tied to this activity's lifecycle, and each answer becomes a new row at
        // the bottom.
        chatBotViewModel.getBotSpeech().observe(this, speech -> addRow(new BotAndSelfMessageModel(speech, BOT_ID)));
        chatBotViewModel.getMainCatResponse().observe(this, response -> addRow(response.getMainCategories()));
        chatBotViewModel.getCategoryResponse().observe(this, response -> addRow(response.getCategories()));
        chatBotViewModel.getNearestResponse().observe(this, this::addRow);
        chatBotViewModel.getNearbyOffersResponseSingleLiveEvent().observe(this, this::addRow);
        chatBotViewModel.getBuyNowResponseBodySingleLiveEvent().observe(this, this::addRow);
        // Replaces the row at the stored vote position instead of appending, so a vote refreshes
        // that offers list in place.
        chatBotViewModel.updateNearbyOffersResponseSingleLiveEvent().observe(this, offers -> {
            messages.set(votedRowPosition, offers);
            chatAdapter.notifyItemChanged(votedRowPosition);
        });
        // The like or dislike answer is not shown; it triggers a reload of the offers, which comes
        // back through the update event above.
        chatBotViewModel.getLikeResponseBody().observe(this, response -> refreshVotedRow());
        chatBotViewModel.getDislikeResponseBody().observe(this, response -> refreshVotedRow());
        chatBotViewModel.getOffersResponseBodySingleLiveEvent().observe(this, response ->
                startActivity(new Intent(this, WebViewActivity.class).putExtra("offers_url", response.getOffersUrl())));
        chatBotViewModel.errorApiOfferEvent().observe(this, message -> Toast.makeText(this, message, Toast.LENGTH_LONG).show());
        chatBotViewModel.errorBuyNowEvent().observe(this, message -> Toast.makeText(this, message, Toast.LENGTH_LONG).show());

        // A restored activity has a saved state, so the welcome event is not sent again after, for
        // example, a rotation.
        if (savedInstanceState == null) {
            chatBotViewModel.callChatBotService(null, WELCOME_EVENT);
        }
        // RateThisApp counts this launch, then shows its rating dialog only when its own launch
        // and time conditions are met.
        RateThisApp.onCreate(this);
        RateThisApp.showRateDialogIfNeeded(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Class<?> screen;
        // Each known menu id opens one screen; any other id goes to the superclass, which reports
        // it as not handled.
        switch (item.getItemId()) {
            case R.id.action_profile:
                screen = UserProfile.class;
                break;
            case R.id.action_upload_offer:
                screen = UploadOfferActivity.class;
                break;
            case R.id.action_upload_item:
                screen = UploadItemToSellActivity.class;
                break;
            case R.id.action_settings:
                screen = SettingActivity.class;
                break;
            case R.id.action_about:
                screen = LegalActivity.class;
                break;
            case R.id.action_terms:
                screen = TermsActivity.class;
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        startActivity(new Intent(this, screen));
        return true;
    }

    /**
     * The user's text shows as their bubble and goes to the assistant.
     */
    private void sendText(String text) {
        addRow(new BotAndSelfMessageModel(text, SELF_ID));
        chatBotViewModel.callChatBotService(text, null);
    }

    /**
     * Appends, notifies only the new index and scrolls to it: with 4 rows already shown the new
     * row is index 4.
     */
    private void addRow(Object row) {
        messages.add(row);
        chatAdapter.notifyItemInserted(messages.size() - 1);
        mRecyclerViewChat.scrollToPosition(messages.size() - 1);
    }

    @Override
    public void showLocationLayout(String intentName) {
        // The intent name is kept so that onLocationShared later knows which answer to give.
        locationIntentName = intentName;
        mLocationLayout.setVisibility(View.VISIBLE);
    }

    private void shareLocation() {
        // Without the fine permission the request is made and the panel stays visible; when the
        // permission is granted, onRequestPermissionsResult calls this method again.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
            return;
        }
        mLocationLayout.setVisibility(View.GONE);
        // The observer removes itself on the first value, so one press yields one answer and later
        // location updates are ignored.
        chatBotViewModel.getLocationLiveData().observe(this, new Observer<Location>() {
            @Override
            public void onChanged(Location shared) {
                chatBotViewModel.getLocationLiveData().removeObserver(this);
                onLocationShared(shared);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this request code with a granted first result goes on; a denial leaves the panel
        // shown.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            shareLocation();
        }
    }

    /**
     * Answers the intent that asked: items to buy and nearby offers come from the REST server;
     * the agent hears the user's yes with the location, and answers the nearest shops.
     */
    private void onLocationShared(Location shared) {
        location = shared;
        // Matched by prefix: names starting with "Buy" go only to the buy-now request and the
        // assistant is not told. Names starting with "Nearby Offers" fetch offers and still send
        // "yes". Any other name only sends "yes".
        if (locationIntentName.startsWith("Buy")) {
            chatBotViewModel.buyNowRequest(location.getLatitude(), location.getLongitude());
            return;
        }
        if (locationIntentName.startsWith("Nearby Offers")) {
            chatBotViewModel.getNearbyOffers(location.getLatitude(), location.getLongitude(),
                    SharedPreferencesManager.getCategorySelected(this));
        }
        // Sent as user text with no event, the same way as a typed message.
        chatBotViewModel.callChatBotService("yes", null);
    }

    private void refreshVotedRow() {
        // Uses the stored location and the saved category, so the reload matches the list that was
        // voted on.
        chatBotViewModel.updateNearbyOffers(location.getLatitude(), location.getLongitude(),
                SharedPreferencesManager.getCategorySelected(this));
    }

    @Override
    public void onViewOnMapClicked(Double decimalLat, Double decimalLng, String place) {
        // For 48.85, 2.35 and "Shop A" this gives geo:48.85,2.35?q=Shop%20A, which opens a map app
        // at that place with the label.
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("geo:" + decimalLat + "," + decimalLng + "?q=" + Uri.encode(place))));
    }

    @Override
    public void onOfferClickListner(String shopName, String selectedCategory) {
        // The answer arrives through the offers observer, which opens the offers URL in
        // WebViewActivity.
        chatBotViewModel.getOfferRequest(new GetOffersRequestBody(shopName, selectedCategory));
    }

    /**
     * Picking a category acts exactly as typing it.
     */
    @Override
    public void onMainCategorySelected(String mainCategory) {
        sendText(mainCategory);
    }

    @Override
    public void onCategorySelected(String category) {
        sendText(category);
    }

    @Override
    public void onBuyItemClickListener(DirectBuyNearestResponse directBuyNearestResponse) {
        startActivity(new Intent(this, DirectBuyItemDetailsActivity.class).putExtra("direct_buy_item", directBuyNearestResponse));
    }

    @Override
    public void onLikeClickListener(String offerId, int position) {
        // The position is stored before the vote is sent, so the reloaded offers replace this row.
        votedRowPosition = position;
        chatBotViewModel.sendLike(new LikeDislikeRequestBody(offerId, SharedPreferencesManager.getUserId(this)));
    }

    @Override
    public void onDislikeClickListener(String offerId, int position) {
        votedRowPosition = position;
        chatBotViewModel.sendDislike(new LikeDislikeRequestBody(offerId, SharedPreferencesManager.getUserId(this)));
    }

    @Override
    public void onNearbyOfferClickListener(NearbyOffersResponseBody nearbyOffersResponseBody) {
        new NearbyOfferDetailsDialog(this, nearbyOffersResponseBody).show();
    }
}
