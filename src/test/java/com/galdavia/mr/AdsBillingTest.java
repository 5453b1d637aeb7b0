/*
 * These tests start DictionaryActivity through AppHost and check when ads, the interstitial, the
 * rewarded ad-free time and the remove-ads and privacy menu items appear. Each test first writes
 * flags into the shared default preferences, since the activity reads them on start. Billing and
 * consent come from the static test setters on BillingClient and UserMessagingPlatform; they are
 * reset before and after every test. Each test waits on AppHost.start or settle before asserting,
 * and finds dialogs by a view id they contain.
 */
package com.galdavia.mr;

import static com.galdavia.mr.AppHost.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.ump.UserMessagingPlatform;
import com.zalnotor.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Ads, interstitials and rewarded ad-free time; the remove-ads purchase and the ad privacy options. */
@RunWith(RobolectricTestRunner.class)
public class AdsBillingTest {
    /**
     * One hour in milliseconds, the unit of System.currentTimeMillis and KEY_AD_FREE_TIME; 2 *
     * HOUR is 7,200,000.
     */
    static final long HOUR = 60L * 60 * 1000;

    /**
     * The same default preferences AppHost.prefs() returns, so edits committed here before a start
     * are what the started activity reads.
     */
    final SharedPreferences prefs = AppHost.prefs();

    /** Before each test, and after it for the test classes that run next in the same JVM. */
    @Before
    @After
    public void unpaidWithConsent() {
        // A null product with state 0 means the store reports no owned purchase, so each test
        // starts unpaid.
        BillingClient.setOwnedPurchaseForTest(null, 0);
        // Consent is given and, with these flags, the privacy-settings menu item stays hidden, as
        // the remove-ads test asserts.
        UserMessagingPlatform.setConsentForTest(true, false);
    }

    /** The first-run message and the theme popup were shown on an earlier start. */
    SharedPreferences.Editor returningUser() {
        // Stores the popup id and the theme flag so a start skips the first-run welcome dialog and
        // the theme popup; the caller must commit.
        return prefs.edit().putInt("KEY_LAST_SHOWN_POPUP_MESSAGE_ID", 5).putBoolean("KEY_THEME_POPUP_SHOWN", true);
    }

    /** The placeholder is in its container, and neither the container nor its parent is hidden. */
    static boolean adShowing(DictionaryActivity a) {
        // The parent is checked as well, because the container can be visible and filled while the
        // view holding it is hidden.
        return a.adContainer != null && a.adContainer.getVisibility() == View.VISIBLE && a.adContainer.getChildCount() > 0
                && ((View) a.adContainer.getParent()).getVisibility() == View.VISIBLE;
    }

    /** The toolbar's options menu, once its first frame has built it. */
    static Menu menu(DictionaryActivity a) {
        // Runs 100 ms of main-looper time so the toolbar menu posted on the first frame exists
        // before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
    }

    static MenuItem item(DictionaryActivity a, int id) {
        // Fails the test at once when the item is not in the current menu.
        MenuItem item = menu(a).findItem(id);
        assertNotNull(item);
        return item;
    }

    /** The latest shown dialog that holds the given view id. */
    static Dialog dialogWith(int id) {
        // Walks from the newest dialog back, so the latest one wins; dismissed dialogs are skipped
        // by the isShowing check.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog d = ShadowDialog.getShownDialogs().get(i);
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }

    static void clickPositive(Dialog d) {
        d.findViewById(R.id.button_positive).performClick();
        // Lets background tasks and posted messages started by the click finish before the caller
        // asserts.
        AppHost.settle();
    }

    static void assertAdFreeFor(long period, long before) {
        long until = AppHost.prefs().getLong("KEY_AD_FREE_TIME", 0);
        // The stored end must lie between before + period and now + period; with before = 1,000
        // and period = 7,200,000 it must be at least 7,201,000, so a missing key (0) fails.
        assertTrue(until >= before + period && until <= System.currentTimeMillis() + period);
    }

    @Test
    public void nativeAdsRotateUntilTheScreenIsDestroyed() {
        returningUser().commit();
        ActivityController<DictionaryActivity> controller = AppHost.start();
        DictionaryActivity a = controller.get();
        assertTrue(adShowing(a));
        // After 50 seconds of main-looper time the rotation has moved from the first native ad to
        // the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertEquals(1, a.adManager.currentNAIndex);
        // destroyed without finishing, as on a rotation: the rotation stops
        controller.pause().stop().destroy();
        // A further 50 seconds leaves the index at 1, which shows the destroy removed the pending
        // rotation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertEquals(1, a.adManager.currentNAIndex);
    }

    @Test
    public void afterTheFirstRunThemePopupAdsShowAndARewardedAdHidesThemForItsTime() {
        // No returningUser here, so the first-run welcome dialog and theme popup come up.
        prefs.edit().putBoolean("KEY_BANNER_AD_AT_BOTTOM", false).commit(); // ad place setting: in the result list
        DictionaryActivity a = AppHost.start().get();
        Dialog welcome = dialogWith(R.id.rb_no);
        ((CompoundButton) welcome.findViewById(R.id.rb_no)).setChecked(true);
        ((CompoundButton) welcome.findViewById(R.id.check_box_show_icon_on_notification_bar)).setChecked(true);
        clickPositive(welcome);
        Intent themes = null;
        // Drains every started activity and keeps the last one aimed at ThemesActivity; an intent
        // with no component counts as no match.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            themes = ThemesActivity.class.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName()) ? i : themes;
        }
        // No ad manager exists while the theme popup is still pending.
        assertNull(a.adManager);
        // the user keeps the current theme in the popup
        ThemesActivity t = Robolectric.buildActivity(ThemesActivity.class, themes).setup().get();
        assertTrue(((TextView) t.findViewById(R.id.tv_message)).getText().toString().startsWith("Pick a theme for the app."));
        GridView grid = t.findViewById(R.id.grid_view);
        // Clicks the cell drawn blue, which keeps the current theme.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (((ColorDrawable) cell.getBackground()).getColor() == Color.BLUE) {
                cell.performClick();
            }
        }
        AppHost.settle();
        assertTrue(t.isFinishing());
        assertTrue(adShowing(a));
        // With the bottom-banner setting off, the ad sits in the result list's ad parent view.
        assertEquals(a.wdelAdapter.adParentView, a.adContainer.getParent());

        // Taken before the rewarded item is chosen, as the lower bound for assertAdFreeFor.
        long before = System.currentTimeMillis();
        a.onOptionsItemSelected(item(a, R.id.mi_r_ad));
        AppHost.settle();
        clickPositive(dialogWith(R.id.tv_message)); // the one-time notice
        assertAdFreeFor(2 * HOUR, before);
        assertFalse(adShowing(a));

        // a later start within the ad-free time loads no banner or native ad
        a = AppHost.start().get();
        // A start inside the ad-free time still makes the ad manager; it only keeps the ads from
        // showing.
        assertNotNull(a.adManager);
        assertFalse(adShowing(a));
    }

    @Test
    public void interstitialAfterASearchIsSpacedByStartsAndTheOfferGivesAdFreeTime() {
        // A counter of 4 makes this start the fifth, and the ad-free time ended an hour ago.
        returningUser().putInt("KEY_APP_START_COUNTER", 4)
                .putLong("KEY_AD_FREE_TIME", System.currentTimeMillis() - HOUR).commit();
        ActivityController<DictionaryActivity> fifth = AppHost.start();
        DictionaryActivity a = fifth.get();
        // an expired ad-free time doesn't hide it
        assertNull(a.wdelAdapter.adParentView); // default place: at the bottom
        assertTrue(adShowing(a));
        search(a, "water");
        // The interstitial shown after the search records the number of the start it came on.
        assertEquals(5, prefs.getInt("KEY_LAST_INTERSTITIAL_SHOWN", 0));
        fifth.pause().stop().destroy();

        long before = System.currentTimeMillis();
        a = AppHost.start().get();
        search(a, "water");
        // The sixth start shows no interstitial, so the stored start number stays 5.
        assertEquals(5, prefs.getInt("KEY_LAST_INTERSTITIAL_SHOWN", 0)); // none on the next start
        // instead the rewarded offer comes up by itself; the first one waits for Start
        clickPositive(dialogWith(R.id.view_image));
        assertAdFreeFor(2 * HOUR, before);
        assertFalse(adShowing(a));
    }

    @Test
    public void removeAdsEndsUnpaidUntilTheStoreReportsAnOwnedPurchase() {
        returningUser().commit();
        ActivityController<DictionaryActivity> c = AppHost.start();
        DictionaryActivity a = c.get();
        assertNotNull(menu(a).findItem(R.id.mi_r_ad));
        assertNull(menu(a).findItem(R.id.mi_ad_privacy_settings));
        // The drawer item shows a notice first; the remove-ads menu item then opens a second
        // dialog.
        AppHost.select(a, R.id.nav_remove_ads);
        clickPositive(dialogWith(R.id.tv_message));
        a.onOptionsItemSelected(item(a, R.id.mi_remove_ads));
        AppHost.settle();
        clickPositive(dialogWith(R.id.tv_message));
        // With no owned purchase from the store, confirming both dialogs leaves the app unpaid and
        // its ads in place.
        assertFalse(Utils.isPurchased(prefs));
        assertTrue(adShowing(a));
        assertTrue(a.navigationView.getMenu().findItem(R.id.nav_remove_ads).isVisible());
        c.pause().stop().destroy();

        // From the next start on, the store reports the remove_ads product as purchased.
        BillingClient.setOwnedPurchaseForTest("remove_ads", Purchase.PurchaseState.PURCHASED);
        c = AppHost.start();
        a = c.get();
        assertTrue(Utils.isPurchased(prefs));
        assertFalse(adShowing(a));
        assertFalse(a.navigationView.getMenu().findItem(R.id.nav_remove_ads).isVisible());
        // A paid start shows the home item and neither ad item.
        assertNotNull(menu(a).findItem(R.id.mi_home));
        assertNull(menu(a).findItem(R.id.mi_remove_ads));
        assertNull(menu(a).findItem(R.id.mi_r_ad));
        c.pause().stop().destroy();

        // the store no longer lists it: the flag is cleared again
        BillingClient.setOwnedPurchaseForTest(null, 0);
        AppHost.start();
        // The purchase flag is updated on every start from what the store reports, in both
        // directions.
        assertFalse(Utils.isPurchased(prefs));
    }

    @Test
    public void withoutConsentNoAdsAndPrivacyOptionsShowOnlyWhenRequired() {
        // No consent, and privacy options are required, so the privacy menu item is shown.
        UserMessagingPlatform.setConsentForTest(false, true);
        returningUser().commit();
        DictionaryActivity a = AppHost.start().get();
        assertNull(a.adManager);
        a.onOptionsItemSelected(item(a, R.id.mi_ad_privacy_settings));
        AppHost.settle();
        // A failure while the form opens would show a toast; none was shown.
        assertNull(ShadowToast.getTextOfLatestToast()); // the form opened and closed without error
    }
}
