/*
 * Resolves an integer theme index (14 to 29) into Android colour, drawable and style resources,
 * and applies them to edit texts, the toolbar and action bar, the navigation drawer and the window
 * status bar. The index normally comes from getBackgroundIndex, which reads it from shared
 * preferences, clamps it and replaces it with 22 when forced dark night mode is on and the device
 * is in night mode. Most other methods either take that index directly or call getBackgroundIndex
 * themselves, so they all agree on the active theme. Night mode is taken from the
 * AppCompatDelegate default, with the configuration uiMode as a fallback. Most methods catch
 * exceptions, pass them to Utils.show or print them, and return a default.
 */
package com.zalnotor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.zalnotor.items.Theme;
import com.zalnotor.ui.ClearableAutoCompleteTextView;
import com.google.android.material.navigation.NavigationView;
import com.galdavia.mr.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Declared abstract and holding only static members, so callers use it without an instance.
 */
public abstract class ThemeUtils {
    /**
     * Background colour resources, one per theme in index order: entry 0 is index 14 and entry 15
     * is index 29, so all 16 entries line up with THEME_ORDER and BACKGROUND_NAMES.
     */
    public static final int[] BACKGROUND_RESOURCES = new int[]{
            R.color.dp1_bg_color, R.color.lp1_bg_color, R.color.dp2_bg_color,
            R.color.lp2_bg_color, R.color.dark1_bg_color, R.color.light1_bg_color,
            R.color.dark2_bg_color, R.color.light2_bg_color, R.color.dark3_bg_color,
            R.color.light3_bg_color, R.color.light4_bg_color, R.color.light5_bg_color,
            R.color.light6_bg_color, R.color.light7_bg_color, R.color.light8_bg_color,
            R.color.light9_bg_color};
    /**
     * Display position of each theme in the list built by getThemes, indexed by themeId - 14. The
     * values are 0 to 15 with each appearing once, so the sort gives a fixed order with no ties;
     * for example, entry 13 (themeId 27) is 0, so that theme is listed first.
     */
    public static final int[] THEME_ORDER = new int[]{2, 3, 15, 4, 5,
            12, 11, 10, 1, 9, 8, 14, 13, 0, 6, 7,};
    /**
     * Names shown for each theme, indexed by themeId - 14; the array length also sets how many
     * themes getThemes builds.
     */
    public static final String[] BACKGROUND_NAMES = new String[]{"Dark", "Light", "Old Dark2",
            "Old Light2", "Blue Charcoal", "Clear Day", "Cod Gray", "Quarter Pearl", "Amoled Black",
            "Blue Light", "Cascade", "Catalina Blue", "Allports", "White Lilac",
            "Guardsman Red", "Jazzberry Jam"};

    // Theme indexes run from 14 to 29; index - 14 is the position in the arrays above.
    public static int getBackgroundIndex(Context context, SharedPreferences settings) {
        // 27 is both the preference default and the value returned if reading the preferences
        // throws, so a failure falls back to the same theme as a fresh install.
        int backgroundIx = 27;
        try {
            // Forced dark mode defaults to true, so with no saved setting a device in night mode
            // always gets 22. Otherwise the stored value is clamped to 14..29: a stored 40 becomes
            // 29 and a stored 3 becomes 14. Both conditions must hold for the override; with
            // forcing off, night mode has no effect here.
            backgroundIx = settings.getBoolean("KEY_FORCE_DARK_NIGHT_MODE", true) && ThemeUtils.isNightMode(context) ? 22 : Math.max(14, Math.min(settings.getInt("KEY_BACKGROUND_INDEX_20", 27), 29));
        } catch (Exception e) {
            Utils.show(e);
        }
        return backgroundIx;
    }

    public static int getBackgroundRes(int backgroundIx) {
        // Clamps index - 14 into 0..15 so that no index can overrun the array: 30 gives 16, which
        // is clamped to 15 (light9_bg_color), and 10 gives -4, which is clamped to 0
        // (dp1_bg_color).
        return ThemeUtils.BACKGROUND_RESOURCES[Math.min(Math.max(0, backgroundIx - 14), ThemeUtils.BACKGROUND_RESOURCES.length - 1)];
    }

    public static int getBackgroundRes(Context context, SharedPreferences settings) {
        // Same clamp as the int overload, applied to the index from getBackgroundIndex. With the
        // night-mode override the index is 22, which selects position 8, dark3_bg_color.
        return ThemeUtils.BACKGROUND_RESOURCES[Math.min(Math.max(0, ThemeUtils.getBackgroundIndex(context, settings) - 14), ThemeUtils.BACKGROUND_RESOURCES.length - 1)];
    }

    public static int getBackgroundResID(int ix) {
        // Same clamping as getBackgroundRes(int), so any int maps to one of the 16 background
        // colours.
        return ThemeUtils.BACKGROUND_RESOURCES[Math.min(Math.max(0, ix - 14), ThemeUtils.BACKGROUND_RESOURCES.length - 1)];
    }

    public static int getStatusBarColorResID(int index) {
        // Indexes outside 14..29 fall through the switch and return the transparent colour
        // resource.
        int resID = R.color.transparent;
        switch (index) {
            case 14:
                resID = R.color.dp1_statusbar_color;
                break;
            case 15:
                resID = R.color.lp1_statusbar_color;
                break;
            case 16:
                resID = R.color.dp2_statusbar_color;
                break;
            case 17:
                resID = R.color.lp2_statusbar_color;
                break;
            case 18:
                resID = R.color.dark1_statusbar_color;
                break;
            case 19:
                resID = R.color.light1_statusbar_color;
                break;
            case 20:
                resID = R.color.dark2_statusbar_color;
                break;
            case 21:
                resID = R.color.light2_statusbar_color;
                break;
            case 22:
                resID = R.color.dark3_statusbar_color;
                break;
            case 23:
                resID = R.color.light3_statusbar_color;
                break;
            case 24:
                resID = R.color.light4_statusbar_color;
                break;
            case 25:
                resID = R.color.light5_statusbar_color;
                break;
            case 26:
                resID = R.color.light6_statusbar_color;
                break;
            case 27:
                resID = R.color.light7_statusbar_color;
                break;
            case 28:
                resID = R.color.light8_statusbar_color;
                break;
            case 29:
                resID = R.color.light9_statusbar_color;
                break;
        }
        return resID;
    }

    public static int getThemeResource(int index) {
        // The default style matches index 27, the preference default, so an index outside 14..29
        // gets the same theme as a fresh install.
        int themeResourceID = R.style.AppLight7Theme;
        try {
            if (index == 14) {
                themeResourceID = R.style.AppDp1Theme;
            } else if (index == 15) {
                themeResourceID = R.style.AppLp1Theme;
            } else if (index == 16) {
                themeResourceID = R.style.AppDp2Theme;
            } else if (index == 17) {
                themeResourceID = R.style.AppLp2Theme;
            } else if (index == 18) {
                themeResourceID = R.style.AppDark1Theme;
            } else if (index == 19) {
                themeResourceID = R.style.AppLight1Theme;
            } else if (index == 20) {
                themeResourceID = R.style.AppDark2Theme;
            } else if (index == 21) {
                themeResourceID = R.style.AppLight2Theme;
            } else if (index == 22) {
                themeResourceID = R.style.AppDark3Theme;
            } else if (index == 23) {
                themeResourceID = R.style.AppLight3Theme;
            } else if (index == 24) {
                themeResourceID = R.style.AppLight4Theme;
            } else if (index == 25) {
                themeResourceID = R.style.AppLight5Theme;
            } else if (index == 26) {
                themeResourceID = R.style.AppLight6Theme;
            } else if (index == 27) {
                themeResourceID = R.style.AppLight7Theme;
            } else if (index == 28) {
                themeResourceID = R.style.AppLight8Theme;
            } else if (index == 29) {
                themeResourceID = R.style.AppLight9Theme;
            }
        } catch (Exception e) {
            Utils.show(e);
        }
        return themeResourceID;
    }

    public static List getThemes(Context context) {
        List list = new ArrayList();

        try {
            // Reads the stored index directly rather than through getBackgroundIndex, so the
            // forced night-mode override does not change which theme is marked selected; the
            // user's saved choice stays highlighted.
            int index = Math.max(14, Math.min(PreferenceManager.getDefaultSharedPreferences(context).getInt("KEY_BACKGROUND_INDEX_20", 27), 29));

            // Builds the items from the last name back to the first; the insertion order does not
            // matter because the list is sorted by THEME_ORDER afterwards.
            for (int i = ThemeUtils.BACKGROUND_NAMES.length - 1; i >= 0; --i) {
                int themeId = i + 14;
                boolean selected = themeId == index;
                // Indexes 14 to 17 are the classic themes, the same four that isClassicTheme
                // checks.
                boolean isClassic = themeId == 14 || (themeId == 16 || themeId == 15 || themeId == 17);
                list.add(new Theme(themeId, ThemeUtils.getBackgroundResID(themeId), ThemeUtils.getStatusBarColorResID(themeId), ThemeUtils.THEME_ORDER[i], ThemeUtils.BACKGROUND_NAMES[i], selected, isClassic));
            }
            // Sorts in ascending THEME_ORDER value. White Lilac (order 0) comes first, then Amoled
            // Black (1), then Dark (2).
            Collections.sort(list, new Comparator<Theme>() {
                @Override
                public int compare(Theme lhs, Theme rhs) {
                    // Subtraction cannot overflow here because every order value is between 0 and
                    // 15.
                    return lhs.getOrder() - rhs.getOrder();
                }
            });
        } catch (Exception e) {
            // If anything throws, the list returned holds the themes added so far and may not be
            // sorted.
            Utils.show(e);
        }
        return list;
    }

    public static int getTintColor(Context context, int index) {
        try {
            // Each index 14 to 29 returns its own tint colour resolved to an int; other indexes
            // leave the switch.
            switch (index) {
                case 14:
                    return Utils.getCColor(context, R.color.dp1_tint_color);
                case 15:
                    return Utils.getCColor(context, R.color.lp1_tint_color);
                case 16:
                    return Utils.getCColor(context, R.color.dp2_tint_color);
                case 17:
                    return Utils.getCColor(context, R.color.lp2_tint_color);
                case 18:
                    return Utils.getCColor(context, R.color.dark1_tint_color);
                case 19:
                    return Utils.getCColor(context, R.color.light1_tint_color);
                case 20:
                    return Utils.getCColor(context, R.color.dark2_tint_color);
                case 21:
                    return Utils.getCColor(context, R.color.light2_tint_color);
                case 22:
                    return Utils.getCColor(context, R.color.dark3_tint_color);
                case 23:
                    return Utils.getCColor(context, R.color.light3_tint_color);
                case 24:
                    return Utils.getCColor(context, R.color.light4_tint_color);
                case 25:
                    return Utils.getCColor(context, R.color.light5_tint_color);
                case 26:
                    return Utils.getCColor(context, R.color.light6_tint_color);
                case 27:
                    return Utils.getCColor(context, R.color.light7_tint_color);
                case 28:
                    return Utils.getCColor(context, R.color.light8_tint_color);
                case 29:
                    return Utils.getCColor(context, R.color.light9_tint_color);
            }
        } catch (Exception e) {
            Utils.show(e);
        }
        // Reached for indexes outside 14..29 or after an exception; as an ARGB int, -1 is the same
        // value as Color.WHITE.
        return -1;

    }

    public static boolean isClassicTheme(Context context, SharedPreferences settings) {
        boolean isClassic = false;
        try {
            // Goes through getBackgroundIndex, so when forced night mode applies the index is 22
            // and the result is false, whatever the saved theme is.
            int themeId = ThemeUtils.getBackgroundIndex(context, settings);
            if (themeId == 14 || themeId == 16 || themeId == 15 || themeId == 17) {
                isClassic = true;
            }
        } catch (Exception e) {
            Utils.show(e);
        }
        return isClassic;
    }


    public static boolean isLightTheme(Context context) {
        // Uses the default shared preferences, so the result includes the forced night-mode
        // override from getBackgroundIndex.
        return isLightTheme(context, PreferenceManager.getDefaultSharedPreferences(context));
    }

    public static boolean isLightTheme(Context context, int index) {
        // Night mode makes every index dark. Otherwise the light indexes are 15, 17, 19, 21 and 23
        // to 29, while 14, 16, 18, 20, 22 and anything outside 14..29 count as not light.
        return !isNightMode(context) &&
                (index == 15 || index == 17
                        || index == 19 || index == 21 ||
                        index == 23 || index == 24 ||
                        index == 25 || index == 26 ||
                        index == 27 || index == 28 ||
                        index == 29);
    }

    public static boolean isLightTheme(Context context, SharedPreferences sharedPreferences) {
        // Resolves the index through getBackgroundIndex; in forced night mode that index is 22,
        // and isNightMode is already true, so the result is false.
        return isLightTheme(context, getBackgroundIndex(context, sharedPreferences));
    }

    public static boolean isNightMode(Context context) {
        boolean isNightMode = false;
        try {
            // An explicit MODE_NIGHT_YES or MODE_NIGHT_NO decides the result directly. Any other
            // mode, such as following the system, falls back to the current configuration.
            int nightMode = AppCompatDelegate.getDefaultNightMode();
            if (nightMode != AppCompatDelegate.MODE_NIGHT_YES) {
                if (nightMode != AppCompatDelegate.MODE_NIGHT_NO) {
                    // Masks out the night bits of uiMode and compares them with UI_MODE_NIGHT_YES,
                    // so an undefined night state counts as day.
                    if ((context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                        isNightMode = true;
                    }
                }
            } else {
                isNightMode = true;
            }
        } catch (Exception e) {
            Utils.show(e);
        }
        return isNightMode;
    }


    /**
     * Styles an edit text for a theme index by tinting its rounded background and setting text,
     * hint and clear-button colours. Indexes outside 14..29 match neither group and leave the view
     * unchanged.
     */
    public static void setEditTextProperties(Context context, TextView editText, int themeIndex) {
        // 14, 16, 18, 20 and 22 form the dark group; 22 reaches this branch as the forced
        // night-mode index.
        if (themeIndex == 14 || themeIndex == 16 || themeIndex == 18 || themeIndex == 20 || themeIndex == 22) {
            try {
                // The nested conditional checks 18, 20, 14 and 16 in turn, so 22 is the only dark
                // index left for dark3_toggle_button. Index 16 uses its home colour rather than a
                // toggle-button colour.
                int colour = themeIndex == 18 ? R.color.dark1_toggle_button : themeIndex == 20 ? R.color.dark2_toggle_button : themeIndex == 14 ? R.color.dp1_toggle_button : themeIndex == 16 ? R.color.dp2_actv_home : R.color.dark3_toggle_button;
                editText.setBackground(ImageUtils.getTintDrawable(context, R.drawable.edittext_rounded_corners, colour));
                Drawable crossDrawable;
                // Index 14 gets white text with a fixed ARGB hint colour, while index 16 below
                // gets black text. Both tint the clear icon with the black colour.
                if (themeIndex == 14) {
                    editText.setTextColor(Color.WHITE);
                    editText.setHintTextColor(0xFFDDDDDD);
                    if (editText instanceof ClearableAutoCompleteTextView) {
                        crossDrawable = null;
                        // A disabled view gets a null clear button, so setImgClearButton always
                        // receives either a tinted icon or null.
                        if (editText.isEnabled()) {
                            crossDrawable = ImageUtils.getTintDrawable(context, R.drawable.clear_search_black, R.color.black);
                        }
                        ((ClearableAutoCompleteTextView) editText).setImgClearButton(crossDrawable);
                    }
                } else if (themeIndex == 16) {
                    editText.setTextColor(Color.BLACK);
                    editText.setHintTextColor(0xFF7F7F7F);
                    crossDrawable = null;
                    if (editText instanceof ClearableAutoCompleteTextView) {
                        if (editText.isEnabled()) {
                            crossDrawable = ImageUtils.getTintDrawable(context, R.drawable.clear_search_black, R.color.black);
                        }
                        ((ClearableAutoCompleteTextView) editText).setImgClearButton(crossDrawable);
                    }
                } else {
                    // Dark indexes 18, 20 and 22 share the dark-background text and hint colours,
                    // and the clear icon takes the hint colour.
                    editText.setTextColor(Utils.getCColor(context, R.color.edit_text_color_dark_bg));
                    editText.setHintTextColor(Utils.getCColor(context, R.color.edit_hints_color_dark_bg));
                    crossDrawable = null;
                    if (editText instanceof ClearableAutoCompleteTextView) {
                        if (editText.isEnabled()) {
                            crossDrawable = ImageUtils.getTintDrawable(context, R.drawable.clear_search_black, R.color.edit_hints_color_dark_bg);
                        }
                        ((ClearableAutoCompleteTextView) editText).setImgClearButton(crossDrawable);
                    }
                }
            } catch (Exception e) {
                // Failures here are printed to the stack trace instead of going to Utils.show as
                // in the rest of the class.
                e.printStackTrace();
            }
        } else if (themeIndex == 15 || themeIndex == 17 || themeIndex == 19 || themeIndex == 21 || themeIndex == 23 || themeIndex == 24 || themeIndex == 25 || themeIndex == 26 || themeIndex == 27 || themeIndex == 28 || themeIndex == 29) {
            try {
                // Each light index maps to its own background tint. 15 and 26 use home colours,
                // and 29 is the final fallback because every other light index is tested before
                // it.
                int colour = themeIndex == 15 ? R.color.lp1_actv_home : themeIndex == 17 ? R.color.lp2_toggle_button : themeIndex == 19 ? R.color.light1_toggle_button : themeIndex == 21 ? R.color.light2_toggle_button : themeIndex == 23 ? R.color.light3_toggle_button : themeIndex == 24 ? R.color.light4_toggle_button : themeIndex == 25 ? R.color.light5_toggle_button : themeIndex == 26 ? R.color.light6_actv_home : themeIndex == 27 ? R.color.light7_toggle_button : themeIndex == 28 ? R.color.light8_toggle_button : R.color.light9_toggle_button;
                editText.setBackground(ImageUtils.getTintDrawable(context, R.drawable.edittext_rounded_corners, colour));
                Drawable crossDrawable;
                if (themeIndex == 15) {
                    editText.setTextColor(Color.BLACK);
                    editText.setHintTextColor(0xFF7F7F7F);
                    crossDrawable = null;
                    if (editText instanceof ClearableAutoCompleteTextView) {
                        if (editText.isEnabled()) {
                            crossDrawable = ImageUtils.getTintDrawable(context, R.drawable.clear_search_black, R.color.black);
                        }
                        ((ClearableAutoCompleteTextView) editText).setImgClearButton(crossDrawable);
                    }
                } else if (themeIndex == 17) {
                    // For index 17 the background is set again with a different tint, so the
                    // lp2_toggle_button colour chosen above does not stay on the view.
                    editText.setBackground(ImageUtils.getTintDrawable(context, R.drawable.edittext_rounded_corners, R.color.lp2_title_icon_and_text));
                    editText.setTextColor(Color.BLACK);
                    editText.setHintTextColor(0xFF7F7F7F);
                    crossDrawable = null;
                    if (editText instanceof ClearableAutoCompleteTextView) {
                        if (editText.isEnabled()) {
                            crossDrawable = ImageUtils.getTintDrawable(context, R.drawable.clear_search_black, R.color.black);
                        }
                        ((ClearableAutoCompleteTextView) editText).setImgClearButton(crossDrawable);
                    }
                } else if (themeIndex == 27) {
                    // Index 27 has its own light7 text and hint colours, instead of the shared
                    // light-background colours used by the other light indexes.
                    editText.setBackground(ImageUtils.getTintDrawable(context, R.drawable.edittext_rounded_corners, colour));
                    editText.setTextColor(Utils.getCColor(context, R.color.light7_edit_text_bg));
                    editText.setHintTextColor(Utils.getCColor(context, R.color.light7_edit_hints_bg));
                    crossDrawable = null;
                    if (editText instanceof ClearableAutoCompleteTextView) {
                        if (editText.isEnabled()) {
                            // The clear icon tint for index 27 follows isNightMode at call time,
                            // choosing the dark-background or light-background hint colour.
                            crossDrawable = ImageUtils.getTintDrawable(context, R.drawable.clear_search_black, isNightMode(context) ? R.color.edit_hints_color_dark_bg : R.color.edit_hints_color_light_bg);
                        }
                        ((ClearableAutoCompleteTextView) editText).setImgClearButton(crossDrawable);
                    }
                } else {
                    // Light indexes 19, 21, 23 to 26, 28 and 29 share the light-background text
                    // and hint colours.
                    editText.setTextColor(Utils.getCColor(context, R.color.edit_text_color_light_bg));
                    editText.setHintTextColor(Utils.getCColor(context, R.color.edit_hints_color_light_bg));
                    crossDrawable = null;
                    if (editText instanceof ClearableAutoCompleteTextView) {
                        if (editText.isEnabled()) {
                            crossDrawable = ImageUtils.getTintDrawable(context, R.drawable.clear_search_black, R.color.edit_hints_color_light_bg);
                        }
                        ((ClearableAutoCompleteTextView) editText).setImgClearButton(crossDrawable);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setEditTextProperties(Context context, TextView editText, SharedPreferences sharedPreferences) {
        // Uses the index from getBackgroundIndex, so forced night mode styles the field as index
        // 22.
        setEditTextProperties(context, editText, getBackgroundIndex(context, sharedPreferences));
    }


    /**
     * Applies one set of colours to the toolbar, action bar and navigation drawer.
     * toolbarBackground and homeAsUpdateIndicator are resource IDs, titleIconColor is a resolved
     * colour int, and navBackgroundColor, headerColor and navItemColor are resource IDs resolved
     * here. Everything runs inside one try, so an exception stops the remaining steps.
     */
    public static void setNavigationViewTitleAndDrawerTitleColor(Context context, Toolbar toolbar, int toolbarBackground, int popUpMenuItemTheme, ActionBar actionBar, int homeAsUpdateIndicator, int titleIconColor, NavigationView navigationView, int navBackgroundColor, int headerColor, int navItemColor) {
        try {
            // setBackgroundResource accepts either a colour or a drawable resource. The caller
            // passes colour resources for indexes 14 to 17 and title drawables for 18 to 29.
            toolbar.setBackgroundResource(toolbarBackground);
            toolbar.setPopupTheme(popUpMenuItemTheme);
            toolbar.setTitleTextColor(titleIconColor);
            // The overflow icon gets the same tint as the title text, so the toolbar text and
            // icons match.
            ImageUtils.setTintColor(toolbar.getOverflowIcon(), titleIconColor);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Loads the home indicator drawable fresh and tints it before installing it as the up
            // indicator.
            Drawable navigation_menu = ContextCompat.getDrawable(context, homeAsUpdateIndicator);
            ImageUtils.setTintColor(navigation_menu, titleIconColor);
            actionBar.setHomeAsUpIndicator(navigation_menu);
            navigationView.setBackgroundColor(Utils.getCColor(context, navBackgroundColor));
            // A single ColorStateList from navItemColor drives both the item text and the icon
            // tint, so they change state together.
            ColorStateList colorStateList = Utils.getColorStateList(context, navItemColor);
            navigationView.setItemTextColor(colorStateList);
            navigationView.setItemIconTintList(colorStateList);
            int accentColor = Utils.getCColor(context, headerColor);
            // The item background comes from navigation_item_bg with 0 and the accent colour
            // passed twice. headerColor supplies that accent.
            navigationView.setItemBackground(ImageUtils.getStateListDrawableCheckedAndPressedColor(context, R.drawable.navigation_item_bg, 0, accentColor, accentColor));
            // The header view is only recoloured when one exists at position 0; a drawer without a
            // header skips this step.
            View hdrView = navigationView.getHeaderView(0);
            if (hdrView != null) {
                hdrView.setBackgroundColor(Utils.getCColor(context, navBackgroundColor));
            }

        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Chooses the per-theme resources for an index, passes them to the eleven-argument overload
     * and then colours the status bar. It takes a colour int for titleIconColor and a Window for
     * the status bar.
     */
    public static void setNavigationViewTitleAndDrawerTitleColor(Context context, Toolbar toolbar, ActionBar actionBar, NavigationView navigationView, Window window, int index, int titleIconColor) {
        int statusBarColor = 0;
        try {
            // toolbar_default is kept as the status bar colour for indexes outside 14..29.
            statusBarColor = R.color.toolbar_default;
            // The classic indexes 14 to 17 pass their status bar colour as the toolbar background,
            // so the toolbar and status bar share one colour. Indexes 18 to 29 use bg_title
            // drawables instead.
            if (index == 14) {
                // Dark indexes use the dark popup theme, the dark drawer background and the dark
                // item selector. Light indexes use the light counterparts.
                setNavigationViewTitleAndDrawerTitleColor(context, toolbar, R.color.dp1_statusbar_color, R.style.AppDarkThemePopup, actionBar, R.drawable.menu, titleIconColor, navigationView, R.color.dark_drawer_bg, R.color.dp1_bg_meaning_color, R.drawable.navigation_item_text_selector_dark);
                statusBarColor = R.color.dp1_statusbar_color;
            } else if (index == 15) {
                // For 15 and 17 the drawer accent is the status bar colour. For 14, 16 and 18 to
                // 26 it is a bg_meaning colour, and for 27 to 29 it is the tint colour.
                setNavigationViewTitleAndDrawerTitleColor(context, toolbar, R.color.lp1_statusbar_color, R.style.AppLightThemePopup, actionBar, R.drawable.menu, titleIconColor, navigationView, R.color.light_drawer_bg, R.color.lp1_statusbar_color, R.drawable.navigation_item_text_selector_light);
                statusBarColor = R.color.lp1_statusbar_color;
            } else if (index == 16) {
                setNavigationViewTitleAndDrawerTitleColor(context, toolbar, R.color.dp2_statusbar_color, R.style.AppDarkThemePopup, actionBar, R.drawable.menu, titleIconColor, navigationView, R.color.dark_drawer_bg, R.color.dp2_bg_meaning_color, R.drawable.navigation_item_text_selector_dark);
                statusBarColor = R.color.dp2_statusbar_color;
            } else if (index == 17) {
                setNavigationViewTitleAndDrawerTitleColor(context, toolbar, R.color.lp2_statusbar_color, R.style.AppLightThemePopup, actionBar, R.drawable.menu, titleIconColor, navigationView, R.color.light_drawer_bg, R.color.lp2_statusbar_color, R.drawable.navigation_item_text_selector_light);
                statusBarColor = R.color.lp2_statusbar_color;
            } else if (index == 18) {
                setNavigationViewTitleAndDrawerTitleColor(context, toolbar, R.drawable.bg_title_dark1, R.style.AppDarkThemePopup, actionBar, R.drawable.menu, titleIconColor, navigationView, R.color.dark_drawer_bg, R.color.dark1_bg_meaning_color, R.drawable.navigation_item_text_selector_dark);
                statusBarColor = R.color.dark1_statusbar_color;
            } else if (index == 19) {
                setNavigationViewTitleAndDrawerTitleColor(context, toolbar, R.drawable.bg_title_light1, R.style.AppLightThemePopup, actionBar, R.drawable.menu, titleIconColor, navigationView, R.color.light_drawer_bg, R.color.light1_bg_meaning_color, R.drawable.navigation_item_text_selector_light);
                statusBarColor = R.color.light1_statusbar_color;
            } else if (index == 20) {
                setNavigationViewTitleAndDrawerTitleColor(context, toolbar, R.drawable.bg_title_dark2, R.style.AppDarkThemePopup, actionBar, R.drawable.menu, titleIconColor, navigationView, R.color.dark_drawer_bg, R.color.dark2_bg_meaning_color, R.drawable.navigation_item_text_selector_dark);
                statusBarColor = R.color.dark2_statusbar_color;
            } else if (index == 21) {
                setNavigationViewTitleAndDrawerTitleColor(context, toolbar, R.drawable.bg_title_light2, R.style.AppLightThemePopup, actionBar, R.drawable.menu, titleIconColor, navigationView, R.color.light_drawer_bg, R.color.light2_bg_meaning_color, R.drawable.navigation_item_text_selector_light);
                statusBarColor = R.color.light2_statusbar_color;
            } else if (index == 22) {
                setNavigationViewTitleAndDrawerTitleColor(context, toolbar, R.drawable.bg_title_dark3, R.style.AppDarkThemePopup, actionBar, R.drawable.menu, titleIconColor, navigationView, R.color.dark_drawer_bg, R.color.dark3_bg_meaning_color, R.drawable.navigation_item_text_selector_dark);
                statusBarColor = R.color.dark3_statusbar_color;
            } else if (index == 23) {
                setNavigationViewTitleAndDrawerTitleColor(context, toolbar, R.drawable.bg_title_light3, R.style.AppLightThemePopup, actionBar, R.drawable.menu, titleIconColor, navigationView, R.color.light_drawer_bg, R.color.light3_bg_meaning_color, R.drawable.navigation_item_text_selector_light);
                statusBarColor = R.color.light3_statusbar_color;
            } else if (index == 24) {
                setNavigationViewTitleAndDrawerTitleColor(context, toolbar, R.drawable.bg_title_light4, R.style.AppLightThemePopup, actionBar, R.drawable.menu, titleIconColor, navigationView, R.color.light_drawer_bg, R.color.light4_bg_meaning_color, R.drawable.navigation_item_text_selector_light);
                statusBarColor = R.color.light4_statusbar_color;
            } else if (index == 25) {
                setNavigationViewTitleAndDrawerTitleColor(context, toolbar, R.drawable.bg_title_light5, R.style.AppLightThemePopup, actionBar, R.drawable.menu, titleIconColor, navigationView, R.color.light_drawer_bg, R.color.light5_bg_meaning_color, R.drawable.navigation_item_text_selector_light);
                statusBarColor = R.color.light5_statusbar_color;
            } else if (index == 26) {
                setNavigationViewTitleAndDrawerTitleColor(context, toolbar, R.drawable.bg_title_light6, R.style.AppLightThemePopup, actionBar, R.drawable.menu, titleIconColor, navigationView, R.color.light_drawer_bg, R.color.light6_bg_meaning_color, R.drawable.navigation_item_text_selector_light);
                statusBarColor = R.color.light6_statusbar_color;
            } else if (index == 27) {
                setNavigationViewTitleAndDrawerTitleColor(context, toolbar, R.drawable.bg_title_light7, R.style.AppLightThemePopup, actionBar, R.drawable.menu, titleIconColor, navigationView, R.color.light_drawer_bg, R.color.light7_tint_color, R.drawable.navigation_item_text_selector_light);
                statusBarColor = R.color.light7_statusbar_color;
            } else if (index == 28) {
                setNavigationViewTitleAndDrawerTitleColor(context, toolbar, R.drawable.bg_title_light8, R.style.AppLightThemePopup, actionBar, R.drawable.menu, titleIconColor, navigationView, R.color.light_drawer_bg, R.color.light8_tint_color, R.drawable.navigation_item_text_selector_light);
                statusBarColor = R.color.light8_statusbar_color;
            } else if (index == 29) {
                setNavigationViewTitleAndDrawerTitleColor(context, toolbar, R.drawable.bg_title_light9, R.style.AppLightThemePopup, actionBar, R.drawable.menu, titleIconColor, navigationView, R.color.light_drawer_bg, R.color.light9_tint_color, R.drawable.navigation_item_text_selector_light);
                statusBarColor = R.color.light9_statusbar_color;
            } else {
                // For an unknown index only the header and toolbar are reset; the action bar and
                // drawer items are left as they were. Here getHeaderView(0) is used without a null
                // check, and if it throws, the catch also skips the status bar call.
                navigationView.getHeaderView(0).setBackgroundResource(R.drawable.side_nav_bar);
                toolbar.setBackgroundColor(Utils.getCColor(context, R.color.toolbar_default));
            }
            // Runs after the toolbar and drawer changes, using the colour resource chosen by the
            // branch above.
            setStatusBarColor(context, window, statusBarColor);
        } catch (Exception e) {
            Utils.show(e);
        }
    }


    /**
     * Sets the window status bar to a colour resource and, based on its brightness, sets the flags
     * for light or dark status bar icons. It does nothing below API 21, where
     * Window.setStatusBarColor is not available.
     */
    public static void setStatusBarColor(Context context, Window window, int colourID) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int statusBarColor = Utils.getCColor(context, colourID);
                // Perceived brightness decides between dark and light status bar icons.
                double brightness = ((double) (Color.red(statusBarColor) * 299) + (double) (Color.green(statusBarColor) * 587) + (double) (Color.blue(statusBarColor) * 114)) / 1000;
                // The cutoff sits at mid-range: a grey of 128 on every channel gives 128 and
                // counts as light, while 127 gives 127 and counts as dark.
                boolean isLight = brightness > 127;
                if (isLight) {
                    int flags = window.getDecorView().getSystemUiVisibility();
                    // ORs the light-status-bar flag into the existing decor flags rather than
                    // replacing them, so other system UI flags are kept. The flag takes effect
                    // from API 23.
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    window.getDecorView().setSystemUiVisibility(flags);
                } else {
                    // For a dark colour the window is set to draw the system bar backgrounds and
                    // translucency is cleared; both are needed for the colour set below to show.
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
                // Applied in both branches, after the icon flags have been set.
                window.setStatusBarColor(statusBarColor);
            }
        } catch (Exception e) {
            Utils.show(e);
        }

    }


}
