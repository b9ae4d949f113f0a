// Stand-in for the Twilio Programmable Chat SDK (not served here): a small working chat service kept in
// the process: channels by unique name, join, members' messages sent and listed. See README.
package com.twilio.chat;

import android.content.Context;

public class ChatClient {
    public enum SynchronizationStatus { STARTED, CHANNELS_COMPLETED, COMPLETED, FAILED }

    public enum ConnectionState { CONNECTING, CONNECTED, DISCONNECTED, DENIED, FATAL_ERROR }

    private final String identity;
    private final Channels channels;
    private ChatClientListener listener;

    private ChatClient(String identity) {
        this.identity = identity;
        this.channels = new Channels(identity);
    }

    /** Signs in with an access token as the given identity; an empty token or identity is refused. */
    public static void create(Context context, String accessToken, String identity, final CallbackListener<ChatClient> listener) {
        if (accessToken == null || accessToken.isEmpty() || identity == null || identity.isEmpty()) {
            ChatService.post(() -> listener.onError(new ErrorInfo(20101, "Invalid access token")));
            return;
        }
        final ChatClient client = new ChatClient(identity);
        ChatService.post(() -> listener.onSuccess(client));
    }

    public String getMyIdentity() {
        return identity;
    }

    public Channels getChannels() {
        return channels;
    }

    public void setListener(ChatClientListener listener) {
        this.listener = listener;
    }
}
