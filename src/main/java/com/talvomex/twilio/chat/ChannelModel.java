package com.talvomex.twilio.chat;

import com.twilio.chat.Channel;

/**
 * A channel this screen has created, kept by its sid.
 */
public class ChannelModel {
    private final Channel channel;

    public ChannelModel(Channel channel) {
        this.channel = channel;
    }
}
