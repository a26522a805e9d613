package com.mopub.simpleadsdemo;

/*
 * This is an abstract class containing the ad unit IDs used by the ad activities.
 */
public abstract class SimpleAdsDemoConstants
{
    // Standard banner (320x50) ad unit ID.
    final static public String PUB_ID_320x50 = "YOUR_MOPUB_AD_UNIT_ID";
    
    // Medium rectangle (300x250) ad unit ID.
    final static public String PUB_ID_300x250 = "YOUR_MOPUB_AD_UNIT_ID";
    
    // Interstitial (full-screen) ad unit ID.
    final static public String PUB_ID_INTERSTITIAL = "YOUR_MOPUB_AD_UNIT_ID";
}
