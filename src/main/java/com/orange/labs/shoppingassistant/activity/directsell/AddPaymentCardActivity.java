/*
 * Collects a payment card for the signed-in user, typed by hand or filled from a card.io scan, and
 * saves it through InsertPaymentCardViewModel. onCreate wires the views, reads the user id from
 * SharedPreferencesManager and subscribes to the view model's save status before any save can be
 * started. Tapping the add-card text runs prepareBeforeAddCard, which validates the fields and
 * hands three entities to the view model. The status LiveData then shows a toast, and on success
 * it closes the screen. The scan button launches CardIOActivity, and onActivityResult copies the
 * scanned number, expiry and holder name back into the same fields for the user to check before
 * saving.
 */
package com.orange.labs.shoppingassistant.activity.directsell;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.orange.labs.shoppingassistant.R;
import com.orange.labs.shoppingassistant.db.CardsEntity;
import com.orange.labs.shoppingassistant.db.InsertNewPaymentDBRepo;
import com.orange.labs.shoppingassistant.db.SharedPreferencesManager;
import com.orange.labs.shoppingassistant.db.UserCardEntity;
import com.orange.labs.shoppingassistant.db.UserEntity;
import com.orange.labs.shoppingassistant.util.CreditCardExpiryTextWatcher;
import com.orange.labs.shoppingassistant.viewmodel.InsertPaymentCardViewModel;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

public class AddPaymentCardActivity extends AppCompatActivity implements View.OnClickListener {


    InsertPaymentCardViewModel insertPaymentCardViewModel;
    Toolbar mToolbarBuyItemToolBar;
    /**
     * Read once in onCreate, and used as the key for both the UserEntity and the UserCardEntity
     * built on save.
     */
    String userId;
    TextView mTextViewAddCard;
    EditText mEditTextCardHolder;
    EditText mEditTextCardNumber;
    EditText mEditTextCVV;
    EditText mEditTextExpireDate;
    Button mButtonScanYourCard;
    /**
     * Request code that onActivityResult matches to recognise the card.io result; results with any
     * other code are ignored there.
     */
    private static final int MY_SCAN_REQUEST_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card_payment);
        mToolbarBuyItemToolBar = findViewById(R.id.confirm_payment_toolbar);
        setSupportActionBar(mToolbarBuyItemToolBar);
        userId = SharedPreferencesManager.getUserId(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mEditTextCardHolder = findViewById(R.id.card_holder_name);
        mEditTextCardNumber = findViewById(R.id.card_number);
        mEditTextCVV = findViewById(R.id.card_cvv);
        mEditTextExpireDate = findViewById(R.id.card_expire_date);
        mButtonScanYourCard = findViewById(R.id.btn_scan_your_card);
        mButtonScanYourCard.setOnClickListener(this);
        mTextViewAddCard = findViewById(R.id.tv_add_new_card);
        mTextViewAddCard.setOnClickListener(this);
        insertPaymentCardViewModel = ViewModelProviders.of(this).get(InsertPaymentCardViewModel.class);
        // The repository is set here, before any click can reach insertCardInRoom.
        insertPaymentCardViewModel.setRepositoryCalls(new InsertNewPaymentDBRepo());
        // A true status shows a success toast and finishes, so the calling screen comes back into
        // view; false keeps the form open with its contents so the user can try again.
        insertPaymentCardViewModel.getCardSaveStatus().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                if (aBoolean) {
                    Toast.makeText(AddPaymentCardActivity.this, R.string.card_added_successfully, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(AddPaymentCardActivity.this, R.string.error_occourd, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Formats the expiry field as it changes; the values that onActivityResult writes with
        // setText also pass through this watcher.
        mEditTextExpireDate.addTextChangedListener(new CreditCardExpiryTextWatcher(mEditTextExpireDate));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            if (item.getItemId() == android.R.id.home) {
                super.onBackPressed();
            }
        }


        // Returns true for every item, so no menu item is handed on to the superclass; home
        // behaves like the back button.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_scan_your_card:
                onScanPress();
                break;
            case R.id.tv_add_new_card:
                prepareBeforeAddCard();
                break;
        }
    }

    private void prepareBeforeAddCard() {
        // The checks run in order: any blank field is reported first, then a trimmed number
        // shorter than 15 characters (14 digits is rejected, 15 or 16 pass), and only then is the
        // card saved.
        if (mEditTextCardHolder.getText().toString().trim().isEmpty()
                || mEditTextCardNumber.getText().toString().trim().isEmpty()
                || mEditTextCVV.getText().toString().trim().isEmpty()
                || mEditTextExpireDate.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "All fields required", Toast.LENGTH_LONG).show();
        } else if (mEditTextCardNumber.getText().toString().trim().length() < 15) {
            Toast.makeText(this, "Check Card Number", Toast.LENGTH_SHORT).show();
        } else {
            // The number is parsed separately for each entity: CardsEntity holds the number,
            // expiry and holder, and UserCardEntity links that number to userId.
            insertPaymentCardViewModel.insertCardInRoom(new UserEntity(userId, mEditTextCardHolder.getText().toString().trim()),
                    new CardsEntity(Long.valueOf(mEditTextCardNumber.getText().toString().trim()), mEditTextExpireDate.getText().toString().trim(),
                            mEditTextCardHolder.getText().toString().trim()),
                    new UserCardEntity(Long.valueOf(mEditTextCardNumber.getText().toString().trim()), userId));
        }
    }


    public void onScanPress() {
        Intent scanIntent = new Intent(this, CardIOActivity.class);

        // card.io is asked for the expiry but not the CVV or postal code, so the CVV field still
        // has to be typed by hand.
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);

        startActivityForResult(scanIntent, MY_SCAN_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MY_SCAN_REQUEST_CODE) {
            // When the result has no data or no scan result, it is reported as a cancelled scan
            // and the fields are left unchanged.
            if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                CreditCard creditCard = data.getParcelableExtra(
                        CardIOActivity.EXTRA_SCAN_RESULT);
                mEditTextCardNumber.setText(String.valueOf(creditCard.cardNumber));
                // The expiry is written only when card.io reports it valid; otherwise the field
                // keeps its text. substring(2) keeps the last two digits of a four-digit year, so
                // month 3 gives "03/" and month 11 gives "11/", each followed by those two digits.
                if (creditCard.isExpiryValid()) {
                    // Expiry is shown as MM/YY, single-digit months get a leading zero
                    if (creditCard.expiryMonth < 10 && creditCard.expiryMonth > 0) {
                        mEditTextExpireDate.setText("0".concat(String.valueOf(creditCard.expiryMonth)) + "/" + String.valueOf(creditCard.expiryYear).substring(2));
                    } else {
                        mEditTextExpireDate.setText(creditCard.expiryMonth + "/" + String.valueOf(creditCard.expiryYear).substring(2));
                    }
                }
                mEditTextCardHolder.setText(creditCard.cardholderName);

            } else {
                Toast.makeText(AddPaymentCardActivity.this, "Scan was canceled.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
