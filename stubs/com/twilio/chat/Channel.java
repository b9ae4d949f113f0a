// Stand-in for the Twilio Programmable Chat SDK (not served here): a small working chat service kept in
// the process: channels by unique name, join, members' messages sent and listed. See README.
// A client's view of a channel: its status is whether that client's identity is a member.
package com.twilio.chat;

import android.os.Parcel;
import android.os.Parcelable;

public class Channel implements Parcelable {
    public enum ChannelStatus { JOINED, NOT_PARTICIPATING }

    public enum ChannelType { PUBLIC, PRIVATE }

    public enum UpdateReason { STATUS, ATTRIBUTES, FRIENDLY_NAME, UNIQUE_NAME }

    final ChatService.ChannelState state;
    final String identity;

    Channel(ChatService.ChannelState state, String identity) {
        this.state = state;
        this.identity = identity;
    }

    public String getSid() {
        return state.sid;
    }

    public String getFriendlyName() {
        return state.friendlyName;
    }

    public ChannelStatus getStatus() {
        synchronized (state) {
            return state.members.contains(identity) ? ChannelStatus.JOINED : ChannelStatus.NOT_PARTICIPATING;
        }
    }

    public void join(final StatusListener listener) {
        synchronized (state) {
            state.members.add(identity);
        }
        ChatService.post(listener::onSuccess);
    }

    public Messages getMessages() {
        return new Messages(this);
    }

    public void addListener(ChannelListener listener) {
        synchronized (state) {
            state.listeners.add(listener);
        }
    }

    public void removeListener(ChannelListener listener) {
        synchronized (state) {
            state.listeners.remove(listener);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(state.sid);
        dest.writeString(identity);
    }

    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel in) {
            ChatService.ChannelState state = ChatService.bySid(in.readString());
            return new Channel(state, in.readString());
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };
}
