/*
 * Holds static lookup tables used across the app: language-code suffix lists, per-format ad unit
 * identifiers, a Base64-encoded in-app product id and a platform-dependent icon default. It also
 * offers a suffix check over the client-id table. Every field is static and final, and the class
 * is abstract, so its values are read without creating an instance.
 */
package com.zalnotor.utils;

import android.os.Build;

public abstract class Constants {

	/**
	 * Encoded once, at class load, from the platform default charset with Base64.DEFAULT flags;
	 * any value compared against it must be encoded the same way.
	 */
	public static final String INAPP_PRODUCT_ID_ENCODED = android.util.Base64.encodeToString("remove_ads".getBytes(), android.util.Base64.DEFAULT);

	/**
	 * True from API 26 upward, because N_MR1 is API 25; older releases default to false.
	 */
	public static final boolean DEFAULT_SHOW_ICON_ON_OTHER_APPS = Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1;

	public static final String[] ENGLISH_LIKE_CHAR_SET = {".af", ".az", ".be", ".fr", ".ca", ".de", ".eo", ".hmn", ".it", ".is", ".vi", ".tl", ".id", ".ig", ".ka", ".mi", ".mk", ".ms", ".mt", ".pt", ".mn", ".nl", ".tr", ".es", ".id", ".no", ".ha", ".ht", ".hy", ".bs", ".ceb", ".jw", ".yo", ".sl", ".sk", ".sr", ".sw", ".sq", ".so", ".zu"};

	public static final String[] BUILT_IN_KEYBOARD = {".ar", ".bn", ".gu", ".ur", ".mr", ".ne", ".hi", ".my", ".pa", ".km", ".ta", ".te", ".th", ".kn"};

	/**
	 * Unlike the other language tables, these entries have no leading dot, so they must be matched
	 * against a bare language code.
	 */
	public static final String[] TO_FONT_IN_SEARCH_FIELD = {"lo", "gu", "ta", "mr", "ne", "pa", "th", "hi", "te", "ka", "kn", "km"};

	/**
	 * There are four banner, four interstitial and four native ids but only three rewarded ids, so
	 * each array must be indexed within its own length.
	 */
	public static final String[] BANNER_AD_UNIT_IDS = {"YOUR_BANNER_AD_UNIT_ID_1", "YOUR_BANNER_AD_UNIT_ID_2", "YOUR_BANNER_AD_UNIT_ID_3", "YOUR_BANNER_AD_UNIT_ID_4"};
	public static final String[] INTERSTITIAL_AD_UNIT_IDS = {"YOUR_INTERSTITIAL_AD_UNIT_ID_1", "YOUR_INTERSTITIAL_AD_UNIT_ID_2", "YOUR_INTERSTITIAL_AD_UNIT_ID_3", "YOUR_INTERSTITIAL_AD_UNIT_ID_4"};
	public static final String[] NATIVE_EXPANDABLE_AD_UNIT_IDS = {"YOUR_NATIVE_AD_UNIT_ID_1", "YOUR_NATIVE_AD_UNIT_ID_2", "YOUR_NATIVE_AD_UNIT_ID_3", "YOUR_NATIVE_AD_UNIT_ID_4"};
	public static final String[] REWARDED_VIDEO_AD_UNIT_IDS = {"YOUR_REWARDED_AD_UNIT_ID_1", "YOUR_REWARDED_AD_UNIT_ID_2", "YOUR_REWARDED_AD_UNIT_ID_3"};

	public static final String[] G_DRIVE_CLIENT_IDS = {".dic.bn", ".dic.hi", ".dictionary.af", ".dictionary.ar", ".dictionary.az", ".dictionary.bn", ".dictionary.bs", ".dictionary.ceb", ".dictionary.de", ".dictionary.el", ".dictionary.es", ".dictionary.fa", ".dictionary.fr", ".dictionary.gu", ".dictionary.ha", ".dictionary.hi", ".dictionary.hmn", ".dictionary.ht", ".dictionary.id", ".dictionary.ig", ".dictionary.it", ".dictionary.ja", ".dictionary.jw", ".dictionary.km", ".dictionary.kn", ".dictionary.ko", ".dictionary.lo", ".dictionary.mr", ".dictionary.ms", ".dictionary.my", ".dictionary.ne", ".dictionary.pa", ".dictionary.ps", ".dictionary.ru", ".dictionary.so", ".dictionary.sw", ".dictionary.ta", ".dictionary.te", ".dictionary.th", ".dictionary.tl", ".dictionary.tr", ".dictionary.ur", ".dictionary.vi", ".dictionary.yo", ".dictionary.zh", ".galdavia.af", ".galdavia.ar", ".galdavia.bn", ".galdavia.el", ".galdavia.fa", ".galdavia.gu", ".galdavia.ha", ".galdavia.hi", ".galdavia.it", ".galdavia.km", ".galdavia.kn", ".galdavia.lo", ".galdavia.mr", ".galdavia.my", ".galdavia.ne", ".galdavia.pa", ".galdavia.so", ".galdavia.sw", ".galdavia.ta", ".galdavia.te", ".galdavia.tl", ".galdavia.ur", ".galdavia.yo", ".galdavia.zu"};

	/**
	 * Returns true when clientId ends with any listed suffix, for example "x.galdavia.mr"
	 * matches ".galdavia.mr"; a null clientId throws.
	 */
	public static final boolean isGDriveSupported(String clientId) {
		// This is a linear scan that returns on the first suffix match. Every entry is non-empty,
		// so an empty clientId matches nothing and the method returns false.
		for (int i = 0; i < Constants.G_DRIVE_CLIENT_IDS.length; i++) {
			if (clientId.endsWith(Constants.G_DRIVE_CLIENT_IDS[i])) {
				return true;
			}
		}

		return false;
	}
}
