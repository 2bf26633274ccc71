/*
 * Shows one nearby item offered for direct sale, lets the user choose a quantity within its stock,
 * and buys it through a payment-card checkout dialog. The item arrives as a
 * DirectBuyNearestResponse in the launching intent. RetrieveAllCardsViewModel loads the user's
 * saved cards from the local database into mRegisterCardsModels and sends the purchase through the
 * cloud repository. The buy button opens the dialog built by selectPaymentCheckOut, which lists
 * those cards and enables confirm only when at least one card is loaded. Confirming posts a
 * BuyItemRequestBody, and the confirmation observer then closes both the dialog and the screen;
 * adding a card opens AddPaymentCardActivity, and onResume reloads the cards on return.
 */
package com.orange.labs.shoppingassistant.activity.directsell;

import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.orange.labs.shoppingassistant.R;
import com.orange.labs.shoppingassistant.adapters.PaymentOptionsAdapter;
import com.orange.labs.shoppingassistant.cloud.ConfirmedBuyItemCloudRepo;
import com.orange.labs.shoppingassistant.cloud.Retrofit;
import com.orange.labs.shoppingassistant.db.RetrieveAndDeleteRepoCallDB;
import com.orange.labs.shoppingassistant.db.SharedPreferencesManager;
import com.orange.labs.shoppingassistant.model.BuyConfirmationResponseBody;
import com.orange.labs.shoppingassistant.model.BuyItemRequestBody;
import com.orange.labs.shoppingassistant.model.DirectBuyNearestResponse;
import com.orange.labs.shoppingassistant.model.RegisterCardsModel;
import com.orange.labs.shoppingassistant.util.ImageUtil;
import com.orange.labs.shoppingassistant.util.TextUtils;
import com.orange.labs.shoppingassistant.viewmodel.RetrieveAllCardsViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DirectBuyItemDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Intent extra key under which the caller must put the item; onCreate cannot build the screen
     * without it, and it fails on requireNonNull if the intent carries no extras at all.
     */
    private final String DIRECT_BUY_ITEM = "direct_buy_item";
    DirectBuyNearestResponse buyNowResponse;
    TextView mTextViewPrice;
    TextView mTextViewItemTitle;
    TextView mTextViewInStock;
    TextView mMinse;
    TextView mAdd;
    TextView mTextViewItemDesc;
    TextView mTextViewQuantity;
    Button mButtonBuyNow;
    ImageView mImageViewItemImage;
    RetrieveAllCardsViewModel retrieveAllCardsViewModel;
    Toolbar mToolbarItemDetailsToolBar;
    /**
     * Chosen quantity, kept between 1 and the item's stock by onClick; it starts at 1 and is
     * multiplied by the price at checkout.
     */
    int quantityCounter = 1;
    /**
     * A single list instance shared with every PaymentOptionsAdapter; the cards observer refills
     * it in place rather than replacing it.
     */
    List<RegisterCardsModel> mRegisterCardsModels;
    /**
     * The current checkout dialog, replaced on each buy tap and read by both the confirm handler
     * and the confirmation observer.
     */
    Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direct_buy_item_details);
        mToolbarItemDetailsToolBar = findViewById(R.id.item_to_sell_details_toolbar);
        setSupportActionBar(mToolbarItemDetailsToolBar);

        buyNowResponse = (DirectBuyNearestResponse) Objects.requireNonNull(getIntent().getExtras()).get(DIRECT_BUY_ITEM);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Objects.requireNonNull(getSupportActionBar()).setTitle(buyNowResponse.getItemName());
        mRegisterCardsModels = new ArrayList<>();
        mTextViewPrice = findViewById(R.id.item_price);
        mTextViewItemTitle = findViewById(R.id.tv_item_title);
        mTextViewInStock = findViewById(R.id.tv_avilable_in_stock);
        mTextViewQuantity = findViewById(R.id.select_qunitiy);
        mTextViewItemDesc = findViewById(R.id.tv_item_decription);
        mImageViewItemImage = findViewById(R.id.iv_item_image);
        mButtonBuyNow = findViewById(R.id.btn_buy_item);
        mButtonBuyNow.setOnClickListener(this::onClick);
        mAdd = findViewById(R.id.add_more_item);
        mMinse = findViewById(R.id.remove_more_item);
        mAdd.setOnClickListener(this::onClick);
        mMinse.setOnClickListener(this::onClick);


        // Both repositories are set before the first database call below; the cloud repository
        // uses the shared Retrofit explore service.
        retrieveAllCardsViewModel = ViewModelProviders.of(this).get(RetrieveAllCardsViewModel.class);
        retrieveAllCardsViewModel.setRepositoryCalls(new ConfirmedBuyItemCloudRepo(Retrofit.getInstance().getExploreService()),
                new RetrieveAndDeleteRepoCallDB());

        retrieveAllCardsViewModel.callAllCardsFromDB(SharedPreferencesManager.getUserId(this));

        // Runs each time the database query publishes a card list, including the reloads triggered
        // from onResume.
        retrieveAllCardsViewModel.getAllCardsFromDB().observe(this, registerCardsModels -> {
            Objects.requireNonNull(mRegisterCardsModels).clear();
            mRegisterCardsModels.addAll(registerCardsModels);

        });


        // Any confirmation counts as success, whatever its body: it thanks the user, closes the
        // dialog opened by selectPaymentCheckOut and ends the screen.
        retrieveAllCardsViewModel.buyConfirmationResponse().observe(this, new Observer<BuyConfirmationResponseBody>() {
            @Override
            public void onChanged(@Nullable BuyConfirmationResponseBody buyConfirmationResponseBody) {
                Toast.makeText(DirectBuyItemDetailsActivity.this, R.string.thank_you_for_shopping, Toast.LENGTH_SHORT).show();
                mDialog.dismiss();
                finish();
            }
        });


        fillWithDetails(buyNowResponse);

    }


    private void fillWithDetails(DirectBuyNearestResponse detailsResponse) {
        // Shows the price text with "$" appended.
        mTextViewPrice.setText(String.valueOf(detailsResponse.getPrice()).concat("$"));
        mTextViewItemTitle.setText(detailsResponse.getItemName());
        mTextViewItemDesc.setText(TextUtils.getString(R.string.item_descrition).concat(detailsResponse.getItemDesc()));
        // Only a stock of exactly zero counts as out of stock; onClick applies the same test
        // before it opens checkout.
        if (detailsResponse.getQuantity() != 0) {
            mTextViewInStock.setText(TextUtils.getString(R.string.availabilty_in_stock));
            mTextViewInStock.setTextColor(getResources().getColor(R.color.green));
        } else {
            mTextViewInStock.setText(TextUtils.getString(R.string.not_in_stock));
            mTextViewInStock.setTextColor(getResources().getColor(R.color.red));
        }
        ImageUtil.loadImage(this, detailsResponse.getItemImageFullLink(),
                R.drawable.loading_image,
                R.drawable.sally, mImageViewItemImage);


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_buy_item:
                if (buyNowResponse.getQuantity() != 0) {
                    // The total is price times quantity: a price of 20 and a quantity of 3 give
                    // 60. The dialog shows it as "60.0" because it is passed as a double.
                    selectPaymentCheckOut(buyNowResponse.get_id(), (buyNowResponse.getPrice() * quantityCounter), quantityCounter);
                } else {
                    Toast.makeText(this, R.string.not_in_stock, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.add_more_item:
                // With a stock of 5, taps stop raising the count at 5; with a stock of 0 the
                // counter stays at 1, because 1 < 0 is false.
                if (quantityCounter < buyNowResponse.getQuantity()) {
                    quantityCounter++;
                    updateTheQuantity(quantityCounter);
                }
                break;
            case R.id.remove_more_item:
                // The count never goes below 1, so checkout always asks for at least one item.
                if (quantityCounter > 1) {
                    quantityCounter--;
                    updateTheQuantity(quantityCounter);
                }
                break;
        }
    }

    private void updateTheQuantity(int quantityCounter) {
        mTextViewQuantity.setText(String.valueOf(quantityCounter));
    }

    private void selectPaymentCheckOut(String itemId, double totalPrice, int quantityCounter) {
        // A new dialog is built on every buy tap, so it shows the total and the cards as they are
        // at that moment.
        mDialog = new Dialog(this);
        Objects.requireNonNull(mDialog.getWindow()).setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mDialog.setContentView(R.layout.payment_bill_dialog_layout);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        Button confirmBtn, cancelBtn;
        TextView addNewCardTV;
        TextView itemTotalPrice;
        confirmBtn = mDialog.findViewById(R.id.confirm_btn_buy);
        cancelBtn = mDialog.findViewById(R.id.cancel_btn_buy);
        addNewCardTV = mDialog.findViewById(R.id.tv_add_new_card);
        itemTotalPrice = mDialog.findViewById(R.id.item_total_price);

        RecyclerView mRvPaymentCards = mDialog.findViewById(R.id.rv_payment_options_oauth);
        itemTotalPrice.setText(String.valueOf(totalPrice));
        mRvPaymentCards.setHasFixedSize(true);
        mRvPaymentCards.setLayoutManager(new LinearLayoutManager(this));
        mRvPaymentCards.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL));
        // The adapter receives the shared list, so it shows whatever the last database load put
        // there.
        PaymentOptionsAdapter paymentOptionsAdapter = new PaymentOptionsAdapter(mRegisterCardsModels);
        mRvPaymentCards.setAdapter(paymentOptionsAdapter);


        // With no saved cards the list is hidden, confirm is disabled and only the add-card link
        // is offered, so confirm can be pressed only when cards were loaded.
        if (mRegisterCardsModels != null && !mRegisterCardsModels.isEmpty()) {
            mRvPaymentCards.setVisibility(View.VISIBLE);
            confirmBtn.setEnabled(true);
            addNewCardTV.setVisibility(View.GONE);
        } else {
            mRvPaymentCards.setVisibility(View.GONE);
            addNewCardTV.setVisibility(View.VISIBLE);
            confirmBtn.setEnabled(false);
        }

        // One tap buys once: the button stays disabled while the purchase is sent.
        confirmBtn.setOnClickListener(v -> {
            v.setEnabled(false);
            // The request carries the item id, the quantity and the user id; the total is only
            // displayed and is not sent.
            retrieveAllCardsViewModel.buyTheItemNow(new BuyItemRequestBody(itemId,
                    quantityCounter, SharedPreferencesManager.getUserId(mDialog.getContext())));
        });


        cancelBtn.setOnClickListener(v -> {
            mDialog.dismiss();

        });


        // The dialog is closed before leaving. After a card is added, the user taps buy again and
        // gets a new dialog with the reloaded cards.
        addNewCardTV.setOnClickListener(v -> {
            mDialog.dismiss();
            startActivity(new Intent(this, AddPaymentCardActivity.class));
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            if (item.getItemId() == android.R.id.home) {
                super.onBackPressed();
            }
        }


        // Returns true for every item; home behaves like the back button.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs when the user comes back from AddPaymentCardActivity, so a card saved there is in
        // mRegisterCardsModels for the next checkout dialog.
        retrieveAllCardsViewModel.callAllCardsFromDB(SharedPreferencesManager.getUserId(this));
    }
}
