package com.orange.labs.shoppingassistant.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Formats a card's expiry date as MM/YY while it is typed: digits only, the slash added after the
 * month, four digits at most.
 */
public class CreditCardExpiryTextWatcher implements TextWatcher {

    private final EditText editText;
    private boolean deleting;
    private boolean formatting;

    public CreditCardExpiryTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        deleting = count > after;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        String digits = s.toString().replaceAll("[^0-9]", "");
        if (digits.length() > 4) {
            digits = digits.substring(0, 4);
        }
        // the slash follows a typed month, but is not put back while the user deletes it
        String formatted = digits.length() > 2 || (digits.length() == 2 && !deleting)
                ? digits.substring(0, 2) + "/" + digits.substring(2) : digits;
        if (!formatted.equals(s.toString())) {
            formatting = true;
            editText.setText(formatted);
            editText.setSelection(formatted.length());
            formatting = false;
        }
    }
}
