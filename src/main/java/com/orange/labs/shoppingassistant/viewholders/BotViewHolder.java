/*
 * Holds the message and time text views of one chat row. They are found once by id when the holder
 * is built and handed out through getters; the setters only swap the held references and leave the
 * row's layout untouched.
 */
package com.orange.labs.shoppingassistant.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.orange.labs.shoppingassistant.R;

public class BotViewHolder extends RecyclerView.ViewHolder {

    TextView message;
    TextView message_bot_time;

    public TextView getMessage() {
        return message;
    }

    public void setMessage(TextView message) {
        this.message = message;
    }

    public TextView getMessage_bot_time() {
        return message_bot_time;
    }

    public void setMessageBotTime(TextView message_bot_time) {
        this.message_bot_time = message_bot_time;
    }

    public BotViewHolder(View v) {
        super(v);
        // itemView is the view that was passed to super, so these lookups only work after that
        // call.
        message = itemView.findViewById(R.id.message);
        message_bot_time = itemView.findViewById(R.id.message_bot_time);
    }
}
