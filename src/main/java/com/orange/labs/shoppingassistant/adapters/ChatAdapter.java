/*
 * Drives the main chat list, whose entries are plain Objects. A BotAndSelfMessageModel is one chat
 * bubble, and a List is a whole block of results shown in a nested RecyclerView. getItemViewType
 * picks a type from the entry's class or, for a list, from the class of its first element.
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the entry back and
 * fills the holder. On every bind, each list row gets a fresh child adapter and its own
 * LinearLayoutManager. The OnChildListClickListener given here is handed to every child adapter,
 * so taps in nested lists reach one handler.
 */
package com.orange.labs.shoppingassistant.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orange.labs.shoppingassistant.R;
import com.orange.labs.shoppingassistant.model.BotAndSelfMessageModel;
import com.orange.labs.shoppingassistant.model.CatItem;
import com.orange.labs.shoppingassistant.model.DirectBuyNearestResponse;
import com.orange.labs.shoppingassistant.model.MainCatItem;
import com.orange.labs.shoppingassistant.model.NearbyOffersResponseBody;
import com.orange.labs.shoppingassistant.model.NearestPlacesItem;
import com.orange.labs.shoppingassistant.util.TimeUtils;
import com.orange.labs.shoppingassistant.viewholders.BotViewHolder;
import com.orange.labs.shoppingassistant.viewholders.CategoryViewHolder;
import com.orange.labs.shoppingassistant.viewholders.DirectBuyViewHolder;
import com.orange.labs.shoppingassistant.viewholders.MainCategoryViewHolder;
import com.orange.labs.shoppingassistant.viewholders.NearbyOffersViewHolder;
import com.orange.labs.shoppingassistant.viewholders.SelfViewHolder;
import com.orange.labs.shoppingassistant.viewholders.ShopPlacesLabelViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * This is primary adapter which is consist of direct sell list, categories etc.
 */
public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes shared by getItemViewType, onCreateViewHolder and onBindViewHolder. All
     * three methods must agree on them.
     */
    private final int SELF = 1;
    private final int BOT = 2;
    private final int PLACES_LABEL_MAP = 3;
    private final int CATEGORY = 4;
    private final int MAIN_CATEGORY = 5;
    private final int NEARBY_OFFERS = 6;
    private final int DIRECT_BUY = 7;
    /**
     * An empty list gets its own type because it has no first element to inspect. It is shown as a
     * bot bubble with a no-data message.
     */
    private final int EMPTY_LIST_NO_DATA = 20;
    /**
     * Entries are read in place: the adapter only calls get and size on this list.
     */
    private List<Object> messageArrayList;
    OnChildListClickListener onChildListClickListener;
    private Context context;

    public ChatAdapter(List<Object> messageArrayList, Context context, OnChildListClickListener onChildListClickListener) {
        this.messageArrayList = messageArrayList;
        this.context = context;
        this.onChildListClickListener = onChildListClickListener;
    }


    @Override
    public int getItemViewType(int position) {

        Object model = messageArrayList.get(position);
        // A list entry is classified by its first element only, so each list is expected to hold a
        // single item class. For example, a list starting with a MainCatItem becomes
        // MAIN_CATEGORY.
        if (model instanceof List) {
            List<?> list = (List<?>) model;
            if (list.isEmpty()) {
                return EMPTY_LIST_NO_DATA;
            }
            if (list.get(0) instanceof NearestPlacesItem) {
                return PLACES_LABEL_MAP;
            }

            if (list.get(0) instanceof MainCatItem) {
                return MAIN_CATEGORY;
            }
            if (list.get(0) instanceof NearbyOffersResponseBody) {
                return NEARBY_OFFERS;
            }
            if (list.get(0) instanceof DirectBuyNearestResponse) {
                // Any non-empty list whose first element is none of the four checked classes, such
                // as a list of CatItem, falls through to CATEGORY.
                return DIRECT_BUY;
            } else {

                return CATEGORY;
            }
        } else if (model instanceof BotAndSelfMessageModel) {
            // A message whose id equals the string "1" becomes a SELF bubble. Every other id, such
            // as "2", is shown as BOT.
            return ((BotAndSelfMessageModel) model).getId().equals("1") ? SELF : BOT;
        }
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        // Each type inflates its layout with attachToRoot set to false, because RecyclerView
        // attaches the item view itself.
        switch (viewType) {
            case SELF:
                View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_self, parent, false);
                viewHolder = new SelfViewHolder(view1);
                break;
            case BOT:
                View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_bot, parent, false);
                viewHolder = new BotViewHolder(view2);
                break;
            case CATEGORY:
                View view4 = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_layout, parent, false);
                viewHolder = new CategoryViewHolder(view4);
                break;
            case MAIN_CATEGORY:
                View view5 = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_category_layout, parent, false);
                viewHolder = new MainCategoryViewHolder(view5);
                break;
            // Reuses the bot bubble layout and BotViewHolder, so the empty-list row looks like a
            // bot message.
            case EMPTY_LIST_NO_DATA:
                View view6 = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_bot, parent, false);
                viewHolder = new BotViewHolder(view6);
                break;
            case NEARBY_OFFERS:
                View view7 = LayoutInflater.from(parent.getContext()).inflate(R.layout.nearby_offers_layout, parent, false);
                viewHolder = new NearbyOffersViewHolder(view7);
                break;

            case DIRECT_BUY:
                View view8 = LayoutInflater.from(parent.getContext()).inflate(R.layout.direct_buy_layout, parent, false);
                viewHolder = new DirectBuyViewHolder(view8);
                break;

            case PLACES_LABEL_MAP:
            default:
                View view3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_places, parent, false);
                viewHolder = new ShopPlacesLabelViewHolder(view3);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Branches on the holder's own view type, so each cast matches the holder class that
        // onCreateViewHolder created for that type.
        switch (holder.getItemViewType()) {
            case SELF:
                configureSelfViewHolder((SelfViewHolder) holder, position);
                break;
            case CATEGORY:
                configureCategory((CategoryViewHolder) holder, position);
                break;
            case MAIN_CATEGORY:
                configureMainCategory((MainCategoryViewHolder) holder, position);
                break;
            case BOT:
                configureBotViewHolder((BotViewHolder) holder, position);
                break;
            case PLACES_LABEL_MAP:
            default:
                configureLabelAndMapViewHolder((ShopPlacesLabelViewHolder) holder, position);
                break;
            case NEARBY_OFFERS:
                configureNearbyOffers((NearbyOffersViewHolder) holder, position);
                break;
            case DIRECT_BUY:
                configureDirectBuy((DirectBuyViewHolder) holder, position);
                break;

            case EMPTY_LIST_NO_DATA:
                configureEmptyListBotViewHolder((BotViewHolder) holder);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return messageArrayList.size();
    }


    /**
     * Shows a fixed no-data text and never reads the entry, because the empty list has nothing to
     * display.
     */
    private void configureEmptyListBotViewHolder(BotViewHolder holder) {
        holder.getMessage().setText(R.string.no_data_avialable);
        holder.getMessage_bot_time().setText(TimeUtils.getCurrentTime());
    }

    /**
     * The message text comes from the model, while the time label is set from
     * TimeUtils.getCurrentTime on each bind.
     */
    private void configureBotViewHolder(BotViewHolder holder, int i) {
        final BotAndSelfMessageModel botAndSelfMessageModel = (BotAndSelfMessageModel) messageArrayList.get(i);
        holder.getMessage().setText(botAndSelfMessageModel.getMessage());
        holder.getMessage_bot_time().setText(TimeUtils.getCurrentTime());
    }

    /**
     * A new DirectBuyAdapter and layout manager are created on every bind, wrapping the entry's
     * list directly, so the nested list always follows the current entry.
     */
    private void configureDirectBuy(final DirectBuyViewHolder directBuyViewHolder, int position) {
        List<DirectBuyNearestResponse> buyNowResponses = (List<DirectBuyNearestResponse>) messageArrayList.get(position);
        DirectBuyAdapter directBuyAdapter = new DirectBuyAdapter(buyNowResponses, context, onChildListClickListener);
        directBuyViewHolder.getmRecyclerViewDirectBuy().setLayoutManager(new LinearLayoutManager(context));
        directBuyViewHolder.getmRecyclerViewDirectBuy().setAdapter(directBuyAdapter);
        directBuyAdapter.notifyDataSetChanged();

    }

    private void configureCategory(final CategoryViewHolder categoryViewHolder, int position) {
        // Casts to ArrayList rather than List because CategoryAdapter takes an ArrayList. The
        // entry must therefore be an ArrayList, or this cast throws ClassCastException.
        ArrayList<CatItem> categories = (ArrayList<CatItem>) messageArrayList.get(position);
        CategoryAdapter categoryAdapter = new CategoryAdapter(onChildListClickListener, categories, context);
        categoryViewHolder.getmRecyclerViewCategory().setLayoutManager(new LinearLayoutManager(context));
        categoryViewHolder.getmRecyclerViewCategory().setAdapter(categoryAdapter);
        categoryAdapter.notifyDataSetChanged();
    }


    private void configureMainCategory(final MainCategoryViewHolder categoryViewHolder, int position) {
        ArrayList<MainCatItem> categories = (ArrayList<MainCatItem>) messageArrayList.get(position);
        MainCategoryAdapter categoryAdapter = new MainCategoryAdapter(onChildListClickListener, categories, context);
        // Main categories are laid out horizontally. The other nested lists use the default
        // vertical LinearLayoutManager.
        categoryViewHolder.getmRecyclerViewCategory().setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        categoryViewHolder.getmRecyclerViewCategory().setAdapter(categoryAdapter);
        categoryAdapter.notifyDataSetChanged();
    }


    private void configureSelfViewHolder(SelfViewHolder holder, int position) {
        final BotAndSelfMessageModel botAndSelfMessageModel = (BotAndSelfMessageModel) messageArrayList.get(position);
        holder.getMessage().setText(botAndSelfMessageModel.getMessage());
        holder.getMessage_bot_time().setText(TimeUtils.getCurrentTime());
    }

    private void configureNearbyOffers(final NearbyOffersViewHolder nearbyOffersViewHolder, int position) {
        List<NearbyOffersResponseBody> nearbyOffersResponseBodies = (List<NearbyOffersResponseBody>) messageArrayList.get(position);
        // Unlike the other child adapters, NearbyOffersAdapter also receives this row's position
        // in the outer list.
        NearbyOffersAdapter nearbyOffersAdapter = new NearbyOffersAdapter(context, nearbyOffersResponseBodies, onChildListClickListener, position);
        nearbyOffersViewHolder.getmRecyclerView().setLayoutManager(new LinearLayoutManager(context));
        nearbyOffersViewHolder.getmRecyclerView().setAdapter(nearbyOffersAdapter);
        nearbyOffersAdapter.notifyDataSetChanged();
    }

    /**
     * Handles PLACES_LABEL_MAP entries, which are lists of NearestPlacesItem shown through
     * PlacesAdapter in a vertical list.
     */
    private void configureLabelAndMapViewHolder(final ShopPlacesLabelViewHolder labelAndMapViewHolder, int position) {
        List<NearestPlacesItem> nearestPlacesItems = (List<NearestPlacesItem>) messageArrayList.get(position);
        PlacesAdapter placesAdapter = new PlacesAdapter(context, nearestPlacesItems, onChildListClickListener);
        labelAndMapViewHolder.getmRecyclerViewPlaces().setLayoutManager(new LinearLayoutManager(context));
        labelAndMapViewHolder.getmRecyclerViewPlaces().setAdapter(placesAdapter);
        placesAdapter.notifyDataSetChanged();

    }
}
