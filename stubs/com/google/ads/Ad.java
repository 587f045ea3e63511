/* Stand-in for the old AdMob SDK's com.google.ads.Ad: the ad a listener is told about. */
package com.google.ads;

/**
 * Empty here, while the SDK's Ad declares methods such as loadAd and isReady.
 */
public interface Ad {
}
