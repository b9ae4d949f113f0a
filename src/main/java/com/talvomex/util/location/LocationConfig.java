package com.talvomex.util.location;

/**
 * How a LocationBaseActivity asks for fixes: every timeInterval ms, repeated or once.
 */
public class LocationConfig {
    private long timeInterval = 5000L;
    private boolean repeated = true;

    public LocationConfig setTimeInterval(long timeInterval) {
        this.timeInterval = timeInterval;
        return this;
    }

    public LocationConfig setRepeated(boolean repeated) {
        this.repeated = repeated;
        return this;
    }

    public long getTimeInterval() {
        return timeInterval;
    }

    public boolean isRepeated() {
        return repeated;
    }
}
