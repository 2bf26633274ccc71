/*
 * Lists top-level category names as text-only rows in a custom font. A tap passes the category
 * text to OnChildListClickListener.onMainCategorySelected. ChatAdapter shows this adapter in a
 * horizontal list for MAIN_CATEGORY rows and builds a new one on each bind.
 */
package com.orange.labs.shoppingassistant.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orange.labs.shoppingassistant.R;
import com.orange.labs.shoppingassistant.app.PrimeApp;
import com.orange.labs.shoppingassistant.model.MainCatItem;
import com.orange.labs.shoppingassistant.util.TextUtils;
import com.orange.labs.shoppingassistant.viewholders.MainCategoryItemViewHolder;

import java.util.ArrayList;

public class MainCategoryAdapter extends RecyclerView.Adapter<MainCategoryItemViewHolder> {

    OnChildListClickListener onChildListClickListener;
    private ArrayList<MainCatItem> mainCatItems;
    private Context context;

    public MainCategoryAdapter(OnChildListClickListener onChildListClickListener, ArrayList<MainCatItem> catItems, Context context) {
        this.mainCatItems = catItems;
        this.context = context;
        this.onChildListClickListener = onChildListClickListener;
    }

    @NonNull
    @Override
    public MainCategoryItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the context given to the constructor rather than the parent's, so that
        // context must be able to inflate views.
        View view = LayoutInflater.from(context).inflate(R.layout.main_category_item, parent, false);
        return new MainCategoryItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MainCategoryItemViewHolder holder, int position) {
        final MainCatItem mainCatItem = mainCatItems.get(position);
        holder.textViewCategroy.setText(mainCatItem.getCategory());
        // The font is applied on every bind, using the font name string read from the app
        // resources through PrimeApp.
        TextUtils.applyCustomFont(holder.textViewCategroy, PrimeApp.getInstance().getResources().getString(R.string.font__roboto_regular));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChildListClickListener.onMainCategorySelected(mainCatItem.getCategory());
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list must not be null, because it is sized here without a null check, unlike in
        // DirectBuyAdapter.
        return mainCatItems.size();
    }
}
