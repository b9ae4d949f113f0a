/*
 * Wraps one socket.io client connection. The Builder collects custom event names and one
 * SocketListener, and the constructor creates a websocket-only socket without opening it.
 * connect() attaches an EmitterListener for each lifecycle event and each custom event, then opens
 * the socket. send() emits with an acknowledgement routed back to the same listener. disconnect()
 * detaches those handlers, and destroy() closes the connection, so a full teardown takes both
 * calls.
 */
package com.talvomex.sockets;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;

import org.json.JSONObject;

public class SocketHelper {

    private Socket socket;
    private SocketListener listener;
    /**
     * The custom event names from Builder.addEvent. This stays null if addEvent was never called,
     * and the null checks below allow for that.
     */
    private String[] eventsArray;

    private final String TAG = SocketHelper.class.getCanonicalName();

    private SocketHelper(Builder builder) {
        this.eventsArray    = builder.events;
        this.listener       = builder.listener;

        try {
            IO.Options  options = new IO.Options();
            // Only the websocket transport is allowed, so the client never falls back to HTTP
            // long-polling.
            options.transports  = new String[] {"websocket"};
            options.reconnection = true;
            // forceNew gives this helper its own connection manager rather than a cached one
            // shared by URL. Closing this socket then leaves other helpers' sockets open.
            options.forceNew = true;

            // The setting talvomex.socket.url (a system property) points it elsewhere.
            socket  = IO.socket(System.getProperty("talvomex.socket.url", "http://203.0.113.10:3000"), options);
        } catch (URISyntaxException e) {
            // When the URI does not parse, socket stays null. Of the methods below, only destroy()
            // checks for that.
            e.printStackTrace();
        }
    }

    public void connect() {
        // socket.on adds handlers rather than replacing them. Calling connect() twice therefore
        // registers each event twice, and the listener sees each connect twice.
        socket.on(io.socket.client.Socket.EVENT_CONNECT, new EmitterListener(io.socket.client.Socket.EVENT_CONNECT, listener));
        socket.on(io.socket.client.Socket.EVENT_CONNECTING, new EmitterListener(io.socket.client.Socket.EVENT_CONNECTING, listener));
        socket.on(io.socket.client.Socket.EVENT_DISCONNECT, new EmitterListener(io.socket.client.Socket.EVENT_DISCONNECT, listener));
        socket.on(io.socket.client.Socket.EVENT_ERROR,      new EmitterListener(io.socket.client.Socket.EVENT_ERROR, listener));
        socket.on(io.socket.client.Socket.EVENT_CONNECT_ERROR,      new EmitterListener(io.socket.client.Socket.EVENT_CONNECT_ERROR, listener));
        socket.on(io.socket.client.Socket.EVENT_CONNECT_TIMEOUT,      new EmitterListener(io.socket.client.Socket.EVENT_CONNECT_TIMEOUT, listener));
        socket.on(io.socket.client.Socket.EVENT_RECONNECT,      new EmitterListener(io.socket.client.Socket.EVENT_RECONNECT, listener));
        socket.on(io.socket.client.Socket.EVENT_RECONNECT_ERROR,      new EmitterListener(io.socket.client.Socket.EVENT_RECONNECT_ERROR, listener));
        socket.on(io.socket.client.Socket.EVENT_RECONNECT_FAILED,      new EmitterListener(io.socket.client.Socket.EVENT_RECONNECT_FAILED, listener));
        socket.on(io.socket.client.Socket.EVENT_RECONNECT_ATTEMPT,      new EmitterListener(io.socket.client.Socket.EVENT_RECONNECT_ATTEMPT, listener));
        socket.on(io.socket.client.Socket.EVENT_RECONNECTING,      new EmitterListener(io.socket.client.Socket.EVENT_RECONNECTING, listener));
        socket.on(io.socket.client.Socket.EVENT_PING,      new EmitterListener(io.socket.client.Socket.EVENT_PING, listener));
        socket.on(io.socket.client.Socket.EVENT_PONG,      new EmitterListener(io.socket.client.Socket.EVENT_PONG, listener));

        // If no custom events were given, only the lifecycle events above get handlers.
        if (eventsArray != null) {
            for (int i = 0; i < eventsArray.length; i++) {
                socket.on(eventsArray[i], new EmitterListener(eventsArray[i], listener));
            }
        }

        // The socket is opened only when it is not already connected, so calling connect() again
        // does not open a second connection.
        if(!socket.connected()) {
            socket.connect();
        }
    }

    // Listeners live on the socket whether or not it is connected yet.
    public void on(String event) {
        // This adds a handler even for an event already in eventsArray. That event is then
        // delivered once per handler.
        socket.on(event, new EmitterListener(event, listener));
    }

    public void off(String event) {
        // This removes every handler for the event, including those attached by connect().
        socket.off(event);
    }

    // While not connected the socket keeps the message and sends it once it connects.
    public void send(final String socketEvent, JSONObject jsonObject) {
        if(!socket.connected()) {
            socket.connect();
        }
        // The Ack is passed as the last emit argument, so the server's reply for this message
        // comes back to the callback below rather than through an event handler.
        socket.emit(socketEvent, jsonObject, new Ack() {
            @Override
            public void call(Object... args) {
                // The reply is expected to carry at least two values. The second one, if it is a
                // JSONObject, is reported under the event name that was sent. For example, a reply
                // of (null, {"ok":true}) to "user-connect" reaches the listener as
                // ("user-connect", {"ok":true}).
                if (args[1] instanceof JSONObject) {
                    listener.onSocketReceived(socketEvent, (JSONObject) args[1]);
                }
            }
        });
    }

    public void disconnect() {
        // Handlers are removed only while connected, and the socket itself is left open. destroy()
        // is what closes it.
        if(socket.connected()) {
            socket.off(io.socket.client.Socket.EVENT_CONNECT);
            socket.off(io.socket.client.Socket.EVENT_CONNECTING);
            socket.off(io.socket.client.Socket.EVENT_DISCONNECT);

            socket.off(io.socket.client.Socket.EVENT_ERROR);
            socket.off(io.socket.client.Socket.EVENT_CONNECT_ERROR);
            socket.off(io.socket.client.Socket.EVENT_CONNECT_TIMEOUT);

            socket.off(io.socket.client.Socket.EVENT_RECONNECT);
            socket.off(io.socket.client.Socket.EVENT_RECONNECT_ERROR);
            socket.off(io.socket.client.Socket.EVENT_RECONNECT_FAILED);
            socket.off(io.socket.client.Socket.EVENT_RECONNECT_ATTEMPT);
            socket.off(io.socket.client.Socket.EVENT_RECONNECTING);

            socket.off(io.socket.client.Socket.EVENT_PING);
            socket.off(Socket.EVENT_PONG);

            if(eventsArray != null) {
                for (int i = 0; i < eventsArray.length; i++) {
                    socket.off(eventsArray[i]);
                }
            }
        }
    }

    /**
     * destroy() leaves the event handlers attached, so call disconnect() first if they should go
     * too.
     */
    public void destroy() {
        // A socket still connecting or reconnecting is closed too, so it stops trying.
        if(socket != null) {
            this.socket.disconnect();
        }
    }

    public static class Builder {

        private SocketListener listener;
        private String[] events;

        public Builder addEvent(String... events) {
            // This replaces any earlier list rather than adding to it. addEvent("a").addEvent("b")
            // registers only "b".
            this.events = events;
            return this;
        }

        public Builder addListener(SocketListener listener) {
            this.listener   = listener;
            return this;
        }

        public SocketHelper build() {
            // The socket is created here but is not connected until connect() or send() is called.
            return new SocketHelper(this);
        }
    }
}
