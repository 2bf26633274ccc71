/*
 * Lists registered cards as radio buttons and keeps track of one selected card id. Until a row is
 * tapped, binding row 0 checks it and records its id. A tap stores the tapped position and card
 * id, then rebinds every row so that only the chosen one stays checked.
 */
package com.orange.labs.shoppingassistant.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.orange.labs.shoppingassistant.R;
import com.orange.labs.shoppingassistant.model.RegisterCardsModel;

import java.util.List;

public class PaymentOptionsAdapter extends RecyclerView.Adapter<PaymentOptionsAdapter.ViewHolder> {

    private List<RegisterCardsModel> cardsModels;
    /**
     * Position of the tapped row; -1 means nothing has been tapped yet, which makes row 0 the
     * default.
     */
    private int mSelectedItem = -1;
    /**
     * Stays 0 until row 0 is bound or a row is tapped.
     */
    private int selectedCardId =0;


    public PaymentOptionsAdapter(List<RegisterCardsModel> cardsModels){
        this.cardsModels = cardsModels;
    }

    /**
     * Returns the default first card's id once the list has been shown, or the last tapped card's
     * id.
     */
    public int getSelectedCardId() {
        return selectedCardId;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_select_option_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Shows the card number's characters from index 12 on, so a 16-digit number such as
        // 1234567812345678 shows "5678"; a number with fewer than 12 digits makes substring throw.
        holder.radioButtonSelectCard.setText(holder.radioButtonSelectCard.getContext().getResources().getString(R.string.encrypted_card_number, String.valueOf(cardsModels.get(position).getCardNumber()).substring(12)));
        // With no explicit choice the first card is checked by default and its id is recorded, so
        // getSelectedCardId has a value without a tap.
        if(mSelectedItem == -1 && position==0){
            holder.radioButtonSelectCard.setChecked(true);
            selectedCardId = cardsModels.get(position).getId();
        }else if(mSelectedItem == position) {
            holder.radioButtonSelectCard.setChecked(true);
        }else {
            holder.radioButtonSelectCard.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return cardsModels == null ? 0 : cardsModels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        RadioButton radioButtonSelectCard;

        public ViewHolder(View itemView) {
            super(itemView);
            radioButtonSelectCard = itemView.findViewById(R.id.rdio_btn_card_select);

            // One listener is shared by the row and its radio button, so a tap on either one
            // selects the card.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No position while the list is being laid out again after the last tap.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    mSelectedItem = getAdapterPosition();
                    selectedCardId = cardsModels.get(mSelectedItem).getId();
                    // A full rebind is needed because the previously checked row must be
                    // unchecked, and its position is not stored.
                    notifyDataSetChanged();

                }
            };
            itemView.setOnClickListener(clickListener);
            radioButtonSelectCard.setOnClickListener(clickListener);
        }
    }
}
