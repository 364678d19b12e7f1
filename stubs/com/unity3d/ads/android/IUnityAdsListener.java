package com.unity3d.ads.android;

/**
 * Stand-in for the Unity Ads listener; the stand-in SDK never calls it.
 */
public interface IUnityAdsListener {
}
