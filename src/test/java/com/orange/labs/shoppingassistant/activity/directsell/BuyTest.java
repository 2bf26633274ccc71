/*
 * Robolectric tests of the buy-now detail screen, each opening it through open() with a chosen
 * user and stock level. The first test saves a card in the Room database and waits for that save
 * before the screen opens, so the card list has it. It then changes the quantity, opens the
 * payment dialog, checks the total and the masked card, confirms, and reads the buy request from
 * the class's TestServer. The other tests cover a user with no card and an item with zero stock.
 */
package com.orange.labs.shoppingassistant.activity.directsell;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.orange.labs.shoppingassistant.R;
import com.orange.labs.shoppingassistant.TestServer;
import com.orange.labs.shoppingassistant.db.CardsEntity;
import com.orange.labs.shoppingassistant.db.InsertNewPaymentDBRepo;
import com.orange.labs.shoppingassistant.db.SharedPreferencesManager;
import com.orange.labs.shoppingassistant.db.UserCardEntity;
import com.orange.labs.shoppingassistant.db.UserEntity;
import com.orange.labs.shoppingassistant.model.DirectBuyNearestResponse;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.RecordedRequest;

import static com.orange.labs.shoppingassistant.TestServer.await;
import static com.orange.labs.shoppingassistant.TestServer.json;
import static com.orange.labs.shoppingassistant.TestServer.take;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buying an item of the buy-now list with a saved card.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyTest {

    /**
     * A single server serves all tests; only the purchase test queues a response.
     */
    @ClassRule
    public static final TestServer rule = new TestServer();

    /**
     * Stores the user id before the activity starts, then builds the item from JSON with the stock
     * inserted as the "quantity" number. The item reaches DirectBuyItemDetailsActivity as the
     * "direct_buy_item" extra.
     */
    private static DirectBuyItemDetailsActivity open(String userId, int stock) {
        SharedPreferencesManager.setUserID(RuntimeEnvironment.getApplication(), userId);
        DirectBuyNearestResponse item = new Gson().fromJson("{\"_id\":\"i1\",\"itemName\":\"Red scarf\","
                + "\"itemDesc\":\"Wool\",\"quantity\":" + stock + ",\"price\":12.5}", DirectBuyNearestResponse.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DirectBuyItemDetailsActivity.class)
                .putExtra("direct_buy_item", item);
        return Robolectric.buildActivity(DirectBuyItemDetailsActivity.class, intent).setup().get();
    }

    /**
     * Takes a root view, so it reads from both the activity's decor view and the dialog's.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void quantityWithinTheStockIsBoughtWithTheSavedCard() throws Exception {
        // The card row, its user and the link between them are saved together.
        InsertNewPaymentDBRepo cards = new InsertNewPaymentDBRepo();
        cards.saveCardToRoom(new UserEntity("u42", "Sally"), new CardsEntity(4111111111111111L, "12/27", "Sally"),
                new UserCardEntity(4111111111111111L, "u42"));
        // The save finishes off the test thread; opening the screen before the status turns TRUE
        // could list no card.
        await(() -> Boolean.TRUE.equals(cards.getCardSaveStatus().getValue()));
        rule.server.enqueue(json("{\"codeStatus\":200,\"message\":\"Bought\"}"));
        DirectBuyItemDetailsActivity activity = open("u42", 3);
        assertEquals("Red scarf", activity.getSupportActionBar().getTitle());
        // The activity loads its cards after setup, so the test waits until exactly the one saved
        // card is there.
        await(() -> activity.mRegisterCardsModels.size() == 1);

        // With a stock of 3, three taps on add show "3"; one tap on remove then brings it to "2".
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.add_more_item).performClick();
        }
        assertEquals("3", text(activity.getWindow().getDecorView(), R.id.select_qunitiy));
        activity.findViewById(R.id.remove_more_item).performClick();
        assertEquals("2", text(activity.getWindow().getDecorView(), R.id.select_qunitiy));

        activity.findViewById(R.id.btn_buy_item).performClick();
        Dialog payment = ShadowDialog.getLatestDialog();
        // Total = 2 items × 12.5 = 25.0, shown as the string of a double.
        assertEquals("25.0", text(payment.getWindow().getDecorView(), R.id.item_total_price));
        RecyclerView cardList = payment.findViewById(R.id.rv_payment_options_oauth);
        // Without a measure and layout pass the RecyclerView binds no rows and
        // findViewHolderForAdapterPosition returns null.
        cardList.measure(0, 0);
        cardList.layout(0, 0, 1000, 1000);
        RadioButton card = cardList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rdio_btn_card_select);
        // The card number shows only its last four digits, and the only card is selected from the
        // start.
        assertEquals("**** **** **** 1111", card.getText().toString());
        assertTrue(card.isChecked());

        payment.findViewById(R.id.confirm_btn_buy).performClick();
        // Confirm is disabled right after the first tap, so a second tap cannot send a second
        // purchase.
        assertFalse("a second tap must not buy again", payment.findViewById(R.id.confirm_btn_buy).isEnabled());
        RecordedRequest request = take(rule.server);
        assertEquals("/prime_zone/places/buy", request.getPath());
        // The body must hold exactly these fields in this order, with quantity as the number 2.
        assertEquals("{\"itemId\":\"i1\",\"quantity\":2,\"userId\":\"u42\"}", request.getBody().readUtf8());
        await(activity::isFinishing);
        assertEquals(activity.getString(R.string.thank_you_for_shopping), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutACardThePaymentDialogOffersToAddOne() {
        // User "u7" has no saved card; with a stock of 1, one tap on add shows "1".
        DirectBuyItemDetailsActivity activity = open("u7", 1);
        activity.findViewById(R.id.add_more_item).performClick();
        assertEquals("1", text(activity.getWindow().getDecorView(), R.id.select_qunitiy));

        activity.findViewById(R.id.btn_buy_item).performClick();
        Dialog payment = ShadowDialog.getLatestDialog();
        assertFalse(payment.findViewById(R.id.confirm_btn_buy).isEnabled());
        assertEquals(View.VISIBLE, payment.findViewById(R.id.tv_add_new_card).getVisibility());
        // With no card, confirm stays disabled and the add-card link is the way on: it closes the
        // dialog and opens AddPaymentCardActivity.
        payment.findViewById(R.id.tv_add_new_card).performClick();

        assertFalse(payment.isShowing());
        assertEquals(AddPaymentCardActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anItemOutOfStockCannotBeBought() {
        // A stock of 0 shows the not-in-stock label straight away.
        DirectBuyItemDetailsActivity activity = open("u42", 0);
        assertEquals(activity.getString(R.string.not_in_stock), text(activity.getWindow().getDecorView(), R.id.tv_avilable_in_stock));

        activity.findViewById(R.id.btn_buy_item).performClick();

        // Robolectric resets its shadows between tests, so a null latest dialog means the buy
        // button opened none and showed a toast instead.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(activity.getString(R.string.not_in_stock), ShadowToast.getTextOfLatestToast());
    }
}
