/*
 * Wraps a single ChatClient. login asks ChatClient.create for a signed-in client; on success it
 * keeps the client and tells the listener, and on failure only the error message reaches the
 * listener. getChatClient returns null until a sign-in has succeeded.
 */
package com.talvomex.twilio.chat;

import android.content.Context;

import com.twilio.chat.CallbackListener;
import com.twilio.chat.ChatClient;
import com.twilio.chat.ErrorInfo;

/**
 * The app's one chat client: signed in by the chat LoginActivity, then used by ChannelAction.
 */
public class BasicChatClient {
    private static final Logger logger = Logger.getLogger(BasicChatClient.class);
    private final Context context;
    private ChatClient chatClient;

    public interface LoginListener {
        void onLoginFinished();

        void onLoginError(String errorMessage);
    }

    public BasicChatClient(Context context) {
        this.context = context;
    }

    public void login(String accessToken, String identity, final LoginListener listener) {
        ChatClient.create(context, accessToken, identity, new CallbackListener<ChatClient>() {
            @Override
            public void onSuccess(ChatClient client) {
                logger.d("Signed in to chat as " + client.getMyIdentity());
                // The client is stored before the listener runs, so code started from
                // onLoginFinished already finds it through getChatClient; a later successful login
                // replaces it.
                chatClient = client;
                listener.onLoginFinished();
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                logger.e("Chat sign-in failed: " + errorInfo.getMessage());
                listener.onLoginError(errorInfo.getMessage());
            }
        });
    }

    public ChatClient getChatClient() {
        return chatClient;
    }
}
