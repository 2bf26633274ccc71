/*
 * Lists registered cards, each showing the last digits of its number and a delete icon. A tap on
 * that icon only reports the card id and row position to a DeleteCardListener. Rows leave the list
 * only when deleteCardFromItem is called, and a new list can replace the shown one through
 * addResponseToAdapter.
 */
package com.orange.labs.shoppingassistant.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.labs.shoppingassistant.R;
import com.orange.labs.shoppingassistant.model.RegisterCardsModel;

import java.util.List;

public class RegisteredCardAdapter extends RecyclerView.Adapter<RegisteredCardAdapter.ViewHolder> {

    List<RegisterCardsModel> registerCardsModels;
    DeleteCardListener onDeleteCardListener;


    public RegisteredCardAdapter(List<RegisterCardsModel> registerCardsModels, DeleteCardListener onDeleteCardListener) {
        this.registerCardsModels = registerCardsModels;
        this.onDeleteCardListener = onDeleteCardListener;
    }

    /**
     * Swaps in the new list reference and redraws every row; null is allowed and shows an empty
     * list.
     */
    public void addResponseToAdapter(List<RegisterCardsModel> registerCardsModels){
        this.registerCardsModels = registerCardsModels;
        notifyDataSetChanged();

    }

    /**
     * Removes the card from the shared list and animates the row away. The following rows are then
     * rebound so that their delete listeners capture their new positions. For example, deleting
     * index 0 of three cards rebinds the remaining two as 0 and 1.
     */
    public void deleteCardFromItem(int position) {
        registerCardsModels.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, registerCardsModels.size());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Same masking as the payment options list: the characters from index 12 on, which are the
        // last four digits of a 16-digit number.
        holder.mTextViewCardNumber.setText(holder.mTextViewCardNumber.getContext().getResources().getString(R.string.encrypted_card_number, String.valueOf(registerCardsModels.get(position).getCardNumber()).substring(12)));
        holder.mImageViewDeleteCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured at bind time, which is kept current by the
                // rebinding in deleteCardFromItem.
                onDeleteCardListener.deleteCard(registerCardsModels.get(position).getId(),position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Guards against a null list from the constructor or from addResponseToAdapter.
        return registerCardsModels == null ? 0 : registerCardsModels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView mTextViewCardNumber;
        ImageView mImageViewDeleteCard;

        public ViewHolder(View itemView) {
            super(itemView);
            mTextViewCardNumber = itemView.findViewById(R.id.tv_card_number);
            mImageViewDeleteCard = itemView.findViewById(R.id.delete_card);
        }
    }
}
