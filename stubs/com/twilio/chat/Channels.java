// Stand-in for the Twilio Programmable Chat SDK (not served here): a small working chat service kept in
// the process: channels by unique name, join, members' messages sent and listed. See README.
package com.twilio.chat;

public class Channels {
    private final String identity;

    Channels(String identity) {
        this.identity = identity;
    }

    /** Answers the channel of that unique name, or an error when there is none. */
    public void getChannel(final String uniqueName, final CallbackListener<Channel> listener) {
        final ChatService.ChannelState state = ChatService.find(uniqueName);
        ChatService.post(() -> {
            if (state == null) {
                listener.onError(new ErrorInfo(50300, "Channel not found: " + uniqueName));
            } else {
                listener.onSuccess(new Channel(state, identity));
            }
        });
    }

    public ChannelBuilder channelBuilder() {
        return new ChannelBuilder();
    }

    public class ChannelBuilder {
        private String friendlyName;
        private String uniqueName;

        public ChannelBuilder withFriendlyName(String friendlyName) {
            this.friendlyName = friendlyName;
            return this;
        }

        public ChannelBuilder withUniqueName(String uniqueName) {
            this.uniqueName = uniqueName;
            return this;
        }

        public ChannelBuilder withType(Channel.ChannelType type) {
            return this;
        }

        public void build(final CallbackListener<Channel> listener) {
            final ChatService.ChannelState state = ChatService.create(uniqueName, friendlyName);
            ChatService.post(() -> {
                if (state == null) {
                    listener.onError(new ErrorInfo(50307, "Channel unique name already exists: " + uniqueName));
                } else {
                    listener.onSuccess(new Channel(state, identity));
                }
            });
        }
    }
}
