// Stand-in for the Google Mobile Ads SDK's LoadAdError: the reason an ad failed to load (the stand-in ads always load).
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
}
