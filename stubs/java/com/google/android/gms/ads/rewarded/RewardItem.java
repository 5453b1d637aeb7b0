// Stand-in for the Google Mobile Ads SDK's RewardItem: the reward a stand-in rewarded ad grants (the app reads none of its members).
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
