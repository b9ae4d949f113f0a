/*
 * Shows a channel's chat as a list of "author: body" lines. The channel arrives as a parcelable
 * intent extra, and the screen registers itself as the channel's listener and loads the last
 * MESSAGES_SHOWN messages. Both that history and live messages pass through onMessageAdded into
 * the adapter, and the listener is removed in onDestroy.
 */
package com.talvomex.twilio.chat;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvomex.R;
import com.talvomex.twilio.ChatUtill;
import com.twilio.chat.CallbackListener;
import com.twilio.chat.Channel;
import com.twilio.chat.ChannelListener;
import com.twilio.chat.Message;

import java.util.List;

/**
 * The booking's chat: the channel's messages, newest last, and a field to send more.
 */
public class MessageActivity extends Activity implements ChannelListener {
    /**
     * Limits only the history loaded on open; messages added later keep growing the list.
     */
    private static final int MESSAGES_SHOWN = 50;
    private Channel channel;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_message);
        ((TextView) findViewById(R.id.header_tv_label)).setText(ChatUtill.MERCHANT_NAME);
        findViewById(R.id.header_iv_back).setOnClickListener(v -> finish());
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.message_lv_messages)).setAdapter(adapter);
        channel = getIntent().getParcelableExtra("com.twilio.chat.Channel");
        channel.addListener(this);
        channel.getMessages().getLastMessages(MESSAGES_SHOWN, new CallbackListener<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                for (Message message : messages) {
                    onMessageAdded(message);
                }
            }
        });
        findViewById(R.id.message_btn_send).setOnClickListener(v -> sendMessage());
    }

    private void sendMessage() {
        EditText etMessage = findViewById(R.id.message_et_text);
        String body = etMessage.getText().toString().trim();
        // Blank or whitespace-only input is not sent.
        if (body.isEmpty()) {
            return;
        }
        channel.getMessages().sendMessage(Message.options().withBody(body), new CallbackListener<Message>() {
            @Override
            public void onSuccess(Message message) {
                // The field is cleared only in onSuccess, so the text stays in place when sending
                // does not succeed.
                etMessage.setText("");
            }
        });
    }

    @Override
    public void onMessageAdded(Message message) {
        adapter.add(message.getAuthor() + ": " + message.getMessageBody());
    }

    @Override
    protected void onDestroy() {
        // Removing the listener stops the channel from calling onMessageAdded on this activity
        // after it is destroyed.
        channel.removeListener(this);
        super.onDestroy();
    }
}
