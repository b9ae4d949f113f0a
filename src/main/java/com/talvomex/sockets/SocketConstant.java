/*
 * Event names and query keys shared by the sockets package. As interface fields they are
 * implicitly public, static and final.
 */
package com.talvomex.sockets;

public interface SocketConstant {

    String SOCKET_TYPE      = "user_type";
    String SOCKET_TOKEN     = "access_token";
    String SOCKET_CONNECT   = "connect:true";
    String EVENT_CURRENT_LOC = "update-current-location";
    String EVENT_CONNECT_TO_BE = "user-connect";

    String EVENT_LISTEN_SEND_LOC = "update-booking-location";
    String EVENT_LISTEN_FROM_BE = "user-connected";
}
