/*
 * A shared timestamp format plus static, mutable chat fields visible to the whole process.
 * ChannelAction reads BOOKING_CODE as its channel's friendly name.
 */
package com.talvomex.twilio;

import java.text.SimpleDateFormat;

public class ChatUtill {
    public static final SimpleDateFormat CHAT_DATE  = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    public static String MERCHANT_NAME  = "";
    public static String MERCHANT_FNAME  = "";
    public static String IDENTITY_USER  = "";
    public static String BOOKING_CODE   = "";
    public static boolean IS_RELOAD = false;
}
