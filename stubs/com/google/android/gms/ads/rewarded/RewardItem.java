// Stand-in for Google Mobile Ads' reward: what a watched ad earns; the app reads nothing of it.
package com.google.android.gms.ads.rewarded;

/**
 * Has no getAmount or getType.
 */
public class RewardItem {
}
