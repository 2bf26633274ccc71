package com.orange.labs.shoppingassistant.adapters;

/**
 * Implemented by UserProfile. adapterPosition is the row removed once the delete response arrives.
 */
public interface DeleteCardListener {

    /**
     * This is delete card listener
     * @param cardID
     * @param adapterPosition
     */
    void deleteCard(int cardID, int adapterPosition);
}
