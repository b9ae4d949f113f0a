// Stand-in for the Twilio Video SDK (its room service and native code can't run here): connecting to a
// room by name reports it connected under that name; disconnecting reports it disconnected. See README.
// A local track needs no microphone here.
package com.twilio.video;

import android.content.Context;

public class LocalAudioTrack {
    private LocalAudioTrack() {
    }

    public static LocalAudioTrack create(Context context, boolean enabled) {
        return new LocalAudioTrack();
    }

    public void release() {
    }
}
