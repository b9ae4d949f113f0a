/*
 * Turns socket.io emitter callbacks into SocketListener calls. Each instance is bound to one event
 * name when it is built, because the emitter does not pass the event name to call(). Lifecycle
 * events are only logged. Only the connect event and events without a case of their own reach the
 * listener.
 */
package com.talvomex.sockets;

import android.util.Log;

import io.socket.emitter.Emitter;

import org.json.JSONObject;

public class EmitterListener implements Emitter.Listener {

    private SocketListener listener;
    private String event;

    private final String TAG = getClass().getCanonicalName();

    public EmitterListener(String event, SocketListener listener) {
        this.event = event;
        this.listener = listener;
    }

    @Override
    public void call(Object... args) {

        // The switch tests the event name stored at construction, not anything in args, so one
        // class can serve every registration SocketHelper makes.
        switch (event) {
            case io.socket.client.Socket.EVENT_CONNECT:
                Log.e(TAG, "========Socket.EVENT_CONNECTED");
                // Connect carries no payload, so the listener gets the event name with a null
                // JSONObject.
                listener.onSocketReceived(event, null);
                break;
            case io.socket.client.Socket.EVENT_RECONNECT:
                Log.e(TAG, "========Socket.EVENT_RECONNECT");
                break;
            case io.socket.client.Socket.EVENT_CONNECTING:
                Log.e(TAG, "========Socket.EVENT_CONNECTING");
                break;
            case io.socket.client.Socket.EVENT_DISCONNECT:
                Log.e(TAG, "========Socket.EVENT_DISCONNECT");
                break;
            case io.socket.client.Socket.EVENT_ERROR:
                Log.e(TAG, "========Socket.EVENT_ERROR");
                break;
            case io.socket.client.Socket.EVENT_CONNECT_ERROR:
                Log.e(TAG, "========Socket.EVENT_CONNECT_ERROR");
                break;
            case io.socket.client.Socket.EVENT_CONNECT_TIMEOUT:
                Log.e(TAG, "========Socket.EVENT_CONNECT_TIMEOUT");
                break;
            case io.socket.client.Socket.EVENT_RECONNECT_ERROR:
                Log.e(TAG, "========Socket.EVENT_RECONNECT_ERROR");
                break;
            case io.socket.client.Socket.EVENT_RECONNECT_FAILED:
                Log.e(TAG, "========Socket.EVENT_RECONNECT_FAILED");
                break;
            case io.socket.client.Socket.EVENT_RECONNECTING:
                Log.e(TAG, "========Socket.EVENT_RECONNECTING");
                break;
            case io.socket.client.Socket.EVENT_PING:
                Log.e(TAG, "========Socket.EVENT_PING");
                break;
            case io.socket.client.Socket.EVENT_PONG:
                Log.e(TAG, "========Socket.EVENT_PONG");
                break;
            case io.socket.client.Socket.EVENT_MESSAGE:
                Log.e(TAG, "========Socket.EVENT_MESSAGE");
                break;

            // Custom events land here, and so does EVENT_RECONNECT_ATTEMPT, which SocketHelper
            // registers but which has no case above. Either one is forwarded only if its first
            // argument is a JSONObject.
            default:
                // Payloads of any other type, such as a JSONArray or a string, are dropped without
                // a log line.
                if (args[0] != null && listener != null && args[0] instanceof JSONObject) {
                    listener.onSocketReceived(event, (JSONObject) args[0]);
                }
        }

    }
}
