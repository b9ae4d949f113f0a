/*
 * Shows a loader while the shared chat client signs in. On success it hands the booking id on to
 * ChannelAction; on failure it shows the error as a toast and closes.
 */
package com.talvomex.twilio.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.talvomex.MyApplication;
import com.talvomex.R;
import com.talvomex.data.Dependencies;
import com.talvomex.twilio.ChatUtill;

/**
 * Signs the merchant in to chat with the booking's token, then opens the booking's channel.
 * Extras: token, id (booking id), fname and name (the patient's), code (booking code).
 */
public class LoginActivity extends Activity implements BasicChatClient.LoginListener {
    private String bookingId;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.chat_loader_layout);
        ((TextView) findViewById(R.id.chatStatus)).setText("Signing in to chat");
        Intent intent = getIntent();
        bookingId = intent.getStringExtra("id");
        // These static fields are set before sign-in starts so that the chat screens opened next
        // can read them; MessageActivity uses MERCHANT_NAME as its header.
        ChatUtill.MERCHANT_FNAME = intent.getStringExtra("fname");
        ChatUtill.MERCHANT_NAME = intent.getStringExtra("name");
        ChatUtill.BOOKING_CODE = intent.getStringExtra("code");
        // The identity passed to login is the stored user's merchantId.
        ChatUtill.IDENTITY_USER = Dependencies.getUserDetails().merchantId;
        MyApplication.get().getBasicClient().login(intent.getStringExtra("token"), ChatUtill.IDENTITY_USER, this);
    }

    @Override
    public void onLoginFinished() {
        startActivity(new Intent(this, ChannelAction.class).putExtra("id", bookingId));
        // Finishing after each outcome keeps this loader out of the back stack.
        finish();
    }

    @Override
    public void onLoginError(String errorMessage) {
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        finish();
    }
}
