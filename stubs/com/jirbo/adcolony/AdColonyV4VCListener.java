package com.jirbo.adcolony;

/**
 * Stand-in for AdColony's rewarded-video (V4VC) listener.
 */
public interface AdColonyV4VCListener {
    void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
