/*
 * Holds the message and time text views of one chat row, found under the same ids that
 * BotViewHolder uses, so either holder can bind a layout carrying both ids. Unlike BotViewHolder,
 * it keeps these fields private.
 */
package com.orange.labs.shoppingassistant.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.orange.labs.shoppingassistant.R;

public class SelfViewHolder extends RecyclerView.ViewHolder {

    private TextView message;
    private TextView message_bot_time;

    public TextView getMessage() {
        return message;
    }

    public void setMessage(TextView message) {
        this.message = message;
    }

    public TextView getMessage_bot_time() {
        return message_bot_time;
    }

    public void setMessage_bot_time(TextView message_bot_time) {
        this.message_bot_time = message_bot_time;
    }

    public SelfViewHolder(View v) {
        super(v);
        message = itemView.findViewById(R.id.message);
        message_bot_time = itemView.findViewById(R.id.message_bot_time);
    }
}
