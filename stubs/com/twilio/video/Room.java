// Stand-in for the Twilio Video SDK (its room service and native code can't run here): connecting to a
// room by name reports it connected under that name; disconnecting reports it disconnected. See README.
package com.twilio.video;

import android.os.Handler;
import android.os.Looper;

public class Room {
    public enum State { CONNECTING, CONNECTED, RECONNECTING, DISCONNECTED }

    public interface Listener {
        void onConnected(Room room);

        void onConnectFailure(Room room, TwilioException twilioException);

        void onDisconnected(Room room, TwilioException twilioException);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final String name;
    private final Listener listener;
    private State state = State.CONNECTING;

    Room(String name, Listener listener) {
        this.name = name;
        this.listener = listener;
    }

    void connect(String accessToken) {
        MAIN.post(() -> {
            if (accessToken == null || accessToken.isEmpty() || name == null || name.isEmpty()) {
                state = State.DISCONNECTED;
                listener.onConnectFailure(this, new TwilioException("Invalid access token or room name"));
            } else if (state == State.CONNECTING) {
                state = State.CONNECTED;
                listener.onConnected(this);
            }
        });
    }

    public String getName() {
        return name;
    }

    public State getState() {
        return state;
    }

    public void disconnect() {
        if (state == State.DISCONNECTED) {
            return;
        }
        state = State.DISCONNECTED;
        MAIN.post(() -> listener.onDisconnected(this, null));
    }
}
