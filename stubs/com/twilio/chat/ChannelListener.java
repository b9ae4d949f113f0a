// Stand-in for the Twilio Programmable Chat SDK (not served here): a small working chat service kept in
// the process: channels by unique name, join, members' messages sent and listed. See README.
package com.twilio.chat;

public interface ChannelListener {
    void onMessageAdded(Message message);
}
