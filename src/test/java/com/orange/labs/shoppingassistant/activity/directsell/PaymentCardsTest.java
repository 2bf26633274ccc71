/*
 * Robolectric tests of AddPaymentCardActivity and of the profile that lists cards. addCard fills
 * every field, typing the expiry one digit at a time so the field's formatter can insert the
 * slash, then taps save. One test reads the saved card back through RetrieveAndDeleteRepoCallDB
 * and through a raw query on the cards table. Another loads the profile from the TestServer and
 * deletes the card it lists. The rest check the card scanner result and the field checks. setUp
 * stores "u42" as the user before each test.
 */
package com.orange.labs.shoppingassistant.activity.directsell;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.orange.labs.shoppingassistant.R;
import com.orange.labs.shoppingassistant.TestServer;
import com.orange.labs.shoppingassistant.activity.userprofile.UserProfile;
import com.orange.labs.shoppingassistant.db.AppDatabase;
import com.orange.labs.shoppingassistant.db.RetrieveAndDeleteRepoCallDB;
import com.orange.labs.shoppingassistant.db.SharedPreferencesManager;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import static com.orange.labs.shoppingassistant.TestServer.await;
import static com.orange.labs.shoppingassistant.TestServer.json;
import static com.orange.labs.shoppingassistant.TestServer.take;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding a payment card (typed or scanned), and the profile with its cards.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentCardsTest {

    @ClassRule
    public static final TestServer rule = new TestServer();

    @Before
    public void setUp() {
        // The cards saved here, and the profile request path, are tied to "u42".
        SharedPreferencesManager.setUserID(RuntimeEnvironment.getApplication(), "u42");
    }

    /**
     * append adds to whatever the field already holds, so repeated calls build a value piece by
     * piece, as the expiry loop does.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).append(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static AddPaymentCardActivity addCard(String number) {
        AddPaymentCardActivity activity = Robolectric.buildActivity(AddPaymentCardActivity.class).setup().get();
        type(activity, R.id.card_holder_name, "Sally Shopper");
        type(activity, R.id.card_number, number);
        type(activity, R.id.card_cvv, "123");
        // Digits go in one at a time; the test that follows expects "1227" to end up as "12/27".
        for (char digit : "1227".toCharArray()) {
            type(activity, R.id.card_expire_date, String.valueOf(digit));
        }
        // On this screen tv_add_new_card is the control that saves the card.
        activity.findViewById(R.id.tv_add_new_card).performClick();
        return activity;
    }

    @Test
    public void aTypedCardIsSavedForTheUser() {
        AddPaymentCardActivity activity = addCard("5500000000000004");
        assertEquals("12/27", text(activity, R.id.card_expire_date));

        // The save runs off the test thread, so the checks wait until the activity is finishing.
        await(activity::isFinishing);
        assertEquals(activity.getString(R.string.card_added_successfully), ShadowToast.getTextOfLatestToast());
        RetrieveAndDeleteRepoCallDB cards = new RetrieveAndDeleteRepoCallDB();
        cards.retrieveRegisterCard("u42");
        // The cards arrive through LiveData, so the test waits for a value before reading the
        // first card.
        await(() -> cards.getCardsFromDB().getValue() != null);
        assertEquals(5500000000000004L, cards.getCardsFromDB().getValue().get(0).getCardNumber());
        // Reads every column of every row in the cards table and requires that none holds "123",
        // the CVV typed in addCard. try-with-resources closes the cursor.
        try (Cursor stored = AppDatabase.getInstance().getOpenHelper().getReadableDatabase().query("SELECT * FROM cards")) {
            while (stored.moveToNext()) {
                for (int column = 0; column < stored.getColumnCount(); column++) {
                    assertNotEquals("the security code is not kept", "123", stored.getString(column));
                }
            }
        }
    }

    @Test
    public void profileShowsTheUserAndListsAndDeletesTheirCards() {
        // The card is added, and its screen waited on, before the profile opens, so the card is in
        // the database to be listed.
        await(addCard("4111111111111111")::isFinishing);
        rule.server.enqueue(json("{\"codeStatus\":200,\"user\":{\"userId\":\"u42\",\"username\":\"Sally\","
                + "\"email\":\"sally@example.com\",\"phoneNumber\":\"33612345678\"}}"));

        UserProfile profile = Robolectric.buildActivity(UserProfile.class).setup().get();

        // The profile request puts the user id at the end of the path.
        assertEquals("/prime_zone/places/u42", take(rule.server).getPath());
        await(() -> "Sally".equals(text(profile, R.id.user_name_tv)));
        assertEquals("sally@example.com", text(profile, R.id.user_email_tv));
        assertEquals("33612345678", text(profile, R.id.user_phonenumber_tv));
        RecyclerView cards = profile.findViewById(R.id.cards_history);
        // Cards load after the user, so the test waits for a non-empty list.
        await(() -> cards.getAdapter().getItemCount() > 0);
        // The new card is expected in the last position, so the count is taken now to aim at it
        // and to check the deletion.
        int count = cards.getAdapter().getItemCount();
        cards.measure(0, 0);
        cards.layout(0, 0, 1000, 1000);
        assertEquals("**** **** **** 1111", ((TextView) cards.findViewHolderForAdapterPosition(count - 1)
                .itemView.findViewById(R.id.tv_card_number)).getText().toString());

        cards.findViewHolderForAdapterPosition(count - 1).itemView.findViewById(R.id.delete_card).performClick();
        // Deleting the card must shrink the list by exactly one.
        await(() -> cards.getAdapter().getItemCount() == count - 1);
    }

    @Test
    public void aScannedCardFillsTheFields() {
        AddPaymentCardActivity activity = Robolectric.buildActivity(AddPaymentCardActivity.class).setup().get();
        activity.findViewById(R.id.btn_scan_your_card).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CardIOActivity.class.getName(), scan.getComponent().getClassName());

        // Month 3 and year 2029 must show as "03/29": the month padded to two digits and the year
        // cut to its last two.
        CreditCard card = new CreditCard("4111111111111111", 3, 2029, "123", null, "Sally Shopper");
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, card));

        assertEquals("4111111111111111", text(activity, R.id.card_number));
        assertEquals("03/29", text(activity, R.id.card_expire_date));
        assertEquals("Sally Shopper", text(activity, R.id.card_holder_name));
    }

    @Test
    public void cardFieldsAreCheckedAndTheExpiryFormatted() {
        AddPaymentCardActivity activity = Robolectric.buildActivity(AddPaymentCardActivity.class).setup().get();
        // Saving with every field empty only shows a toast.
        activity.findViewById(R.id.tv_add_new_card).performClick();
        assertEquals("All fields required", ShadowToast.getTextOfLatestToast());

        EditText expiry = activity.findViewById(R.id.card_expire_date);
        expiry.append("1");
        expiry.append("2");
        // After two month digits the formatter adds the slash on its own.
        assertEquals("12/", expiry.getText().toString());
        expiry.getText().delete(2, 3);
        // Deleting the slash leaves "12"; removing text does not bring the slash back.
        assertEquals("12", expiry.getText().toString());
        expiry.append("2/7x9");
        // From "2/7x9" only "2" and "7" end up in the field, giving MM/YY; the typed slash, the
        // letter and the trailing 9 are not kept.
        assertEquals("12/27", expiry.getText().toString());

        type(activity, R.id.card_holder_name, "Sally Shopper");
        type(activity, R.id.card_number, "411111111111");
        type(activity, R.id.card_cvv, "123");
        activity.findViewById(R.id.tv_add_new_card).performClick();
        // A 12-digit number is rejected and the screen stays open.
        assertEquals("Check Card Number", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        ((EditText) activity.findViewById(R.id.card_number)).setText("378282246310005");
        activity.findViewById(R.id.tv_add_new_card).performClick();
        await(activity::isFinishing);
    }
}
