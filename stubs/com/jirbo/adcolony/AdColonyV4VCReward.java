package com.jirbo.adcolony;

/**
 * Stand-in for AdColony's rewarded-video (V4VC) result.
 */
public class AdColonyV4VCReward {
    private final boolean success;

    public AdColonyV4VCReward(boolean success) {
        this.success = success;
    }

    public boolean success() {
        return success;
    }
}
