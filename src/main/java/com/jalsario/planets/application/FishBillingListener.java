package com.jalsario.planets.application;

/**
 * Told by FishApplication about billing, unlock and download results. All but onItemDownloaded
 * arrive on the UI thread.
 */
public interface FishBillingListener {
    void onInventoryRetrieved();

    void onItemPurchased();

    void onItemPurchaseFailed();

    void onItemDownloaded();
}
