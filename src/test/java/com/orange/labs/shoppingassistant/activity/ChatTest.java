/*
 * Drives ChatActivity against the TestServer class rule. One MockWebServer answers both the agent
 * queries under /v1/query and the REST calls under /prime_zone/. A fresh Routes dispatcher per
 * test returns queued answers matched by path prefix, in the order they were added, and 404 once a
 * queue is empty. Each test queues its answers and calls startChat, which checks the WELCOME
 * event. It then clicks views and waits with await, which idles the main looper until a condition
 * holds. Nested RecyclerViews are measured and laid out by hand so their view holders exist.
 * shareLocation feeds a location fix and taps the share button that location flows wait for.
 */
package com.orange.labs.shoppingassistant.activity;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.orange.labs.shoppingassistant.R;
import com.orange.labs.shoppingassistant.TestServer;
import com.orange.labs.shoppingassistant.activity.directsell.DirectBuyItemDetailsActivity;
import com.orange.labs.shoppingassistant.activity.userprofile.UserProfile;
import com.orange.labs.shoppingassistant.adapters.NearbyOffersAdapter;
import com.orange.labs.shoppingassistant.adapters.PlacesAdapter;
import com.orange.labs.shoppingassistant.db.SharedPreferencesManager;
import com.orange.labs.shoppingassistant.model.DirectBuyNearestResponse;
import com.orange.labs.shoppingassistant.model.NearbyOffersResponseBody;
import com.orange.labs.shoppingassistant.model.NearestPlacesItem;
import com.orange.labs.shoppingassistant.viewholders.NearbyOffersItemViewHolder;
import com.orange.labs.shoppingassistant.viewholders.PlaceViewHolder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

import static com.orange.labs.shoppingassistant.TestServer.agentReply;
import static com.orange.labs.shoppingassistant.TestServer.await;
import static com.orange.labs.shoppingassistant.TestServer.json;
import static com.orange.labs.shoppingassistant.TestServer.take;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The conversation with the agent and the lists it leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * One place with coordinates, open now and with offers; a test removes opening_hours from it
     * to bind a place without that field.
     */
    private static final String PLACE = "{\"name\":\"Blue Shop\",\"vicinity\":\"1 Main Street\",\"rating\":4.5,"
            + "\"location\":{\"lat\":48.8566,\"lng\":2.3522},\"opening_hours\":{\"open_now\":true},\"hasOffers\":true}";
    /**
     * The LIKES marker is replaced with a count per answer, so answers before and after a like
     * differ only there.
     */
    private static final String OFFER = "{\"_id\":\"o1\",\"shopName\":\"Blue Shop\",\"offerName\":\"20% off shirts\","
            + "\"numberOfLikes\":LIKES,\"numberOfDislikes\":0}";

    @ClassRule
    public static final TestServer rule = new TestServer();
    private TestServer.Routes routes;


    @Before
    public void setUp() throws Exception {
        // The server is shared by every test in the class, so requests an earlier test left are
        // drained; the loop ends after 100 ms with no request.
        while (rule.server.takeRequest(100, TimeUnit.MILLISECONDS) != null) {
            // requests an earlier test left untaken
        }
        // A new Routes each test means no answer queued by an earlier test is left over.
        routes = new TestServer.Routes();
        rule.server.setDispatcher(routes);
        // The user id u42 is read back in the body of the like request.
        SharedPreferencesManager.setUserID(RuntimeEnvironment.getApplication(), "u42");
    }

    private static ChatActivity startChat() throws Exception {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        // The first request ChatActivity sends is the WELCOME event; take runs the main looper and
        // waits up to five seconds for it.
        assertEquals("WELCOME", body(take(rule.server)).getJSONObject("event").getString("name"));
        return chat;
    }

    private static JSONObject body(RecordedRequest request) throws Exception {
        return new JSONObject(request.getBody().readUtf8());
    }

    /**
     * The list is measured and laid out at 1080 by 20000 px so the RecyclerView binds view holders
     * for its rows; without a layout pass, findViewHolderForAdapterPosition can return null.
     */
    private static RecyclerView list(View parent, int id) {
        RecyclerView list = parent.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    private static View row(ChatActivity chat, int position) {
        // The whole chat list is laid out again on each call, so positions reflect the adapter's
        // latest rows.
        return list(chat.findViewById(android.R.id.content), R.id.chat_recycler_view)
                .findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * @return the first row holding a view with the id, or null
     */
    private static View rowWith(ChatActivity chat, int id) {
        // Rows are scanned in adapter order and each is laid out again, so the first match is
        // returned.
        for (int position = 0; position < rows(chat); position++) {
            if (row(chat, position).findViewById(id) != null) {
                return row(chat, position);
            }
        }
        return null;
    }

    private static int rows(ChatActivity chat) {
        // Counts adapter items, not laid-out children, so the count also covers rows not yet
        // bound.
        return ((RecyclerView) chat.findViewById(R.id.chat_recycler_view)).getAdapter().getItemCount();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void shareLocation(ChatActivity chat) {
        Application app = RuntimeEnvironment.getApplication();
        // Granting the fine location permission and simulating a fix at 48.85, 2.35 with the
        // current time; these coordinates appear later in requests as lat=48.85 and lng=2.35.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.85);
        here.setLongitude(2.35);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // The share button is tapped only once location_layout becomes visible, which the chat
        // shows when it asks for a location.
        await(() -> chat.findViewById(R.id.location_layout).getVisibility() == View.VISIBLE);
        chat.findViewById(R.id.btn_share_location).performClick();
    }

    @Test
    public void welcomeTypedTextAndTappedCategoriesGoToTheAgent() throws Exception {
        routes.answer("/v1/query", agentReply("Default Welcome Intent", "Hi, I am Sally.",
                        "{\"mainCategories\":[{\"category\":\"Nearest Shops\"}]}", null))
              .answer("/v1/query", agentReply("Nearest Shops", "Who are you shopping for?",
                        "{\"mainCategories\":[{\"category\":\"Kids\"}]}", null))
              .answer("/v1/query", agentReply("Default Welcome Intent - kids", "What are you looking for?",
                        "{\"categories\":[{\"category\":\"Toys\"}]}", null));
        ChatActivity chat = startChat();
        // The welcome answer adds two rows, its speech at row 0 and the category grid. The typed
        // message becomes row 2, and the next answer adds rows 3 and 4, with row 4 holding the
        // main categories grid.
        await(() -> rows(chat) == 2);
        assertEquals("Hi, I am Sally.", text(row(chat, 0), R.id.message));

        ((EditText) chat.findViewById(R.id.et_chat_message)).setText("Nearest Shops");
        chat.findViewById(R.id.btn_send_message).performClick();
        assertEquals("Nearest Shops", text(row(chat, 2), R.id.message));
        // The typed text is sent as a one-element JSON array under query.
        assertEquals("[\"Nearest Shops\"]", body(take(rule.server)).getJSONArray("query").toString());
        await(() -> rows(chat) == 5);

        RecyclerView mainCategories = list(row(chat, 4), R.id.main_grid_recycler_view);
        assertEquals("Kids", text(mainCategories.findViewHolderForAdapterPosition(0).itemView, R.id.main_category_item_label));
        // Tapping a category tile sends its label as the query, and the third answer adds three
        // rows, so the categories grid is row 7.
        mainCategories.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("[\"Kids\"]", body(take(rule.server)).getJSONArray("query").toString());
        await(() -> rows(chat) == 8);
        RecyclerView categories = list(row(chat, 7), R.id.gride_recycler_view);
        assertEquals("Toys", text(categories.findViewHolderForAdapterPosition(0).itemView, R.id.category_item_label));
        // Choosing Kids stores the category kid. The later tests show that the stored category is
        // what REST calls send, as id=men and "category":"women".
        assertEquals("kid", SharedPreferencesManager.getCategorySelected(chat));
    }

    @Test
    public void sharedLocationGoesToTheAgentWhichAnswersNearestPlaces() throws Exception {
        // This intent name makes the chat ask for a location. Its answers come in queue order: the
        // question, the answer to "yes", then the answer to the repeat event.
        String asking = "Welcome Intent - men - cat-done -get-places-by-location";
        routes.answer("/v1/query", agentReply(asking, "May I use your location?", null, null))
              .answer("/v1/query", agentReply(asking + " - yes", "Here are the nearest shops", null,
                        "{\"items\":[" + PLACE + "]}"))
              .answer("/v1/query", agentReply("Default Welcome Intent", "Anything else?", null, null));
        ChatActivity chat = startChat();

        shareLocation(chat);

        // Sharing sends "yes" with the fix's coordinates under location, then a separate
        // repeat_welcome_intent event.
        JSONObject yes = body(take(rule.server));
        assertEquals("[\"yes\"]", yes.getJSONArray("query").toString());
        assertEquals(48.85, yes.getJSONObject("location").getDouble("latitude"), 1e-9);
        assertEquals(2.35, yes.getJSONObject("location").getDouble("longitude"), 1e-9);
        assertEquals("repeat_welcome_intent", body(take(rule.server)).getJSONObject("event").getString("name"));
        await(() -> rows(chat) == 4);
        // The places list is row 1, just after the question's speech bubble.
        View place = list(row(chat, 1), R.id.places_list).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Blue Shop", text(place, R.id.place_title));
        // open_now true is shown as the is_open_now string.
        assertEquals(chat.getString(R.string.is_open_now), text(place, R.id.open_or_close));
    }

    @Test
    public void placeRowOpensTheMapAndTheShopOffersPage() throws Exception {
        // The answer's fulfillment data holds items, so its places list is row 0 and the speech
        // row follows, which gives two rows.
        routes.answer("/v1/query", agentReply("Nearest Shops", "Here are the nearest shops", null, "{\"items\":[" + PLACE + "]}"))
              .answer("/prime_zone/places/offers", json("{\"offersUrl\":\"http://shop.example/offers\"}"));
        SharedPreferencesManager.setCategorySelected(RuntimeEnvironment.getApplication(), "women");
        ChatActivity chat = startChat();
        await(() -> rows(chat) == 2);
        View place = list(row(chat, 0), R.id.places_list).findViewHolderForAdapterPosition(0).itemView;

        // The map intent is a geo URI built from the place's lat and lng, with its name
        // URL-encoded, "Blue Shop" becoming Blue%20Shop.
        place.findViewById(R.id.place_on_map).performClick();
        Intent map = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:48.8566,2.3522?q=Blue%20Shop", map.getDataString());

        // The has-offers button posts the shop name and the category stored above. Once the answer
        // arrives, WebViewActivity opens with its offersUrl as the offers_url extra.
        place.findViewById(R.id.places_has_offers).performClick();
        RecordedRequest request = take(rule.server);
        assertEquals("/prime_zone/places/offers", request.getPath());
        assertEquals("{\"shopName\":\"Blue Shop\",\"category\":\"women\"}", request.getBody().readUtf8());
        await(() -> shadowOf(chat).peekNextStartedActivity() != null);
        Intent page = shadowOf(chat).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://shop.example/offers", page.getStringExtra("offers_url"));
    }

    @Test
    public void nearbyOffersAreListedLikedRefreshedAndOpened() throws Exception {
        // Three agent answers, then community-offers twice: three likes at first, then four for
        // the refetch after the like.
        routes.answer("/v1/query", agentReply("Nearby Offers", "May I use your location to find offers?", null, null))
              .answer("/v1/query", agentReply("Nearby Offers - yes", "Here they are", null, null))
              .answer("/v1/query", agentReply("Default Welcome Intent", "Anything else?", null, null))
              .answer("/prime_zone/places/community-offers", json("[" + OFFER.replace("LIKES", "3") + "]"))
              .answer("/prime_zone/places/like", json("{}"))
              .answer("/prime_zone/places/community-offers", json("[" + OFFER.replace("LIKES", "4") + "]"));
        SharedPreferencesManager.setCategorySelected(RuntimeEnvironment.getApplication(), "men");
        ChatActivity chat = startChat();

        shareLocation(chat);

        // The offers list uses the same view id as the main categories grid, so rows are found by
        // that id rather than by position.
        int offersList = R.id.main_grid_recycler_view;
        await(() -> rowWith(chat, offersList) != null);
        View offer = list(rowWith(chat, offersList), offersList).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("20% off shirts", text(offer, R.id.offer_name));
        assertEquals("3", text(offer, R.id.nof_likes));
        // The offers query carries the fix's coordinates and the stored category as id.
        assertEquals("/prime_zone/places/community-offers?lat=48.85&lng=2.35&id=men",
                routes.received("/prime_zone/places/community-offers").getPath());

        // Liking posts the offer id with the user id set in setUp; the list is then fetched again,
        // and the second answer shows four likes.
        offer.findViewById(R.id.like_btn).performClick();
        assertEquals("{\"offerId\":\"o1\",\"userId\":\"u42\"}",
                routes.received("/prime_zone/places/like").getBody().readUtf8());
        await(() -> "4".equals(text(list(rowWith(chat, offersList), offersList)
                .findViewHolderForAdapterPosition(0).itemView, R.id.nof_likes)));

        // Tapping an offer opens NearbyOfferDetailsDialog with a floating window showing the
        // offer's name.
        list(rowWith(chat, offersList), offersList).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof NearbyOfferDetailsDialog);
        assertTrue("a dialog theme", ShadowDialog.getLatestDialog().getWindow().isFloating());
        assertEquals("20% off shirts", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.offer_name));
    }

    @Test
    public void buyNowListOpensTheItemDetails() throws Exception {
        // After the question no more agent answers are queued; sharing the location leads straight
        // to the REST call for nearby items.
        routes.answer("/v1/query", agentReply("Buy Nearby Items", "May I use your location to find items?", null, null))
              .answer("/prime_zone/places/nearby-items", json("{\"nearestItems\":[{\"_id\":\"i1\",\"itemName\":\"Red scarf\","
                      + "\"itemDesc\":\"Wool\",\"quantity\":2,\"price\":12.5}]}"));
        ChatActivity chat = startChat();

        shareLocation(chat);

        // Nearby items are queried with lat and lng only, without a category.
        assertEquals("/prime_zone/places/nearby-items?lat=48.85&lng=2.35", take(rule.server).getPath());
        await(() -> rows(chat) == 2);
        View item = list(row(chat, 1), R.id.direct_buy_recycler_view).findViewHolderForAdapterPosition(0).itemView;
        // The price 12.5 is shown with a $ suffix.
        assertEquals("12.5$", text(item, R.id.item_price));
        item.performClick();
        Intent details = shadowOf(chat).getNextStartedActivity();
        assertEquals(DirectBuyItemDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The chosen item travels to the details screen as a Serializable extra.
        assertEquals("Red scarf", ((DirectBuyNearestResponse) details.getSerializableExtra("direct_buy_item")).getItemName());
    }

    @Test
    public void failedAnswersDataFirstAndEmptyListsShowAsBubbles() throws Exception {
        // The first answer, status 206 with empty speech, is shown as the service_unavailable
        // bubble in row 0, the only row.
        routes.answer("/v1/query", json("{\"status\":{\"code\":206,\"errorType\":\"partial_content\"},"
                        + "\"result\":{\"metadata\":{\"intentName\":\"Default Welcome Intent\"},\"fulfillment\":{\"speech\":\"\"}}}"))
              .answer("/v1/query", agentReply("Nearest Shops", "Here are the nearest shops",
                        "{\"categories\":[{\"category\":\"Toys\"}]}", "{\"items\":[" + PLACE + "]}"))
              .answer("/v1/query", agentReply("Buy Nearby Items", "May I use your location to find items?", null, null))
              .answer("/prime_zone/places/nearby-items", json("{\"nearestItems\":[]}"))
              .answer("/v1/query", json("{\"status\":{\"code\":200},\"result\":{\"metadata\":{\"intentName\":\"Kids\"},"
                        + "\"fulfillment\":{\"messages\":[{\"type\":0},{\"type\":4,\"payload\":{\"categories\":[]}}]}}}"))
              .answer("/v1/query", agentReply("Nearest Shops", "No shops open now", null, "{}"))
              .answer("/v1/query", agentReply("Buy Nearby Items", "May I use your location to find items?", null, null));
        ChatActivity chat = startChat();
        await(() -> rows(chat) == 1);
        assertEquals(chat.getString(R.string.service_unavailable), text(row(chat, 0), R.id.message));

        ((EditText) chat.findViewById(R.id.et_chat_message)).setText("shops");
        chat.findViewById(R.id.btn_send_message).performClick();
        // The answer has both a categories payload and items data. Only the places list is shown,
        // so rows 1 to 3 hold the typed text and two rows of the answer, and no grid appears.
        await(() -> rows(chat) == 4);
        assertTrue(rowWith(chat, R.id.places_list) != null);
        assertTrue(rowWith(chat, R.id.gride_recycler_view) == null);

        ((EditText) chat.findViewById(R.id.et_chat_message)).setText("buy");
        chat.findViewById(R.id.btn_send_message).performClick();
        shareLocation(chat);
        await(() -> rows(chat) == 7);
        // An empty nearestItems list gives the no_data_avialable bubble at row 6, after the typed
        // text at row 4 and the question at row 5.
        assertEquals(chat.getString(R.string.no_data_avialable), text(row(chat, 6), R.id.message));

        // an answer without speech, then fulfillment data without items
        ((EditText) chat.findViewById(R.id.et_chat_message)).setText("kids");
        chat.findViewById(R.id.btn_send_message).performClick();
        // The answer with neither speech nor categories adds two rows, taking the count from 7 to
        // 9.
        await(() -> rows(chat) == 9);
        ((EditText) chat.findViewById(R.id.et_chat_message)).setText("shops");
        chat.findViewById(R.id.btn_send_message).performClick();
        await(() -> rows(chat) == 11);
        // Data without items still shows the speech, as row 10.
        assertEquals("No shops open now", text(row(chat, 10), R.id.message));

        // the buy-now list's server fails
        ((EditText) chat.findViewById(R.id.et_chat_message)).setText("buy");
        chat.findViewById(R.id.btn_send_message).performClick();
        shareLocation(chat);
        // The only nearby-items answer was used earlier, so Routes answers 404, which the chat
        // shows as the server_error toast.
        await(() -> chat.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void recycledRowsShowTheirOwnVotesAndOpeningHours() {
        Context context = RuntimeEnvironment.getApplication();
        ViewGroup parent = new FrameLayout(context);
        // OFFER has a single closing brace, so the replace adds "liked":true to the first offer
        // only; the second has no likes and no flag.
        List<NearbyOffersResponseBody> offers = new Gson().fromJson("[" + OFFER.replace("LIKES", "1")
                .replace("}", ",\"liked\":true}") + "," + OFFER.replace("LIKES", "0") + "]",
                new TypeToken<List<NearbyOffersResponseBody>>() { }.getType());
        NearbyOffersAdapter offersAdapter = new NearbyOffersAdapter(context, offers, null, 0);
        NearbyOffersItemViewHolder offer = offersAdapter.onCreateViewHolder(parent, 0);
        // One holder is bound to the liked offer, then to the other: like turns disabled, then
        // both buttons are enabled again, so rebinding resets the vote state.
        offersAdapter.onBindViewHolder(offer, 0);
        assertFalse(offer.getLikeBtn().isEnabled());
        offersAdapter.onBindViewHolder(offer, 1);
        assertTrue(offer.getLikeBtn().isEnabled());
        assertTrue(offer.getDislikeBtn().isEnabled());

        // The second place lacks opening_hours. Rebinding the same holder to it must clear the
        // earlier is_open_now text to an empty string.
        List<NearestPlacesItem> places = new Gson().fromJson("[" + PLACE + "," + PLACE.replace("\"opening_hours\":{\"open_now\":true},", "")
                + "]", new TypeToken<List<NearestPlacesItem>>() { }.getType());
        PlacesAdapter placesAdapter = new PlacesAdapter(context, places, null);
        PlaceViewHolder place = placesAdapter.onCreateViewHolder(parent, 0);
        placesAdapter.onBindViewHolder(place, 0);
        assertEquals(context.getString(R.string.is_open_now), text(place.itemView, R.id.open_or_close));
        placesAdapter.onBindViewHolder(place, 1);
        assertEquals("", text(place.itemView, R.id.open_or_close));
    }

    @Test
    public void theMenuOpensTheOtherScreens() throws Exception {
        ChatActivity chat = startChat();
        // items and screens are parallel arrays, so each menu item is checked against the screen
        // at the same index.
        int[] items = {R.id.action_profile, R.id.action_upload_offer, R.id.action_upload_item, R.id.action_settings,
                R.id.action_about, R.id.action_terms};
        Class<?>[] screens = {UserProfile.class, UploadOfferActivity.class, UploadItemToSellActivity.class,
                SettingActivity.class, LegalActivity.class, TermsActivity.class};
        Menu menu = ((Toolbar) chat.findViewById(R.id.chat_toolbar)).getMenu();
        for (int i = 0; i < items.length; i++) {
            chat.onOptionsItemSelected(menu.findItem(items[i]));
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // activity its own selection started.
            assertEquals(screens[i].getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
