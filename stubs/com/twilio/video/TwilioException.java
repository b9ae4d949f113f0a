// Stand-in for the Twilio Video SDK (its room service and native code can't run here): connecting to a
// room by name reports it connected under that name; disconnecting reports it disconnected. See README.
package com.twilio.video;

public class TwilioException extends Exception {
    public TwilioException(String message) {
        super(message);
    }
}
