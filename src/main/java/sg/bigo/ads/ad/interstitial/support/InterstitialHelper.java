/*
 * Declares an empty final class that has no declared members.
 */
package sg.bigo.ads.ad.interstitial.support;

public final class InterstitialHelper {}
