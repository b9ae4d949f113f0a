// Stand-in for the Twilio Programmable Chat SDK (not served here): a small working chat service kept in
// the process: channels by unique name, join, members' messages sent and listed. See README.
// The service's state: every channel by sid and by unique name, with its members, messages and listeners.
package com.twilio.chat;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ChatService {
    static final class ChannelState {
        final String sid;
        final String uniqueName;
        final String friendlyName;
        final Set<String> members = new HashSet<>();
        final List<Message> messages = new ArrayList<>();
        final List<ChannelListener> listeners = new ArrayList<>();

        ChannelState(String sid, String uniqueName, String friendlyName) {
            this.sid = sid;
            this.uniqueName = uniqueName;
            this.friendlyName = friendlyName;
        }
    }

    private static final Map<String, ChannelState> BY_SID = new HashMap<>();
    private static final Map<String, ChannelState> BY_UNIQUE_NAME = new HashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ChatService() {
    }

    static synchronized ChannelState find(String uniqueName) {
        return BY_UNIQUE_NAME.get(uniqueName);
    }

    static synchronized ChannelState bySid(String sid) {
        return BY_SID.get(sid);
    }

    static synchronized ChannelState create(String uniqueName, String friendlyName) {
        if (uniqueName != null && BY_UNIQUE_NAME.containsKey(uniqueName)) {
            return null;
        }
        ChannelState state = new ChannelState("CH" + (BY_SID.size() + 1), uniqueName, friendlyName);
        BY_SID.put(state.sid, state);
        if (uniqueName != null) {
            BY_UNIQUE_NAME.put(uniqueName, state);
        }
        return state;
    }

    /** Callbacks reach the caller later on the main thread, as the real service's do. */
    static void post(Runnable runnable) {
        MAIN.post(runnable);
    }
}
