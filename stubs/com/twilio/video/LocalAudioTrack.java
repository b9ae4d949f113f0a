// Stand-in for the Twilio Video SDK (its room service and native code can't run here): connecting to a
// room by name reports it connected under that name; disconnecting reports it disconnected. See README.
// A local track needs no microphone here.
package com.twilio.video;

import android.content.Context;

public class LocalAudioTrack {
    private boolean enabled;

    private LocalAudioTrack(boolean enabled) {
        this.enabled = enabled;
    }

    public static LocalAudioTrack create(Context context, boolean enabled) {
        return new LocalAudioTrack(enabled);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void release() {
        enabled = false;
    }
}
