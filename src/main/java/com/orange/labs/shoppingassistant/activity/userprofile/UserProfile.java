/*
 * Shows the signed-in user's name, email and phone number and the list of registered payment
 * cards, and lets the user add or delete cards. onCreate wires the views, creates the card adapter
 * with an empty list and registers three observers on UserProfileViewModel: profile data fills the
 * text views, card lists go to the adapter, and a delete result removes a row. The profile is
 * requested once in onCreate, while the cards are requested again on every onResume. Deleting goes
 * through deleteCard, which stores the row position in itemSelectedToDelete so that the delete
 * observer can remove that row later.
 */
package com.orange.labs.shoppingassistant.activity.userprofile;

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
import android.widget.TextView;

import com.orange.labs.shoppingassistant.R;
import com.orange.labs.shoppingassistant.activity.directsell.AddPaymentCardActivity;
import com.orange.labs.shoppingassistant.adapters.DeleteCardListener;
import com.orange.labs.shoppingassistant.adapters.RegisteredCardAdapter;
import com.orange.labs.shoppingassistant.cloud.ProfileCloudRepoCall;
import com.orange.labs.shoppingassistant.cloud.Retrofit;
import com.orange.labs.shoppingassistant.db.RetrieveAndDeleteRepoCallDB;
import com.orange.labs.shoppingassistant.db.SharedPreferencesManager;
import com.orange.labs.shoppingassistant.model.LoginResponsebody;
import com.orange.labs.shoppingassistant.viewmodel.UserProfileViewModel;

import java.util.Collections;

/**
 * User profile screen
 */
public class UserProfile extends AppCompatActivity implements DeleteCardListener {

    Toolbar mToolbar;
    TextView userNameTV;
    TextView userEmailTV;
    TextView userPhoneTV;
    TextView mTextViewAddNewCard;
    RecyclerView mRecyclerView;
    UserProfileViewModel userProfileViewModel;
    RegisteredCardAdapter mRegisteredCardAdapter;

    /**
     * Adapter position of the card whose deletion was last requested. It is set in deleteCard and
     * read when the delete result arrives, so only the latest request is remembered.
     */
    int itemSelectedToDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        mToolbar = findViewById(R.id.user_profile_toolbar);
        setSupportActionBar(mToolbar);
        // getSupportActionBar can return null, so the up arrow is enabled only when an action bar
        // exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        userNameTV = findViewById(R.id.user_name_tv);
        userEmailTV = findViewById(R.id.user_email_tv);
        userPhoneTV = findViewById(R.id.user_phonenumber_tv);

        mTextViewAddNewCard = findViewById(R.id.tv_add_new_card);
        mTextViewAddNewCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserProfile.this, AddPaymentCardActivity.class);
                startActivity(intent);
            }
        });

        mRecyclerView = findViewById(R.id.cards_history);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // The adapter starts with an empty list. The real cards arrive through the cards observer
        // after onResume requests them.
        mRegisteredCardAdapter = new RegisteredCardAdapter(Collections.emptyList(), this);
        mRecyclerView.setAdapter(mRegisteredCardAdapter);

        userProfileViewModel = ViewModelProviders.of(this).get(UserProfileViewModel.class);
        // The view model gets its cloud and local repository objects here, before the getProfile
        // request below uses it.
        userProfileViewModel.setRepositoryCalls(new ProfileCloudRepoCall(Retrofit.getInstance().getExploreService()), new RetrieveAndDeleteRepoCallDB());

        userProfileViewModel.getProfileResponseBodySingleLiveEvent().observe(this, this::updateUserData);
        userProfileViewModel.getProfile(SharedPreferencesManager.getUserId(this));

        userProfileViewModel.getCardsSingleLiveEventResponse().observe(this, registeredCards -> mRegisteredCardAdapter.addResponseToAdapter(registeredCards));
        // The emitted Integer is ignored. The row removed is the one saved by deleteCard.
        userProfileViewModel.getDeleteCardSingleLiveEventResponse().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                mRegisteredCardAdapter.deleteCardFromItem(itemSelectedToDelete);
            }
        });

    }

    private void updateUserData(LoginResponsebody loginResponsebody) {
        userNameTV.setText(loginResponsebody.getUser().getUsername());
        userEmailTV.setText(loginResponsebody.getUser().getEmail());
        userPhoneTV.setText(loginResponsebody.getUser().getPhoneNumber());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so all menu events are consumed here. Only the home (up)
        // button acts, and it runs the back behaviour.
        if (item != null && item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading in onResume also runs after returning from AddPaymentCardActivity, so a newly
        // added card appears without restarting the screen.
        userProfileViewModel.getRegisterCards(SharedPreferencesManager.getUserId(this));
    }

    @Override
    public void deleteCard(int cardID, int itemSelected) {
        this.itemSelectedToDelete = itemSelected;
        userProfileViewModel.deleteRegisterCard(cardID);
    }
}
