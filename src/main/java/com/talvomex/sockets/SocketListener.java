/*
 * Callback that receives an event name and its JSON payload, which is null for connect.
 */
package com.talvomex.sockets;

import org.json.JSONObject;

public interface SocketListener {

    void onSocketReceived(String event, JSONObject jsonObject);
}
