// Stand-in for the Twilio Programmable Chat SDK (not served here): a small working chat service kept in
// the process: channels by unique name, join, members' messages sent and listed. See README.
package com.twilio.chat;

import java.util.ArrayList;
import java.util.List;

public class Messages {
    private final Channel channel;

    Messages(Channel channel) {
        this.channel = channel;
    }

    /** Sends as this client's identity; only a member may send. Every listener of the channel is told. */
    public void sendMessage(Message.Options options, final CallbackListener<Message> listener) {
        final ChatService.ChannelState state = channel.state;
        final Message message;
        final List<ChannelListener> listeners;
        synchronized (state) {
            if (!state.members.contains(channel.identity)) {
                ChatService.post(() -> listener.onError(new ErrorInfo(50400, "User not member of channel")));
                return;
            }
            message = new Message(state.messages.size(), channel.identity, options.body);
            state.messages.add(message);
            listeners = new ArrayList<>(state.listeners);
        }
        ChatService.post(() -> {
            listener.onSuccess(message);
            for (ChannelListener channelListener : listeners) {
                channelListener.onMessageAdded(message);
            }
        });
    }

    public void getLastMessages(int count, final CallbackListener<List<Message>> listener) {
        final List<Message> last;
        synchronized (channel.state) {
            List<Message> all = channel.state.messages;
            last = new ArrayList<>(all.subList(Math.max(0, all.size() - count), all.size()));
        }
        ChatService.post(() -> listener.onSuccess(last));
    }
}
