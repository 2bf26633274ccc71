/*
 * Lists category items inside a chat row, each with its name, an icon loaded from a URL and a
 * custom font. A tap passes the category text to OnChildListClickListener.onCategorySelected.
 * ChatAdapter builds a new CategoryAdapter each time it binds a category row.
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
import com.orange.labs.shoppingassistant.model.CatItem;
import com.orange.labs.shoppingassistant.util.ImageUtil;
import com.orange.labs.shoppingassistant.util.TextUtils;
import com.orange.labs.shoppingassistant.viewholders.CategoryItemViewHolder;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryItemViewHolder> {

    OnChildListClickListener onChildListClickListener;
    private ArrayList<CatItem> catItems;
    private Context context;

    public CategoryAdapter(OnChildListClickListener onChildListClickListener, ArrayList<CatItem> catItems, Context context) {
        this.catItems = catItems;
        this.context = context;
        this.onChildListClickListener = onChildListClickListener;
    }

    @NonNull
    @Override
    public CategoryItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item, parent, false);
        return new CategoryItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryItemViewHolder holder, int position) {
        final CatItem catItem = catItems.get(position);
        holder.textViewCategroy.setText(catItem.getCategory());
        // ImageUtil is given the image view's own context, the icon URL, two drawables
        // (loading_image and sally) and the target view.
        ImageUtil.loadImage(holder.imageViewCategory.getContext(), catItem.getIconUrl(), R.drawable.loading_image, R.drawable.sally, holder.imageViewCategory);
        // The custom font is applied again on every bind, using a font name string read from the
        // app resources through PrimeApp.
        TextUtils.applyCustomFont(holder.textViewCategroy, PrimeApp.getInstance().getResources().getString(R.string.font__roboto_regular));
        // The click listener is set on every bind, which replaces the one left by a recycled
        // holder. It captures the final catItem of this position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChildListClickListener.onCategorySelected(catItem.getCategory());
            }
        });
    }

    @Override
    public int getItemCount() {
        return catItems.size();
    }
}
