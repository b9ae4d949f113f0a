/*
 * Loader screen that finds or creates the chat channel for one session, joins it, then opens
 * MessageActivity and finishes. onCreate takes the unique channel name from the "id" extra and the
 * friendly name from ChatUtill.BOOKING_CODE, becomes the shared chat client's listener, and starts
 * the lookup. A missing channel or a failed lookup leads to creating a public channel, which is
 * then joined. Client-wide callbacks only log or show toasts.
 */
package com.talvomex.twilio.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.twilio.chat.CallbackListener;
import com.twilio.chat.Channel;
import com.twilio.chat.Channels;
import com.twilio.chat.ChatClient;
import com.twilio.chat.ChatClientListener;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.StatusListener;
import com.twilio.chat.User;
import com.talvomex.MyApplication;
import com.talvomex.R;
import com.talvomex.twilio.ChatUtill;

import java.util.HashMap;
import java.util.Map;

public class ChannelAction extends Activity implements ChatClientListener {
    private static final Logger logger = Logger.getLogger(ChannelAction.class);
    private BasicChatClient basicClient;
    private static final Handler handler = new Handler();
    /**
     * Keyed by channel SID and filled only when this screen creates a channel. The local Channels
     * variables in the methods below shadow this field.
     */
    private Map<String, ChannelModel> channels = new HashMap<>();
    private TextView tvStatus;
    /*
     * A unique name is used to create the channel in the loadChannel method call.
     */
    private String DEFAULT_CHANNEL_NAME_UNIQUE;
    /**
     * This default is overwritten in onCreate by ChatUtill.BOOKING_CODE before anything uses it.
     */
    private String DEFAULT_CHANNEL_NAME  = "general";


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.chat_loader_layout);
        // This is the unique name used both to look up and to create the channel. It is null if
        // the intent carries no "id" extra.
        DEFAULT_CHANNEL_NAME_UNIQUE =    getIntent().getStringExtra("id");
        DEFAULT_CHANNEL_NAME    = ChatUtill.BOOKING_CODE;
        tvStatus    = findViewById(R.id.chatStatus);
        basicClient = MyApplication.get().getBasicClient();
        // The shared client's client-wide callbacks now come to this activity.
        basicClient.getChatClient().setListener(this);
        // The lookup runs last because it needs tvStatus and both channel names set above.
        loadChannels();
    }

    /*
     * Look up the session channel by its unique name, creating it if missing
     */
    private void loadChannels() {
        setStatus("Checking available sessions");

        Channels channels = basicClient.getChatClient().getChannels();
        channels.getChannel(DEFAULT_CHANNEL_NAME_UNIQUE, new CallbackListener<Channel>() {
            @Override
            public void onSuccess(Channel channel) {
                // A null result is treated like not-found. For example, the first visit for a new
                // id finds nothing and creates the channel.
                if (channel != null) {
                    joinChannel(channel);
                } else {
                    createChannelWithType();
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                // Every lookup error leads to creation, not only not-found. If creation then fails
                // too, its onError closes the screen.
                createChannelWithType();
            }
        });
    }

    /*
     * Join a selected channel
     */
    private void joinChannel(final Channel channel) {
        Log.e("Status","Channel Status : "+channel.getStatus());
        // A channel the user has already joined is opened directly, without another join request.
        if (channel.getStatus() == Channel.ChannelStatus.JOINED) {
            callMsgActivity(channel);
        } else {
            setStatus("Joining session");
            channel.join(new StatusListener() {

                @Override
                public void onSuccess() {
                    Log.e("Status","Channel Join Status : "+channel.getStatus());
                    callMsgActivity(channel);
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    Log.e("LOG", "" + errorInfo.getMessage());
                    Toast.makeText(ChannelAction.this, "" + errorInfo.getMessage(), Toast.LENGTH_SHORT).show();
                    // After a failed join, the message screen still opens if the user is
                    // NOT_PARTICIPATING. In any other status the loader stays up with only the
                    // toast.
                    if (channel.getStatus() == Channel.ChannelStatus.NOT_PARTICIPATING) {
                        callMsgActivity(channel);
                    }
                }
            });
        }
    }

    private void callMsgActivity(final Channel chan) {
        final Handler handler = new Handler();
        // The zero-delay post runs after this method returns, so finish() below is called before
        // the new activity starts.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ChannelAction.this, MessageActivity.class);
                // MessageActivity receives the channel and its SID as extras under these keys.
                intent.putExtra("com.twilio.chat.Channel", chan);
                intent.putExtra("C_SID", chan.getSid());
                startActivity(intent);
            }
        }, 0);

        // Finishing takes the loader off the back stack, so Back from the messages skips it.
        finish();
    }

    /*
     * Create a public channel for this session and join it.
     */
    private void createChannelWithType() {
        setStatus("creating chat session please wait..");

        Channels channels = basicClient.getChatClient().getChannels();
        final Channels.ChannelBuilder channelBuilder = channels.channelBuilder();

        // The friendly name is the booking code. The unique name is the id that loadChannels looks
        // up, so a later visit with the same id finds this channel.
        channelBuilder
                .withFriendlyName(DEFAULT_CHANNEL_NAME)
                .withUniqueName(DEFAULT_CHANNEL_NAME_UNIQUE)
                .withType(Channel.ChannelType.PUBLIC)
                .build(new CallbackListener<Channel>() {
                    @Override
                    public void onSuccess(Channel channel) {
                        logger.d("Successfully created a channel with options.");
                        // The prefix ChannelAction.this is needed because the local Channels
                        // variable named channels hides the map field.
                        ChannelAction.this.channels.put(channel.getSid(), new ChannelModel(channel));
                        joinChannel(channel);
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        logger.e("Error creating a channel");
                        Toast.makeText(ChannelAction.this, "" + errorInfo.getMessage(), Toast.LENGTH_SHORT).show();
                        // If creation fails there is no retry, and the screen closes after the
                        // toast.
                        finish();
                    }
                });
    }


    @Override
    public void onClientSynchronization(ChatClient.SynchronizationStatus synchronizationStatus) {
        logger.e("Received onClientSynchronization callback " + synchronizationStatus.toString());
    }

    /**
     * Every push-notification callback below shows the same generic toast, whatever its arguments.
     */
    @Override
    public void onNewMessageNotification(String s, String s1, long l) {
        MyApplication.get().showToast("Received new push notification");
    }

    @Override
    public void onAddedToChannelNotification(String s) {
        MyApplication.get().showToast("Received new push notification");

    }

    @Override
    public void onInvitedToChannelNotification(String s) {
        MyApplication.get().showToast("Received new push notification");
    }

    @Override
    public void onRemovedFromChannelNotification(String s) {
        MyApplication.get().showToast("Received new push notification");
    }

    /*
     * User updates are only logged
     */
    @Override
    public void onUserUpdated(User user, User.UpdateReason updateReason) {
        logger.e("Received onUserUpdated callback for " + updateReason.toString());
    }

    /*
     * User subscribe information is disregarded in this app.
     */
    @Override
    public void onUserSubscribed(User user) {
        logger.e("Received onUserSubscribed callback");
    }

    @Override
    public void onUserUnsubscribed(User user) {
        logger.e("Received onUserUnsubscribed callback");
    }

    /*
     * Notifications subscribe
     */
    @Override
    public void onNotificationSubscribed() {
        logger.d("Subscribed to push notifications");
        MyApplication.get().showToast("Subscribed to push notifications");
    }

    @Override
    public void onNotificationFailed(ErrorInfo errorInfo) {
        logger.d("Failed to subscribe to push notifications");
        MyApplication.get().showError("Failed to subscribe to push notifications", errorInfo);
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        MyApplication.get().showError("Received error", errorInfo);
    }

    /**
     * Changes to the channel list are ignored, because this screen deals only with the single
     * session channel.
     */
    @Override
    public void onChannelAdded(Channel channel) {
        //Ignore
    }

    @Override
    public void onChannelUpdated(Channel channel, Channel.UpdateReason updateReason) {
        //Ignore
    }

    @Override
    public void onChannelDeleted(Channel channel) {
        //Ignore
    }

    @Override
    public void onChannelInvited(Channel channel) {
        //Ignore
    }

    @Override
    public void onChannelSynchronizationChange(Channel channel) {
        //Ignore
    }

    @Override
    public void onConnectionStateChange(ChatClient.ConnectionState connectionState) {
        MyApplication.get().showToast("Transport state changed to " + connectionState.toString());
    }

    /**
     * Both token callbacks show only the generic notification toast.
     */
    @Override
    public void onTokenExpired() {
        MyApplication.get().showToast("Received new push notification");
    }

    @Override
    public void onTokenAboutToExpire() {
        MyApplication.get().showToast("Received new push notification");
    }

    private void setStatus(String msg) {
        // tvStatus is assigned in onCreate, so status updates work only after that.
        tvStatus.setText(msg);
    }
}
