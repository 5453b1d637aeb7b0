/*
 * Runs the main screen of a per-language dictionary app. It reads settings and the theme from the
 * default shared preferences, builds the toolbar, navigation drawer and tab area, then takes the
 * user through the notification permission before preparing the database in a MyAsyncTask, and
 * only after that creates the tabs. Each tab's content is a ViewAnimator filled by a
 * TabRootManager, which is created the first time that tab is shown; preference changes, shared
 * text and broadcast messages are passed on to every manager created so far. Around this sit ads
 * with consent gathering, an in-app purchase that removes ads, backups to a file or to Google
 * Drive, the camera permission for OCR, and a one-time start-up dialog. The flag isExitingOk marks
 * the end of database setup, and back handling, the theme screen and closing the database on stop
 * all wait for it, while every activity result passes through one launcher that forwards it to the
 * listener registered last.
 */
package com.galdavia.mr;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.zalnotor.adapters.ShareCopyAdapter;
import com.zalnotor.adapters.WDELAdapter;
import com.zalnotor.db.DatabaseAccessor;
import com.zalnotor.db.DatabaseHelper;
import com.zalnotor.languagehandlers.ArabicFarsiUrduGlyphUtils;
import com.zalnotor.languagehandlers.ArabicHandler;
import com.zalnotor.languagehandlers.BanglaHandler;
import com.zalnotor.languagehandlers.GujratiHandler;
import com.zalnotor.languagehandlers.HebrewHandler;
import com.zalnotor.languagehandlers.HindiHandler;
import com.zalnotor.languagehandlers.MarathiHandler;
import com.zalnotor.languagehandlers.StringHandler;
import com.zalnotor.languagehandlers.TamilHandler;
import com.zalnotor.listeners.ActivityResultListener;
import com.zalnotor.utils.AdManager;
import com.zalnotor.utils.Constants;
import com.zalnotor.utils.FontsOverride;
import com.zalnotor.utils.GoogleMobileAdsConsentManager;
import com.zalnotor.utils.ImageUtils;
import com.zalnotor.utils.MyAsyncTask;
import com.zalnotor.utils.TTSUtils;
import com.zalnotor.utils.ThemeUtils;
import com.zalnotor.utils.Utils;
import com.zalnotor.viewcontroller.TabRootManager;
import com.custom.tab.AbstractTabActivity;
import com.custom.tab.AbstractTabRootManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.navigation.NavigationView;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.google.common.collect.ImmutableList;
import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class DictionaryActivity extends AbstractTabActivity implements SharedPreferences.OnSharedPreferenceChangeListener, NavigationView.OnNavigationItemSelectedListener {
    /**
     * Maps each type id to its string value. initTypeMapping fills it during database setup,
     * together with PSToIDS, PS_VALUES and PS_IDS, and getForwordMappingValue reads it. If it is
     * still empty when setup finishes, the setup task rebuilds the database through resetDatabase.
     */
    public final SparseArray IDSToPS = new SparseArray();
    /**
     * Reverse of IDSToPS, from string value to id, read by getReverseMappingValue.
     */
    public final Map PSToIDS = new HashMap();
    public final List PS_VALUES = new ArrayList();
    public final List PS_IDS = new ArrayList();
    /**
     * Per-permission count of the requests made by this activity instance, stored as decimal
     * strings such as "1" or "2". A permission is no longer asked once its count reaches 2, which
     * is what ends the request-and-retry loops. The count is not persisted, so a new activity
     * instance starts again from zero.
     */
    public final Map PERMISSION_REQCOUNT = new HashMap();
    /**
     * One ViewAnimator per tab, added by addTabs in the same order as the children of
     * tabContentConatiner, so the list index, the child index and the tab index all refer to the
     * same tab.
     */
    public final List tabContents = new ArrayList();
    /**
     * TabRootManager for each tab index, created by showTabContent the first time that tab is
     * shown. Tabs that were never opened have no entry, so the loops over this array reach only
     * the tabs that were opened.
     */
    public final SparseArray tabRootManagers = new SparseArray();
    /**
     * Stays -1 until a tab is selected; addTabs selects tab 0 right after it creates the tabs.
     */
    public int currentSelectedTab = -1;
    /**
     * True while ads should run. handleAds sets it from being online and not having the purchase,
     * and it is cleared when the purchase flag or an ad-free time arrives through a preference
     * change.
     */
    public boolean isAdActive = false;
    public boolean keepScreenOn;
    /**
     * True only when KEY_BANNER_AD_AT_BOTTOM exists and is false; showAds then puts the banner in
     * a row given to wdelAdapter instead of the fixed slot in the main layout.
     */
    public boolean isAdPlaceInList;
    public boolean isShowingSettings = false;
    /**
     * Child 0 is the busy screen holding progressMessageView and child 1 the normal content. Long
     * operations switch to 0 and switch back to 1 when they end, whether they succeed or fail.
     */
    public ViewAnimator mainViewAnimator;
    public TextView progressMessageView;
    /**
     * Icon color for the rewarded-ad toolbar item once a rewarded video has loaded: red for
     * background 27, yellow for every other background.
     */
    public int colorTitleIconAd;
    public int colorTitleIconBg;
    public int colorTitleIconAndText;
    public int colorButtonImageNormal;
    public int colorButtonImagePressed;
    public int colorHomeOtherIcon;
    /**
     * Number of this start: the stored counter plus one, written back in onCreate. It decides when
     * the rating prompt and the ad notice appear, and it is passed to AdManager.
     */
    public int appStartCount;
    public String languageCode;
    public String packageName;
    /**
     * Camera intent held by launchCameraActivityResult until the permission flow for request 10004
     * allows it to be launched.
     */
    public Intent imageCaptureIntent;
    public View tabHeaderContainer;
    public ViewAnimator tabContentConatiner;
    public DrawerLayout drawer = null;
    public DatabaseAccessor databaseAccessor;
    /**
     * Single slot for the pending result listener. Every launch replaces it, so a result is
     * delivered to the most recently registered listener.
     */
    public ActivityResultListener activityResultListener;
    /**
     * Registered in onCreate; its callback passes the result code and data to
     * activityResultListener.
     */
    public ActivityResultLauncher generalActivityResultLauncher;
    public AdManager adManager;
    /**
     * Set in onStop and cleared in onStart, so that onStart can tell a restart after a stop from
     * the first start.
     */
    public boolean isStoppedCalled;
    public BillingClient billingClient;
    public LinearLayout adContainer;
    /**
     * Visibility the ad container had before the drawer opened, restored when the drawer closes.
     * It is also set to GONE when ads are switched off, so a later drawer close keeps the banner
     * hidden.
     */
    public int adContainerVisibility;
    public boolean useDefaultFontForOtherLanguage;
    public MenuItem miRewardedAds;
    public Typeface robotoCondensedLightTypeface;
    public Typeface robotoLightTypeface;
    public Typeface robotoRegularTypeface;
    /**
     * Set by the drawer callbacks; while it is true, setAdContainerVisibility keeps the banner
     * INVISIBLE.
     */
    public boolean isDrawerVisible;
    /**
     * Language-specific text formatter. It stays null when the device font is used for the other
     * language or when no handler matches the package suffix, and formatInput and
     * getFormattedString then return their input unchanged.
     */
    public StringHandler stringHandler;
    /**
     * Text alignment: right for the five right-to-left package suffixes, left for every other
     * package.
     */
    public int gravity;
    public int selectedKeyboardIndex;
    public View ocrButton;
    public boolean isBuiltInKeyboardAvailble;
    public boolean isCharsetSimilarToEnglish;
    public int numberOfWordsInSuggestion;
    public boolean enableLinks;
    public boolean showUnderline;
    public WDELAdapter wdelAdapter;
    public boolean showBuiltinKeyboardPopup;
    public NavigationView navigationView = null;
    public boolean showPhoneticsSymbol;
    public boolean showAntonyms;
    public boolean showExample;
    public boolean showDef;
    public boolean isWordAdded;
    public boolean showAddedWordInWordSuggestion;
    /**
     * 0 uses the theme's background resource; 1 uses the image that setBackgroundImage saved as
     * bg.png.
     */
    public int backgroundType;
    public boolean isOCREnabled;
    public final Executor mExecutor = Executors.newSingleThreadExecutor();
    public GoogleMobileAdsConsentManager googleMobileAdsConsentManager;
    public boolean isCompactDesign;
    /**
     * Screen height minus 1.75 header heights, the keyboard height and a small ad height, computed
     * once in onCreate.
     */
    public int maxDropdownHeight;
    public int screenWidth;
    public int screenHeight;
    public Typeface toTypeface;
    /**
     * Four key heights, used as the height of the built-in keyboard.
     */
    public int keyboardHeight;
    public LayoutInflater layoutInflater;
    public boolean isOtherLanguageSupportedByDevice;
    public boolean isOtherTabInitialized;
    /**
     * Becomes true when the setup task finishes or the database has been reset. Until then finish
     * does nothing, a manual request for theme settings is refused, and onStop keeps the database
     * open.
     */
    public boolean isExitingOk;
    /**
     * Set by showHome and cleared through celarDontPopupKeyboardRequest, so the home tab can see
     * that the switch came from showHome.
     */
    public boolean isDontPopupKeyboardRequestPending;
    /**
     * Drive client built after a successful sign-in and used again to list and download backup
     * files.
     */
    public Drive mDriveService;
    public SharedPreferences sharedPreferences;
    public boolean isFloatingIconEnabled;
    /**
     * Theme index returned by ThemeUtils. It selects the color sets in setColors and initColors
     * and the theme and background resources.
     */
    public int backgroundIndex;
    public int maximimNumberOfHistoryEntries;
    public TTSUtils ttsUtils;
    public boolean isHistoryChanged;
    public float otherFontSize;
    public float engFontSize;
    public boolean isHeavyVersion;
    public int secondaryTextColor;
    public int linkTextColor;
    public int correnctTextColor;
    public int wrongTextColor;
    public int mainTextColor;
    public View mainView;

    /**
     * Creates one empty, full-size ViewAnimator for each title id and appends it both to
     * tabContents and to tabContentConatiner, so index i in each refers to the same tab. The
     * managers that fill these containers are created later by showTabContent, and only the length
     * of the array is used, not the ids. The method ends by selecting tab 0 when there is at least
     * one title.
     */
    public final void addTabs(int[] resIDs) {
        try {
            for (int i = 0; i < resIDs.length; i++) {
                ViewAnimator contentView = new ViewAnimator(this);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                tabContents.add(contentView);
                tabContentConatiner.addView(contentView, params);
            }
            // Tapping tab 0 creates and resumes its manager at once, so the home tab is ready
            // before the rest of the setup's final step runs.
            if (TITLE_IDS.length > 0) {
                onTabTapped(0);
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Writes the database's backup bytes to a document the user chose. A null uri or null bytes
     * leads straight to the invalid-file alert. Otherwise the busy screen stays up until
     * BackupRestoreServiceHelper reports back, and both of its callbacks return to the content
     * view before showing their message.
     */
    public final void backupFile(Uri uri) {
        try {
            // The bytes are fetched before the uri is checked, so getDatabaseAccessor may reopen
            // the database even when the chooser returned nothing.
            byte[] backupBytes = getDatabaseAccessor().getBackupBytes();
            if (uri == null || backupBytes == null) {
                mainViewAnimator.setDisplayedChild(1);
                Utils.showAlertMessage(this, getString(R.string.not_a_valid_file));
            } else {
                mainViewAnimator.setDisplayedChild(0);
                BackupRestoreServiceHelper.saveInFile(this, getContentResolver(), uri, backupBytes, new BackupRestoreServiceHelper.OnSuccessFailureListener() {
                    @Override
                    public void onSuccess(Object obj) {
                        mainViewAnimator.setDisplayedChild(1);
                        Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.backed_up));
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Utils.show(Utils.getException(e));
                        mainViewAnimator.setDisplayedChild(1);
                        Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.not_a_valid_file));
                    }
                });
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Opens the system picker for an existing file. A confirmed pick reaches restore through
     * onODActivityResult, and this listener replaces any earlier one that was still waiting.
     */
    public final void browseFileToRestore() {
        try {
            launchGeneralActivityResult(BackupRestoreServiceHelper.cchooseAnExistingFile(), new ActivityResultListener() {
                @Override
                public void onActivityResult(int result, Intent resultIntent) {
                    try {
                        Utils.show("onODActivityResult");
                        onODActivityResult(result, resultIntent);
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Suggests a new file whose name is built from a fixed prefix, the language name with its
     * spaces turned into underscores, and a time stamp, for example
     * dictionary_backup_Old_Norse.<yyyy.MM.dd.HH:mm:ss>.txt for a language named Old Norse. A
     * confirmed choice goes to backupFile through onCDActivityResult.
     */
    public final void browseFolderToBackup() {
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(String.format(Locale.ENGLISH, "dictionary_backup"));
            builder.append("_");
            builder.append(getString(R.string.language_name).replace(" ", "_"));
            builder.append(".");
            // Locale.ENGLISH keeps the digits of the time stamp ASCII whatever the device locale
            // is.
            builder.append(new SimpleDateFormat("yyyy.MM.dd.HH:mm:ss", Locale.ENGLISH).format(new Date()));
            builder.append(".txt");
            launchGeneralActivityResult(BackupRestoreServiceHelper.chooseANewFile(builder.toString()), new ActivityResultListener() {
                @Override
                public void onActivityResult(int result, Intent resultIntent) {
                    try {
                        Utils.show("onCDActivityResult");
                        onCDActivityResult(result, resultIntent);
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Clears the flag set by showHome once the receiving tab has acted on it.
     */
    public void celarDontPopupKeyboardRequest() {
        isDontPopupKeyboardRequestPending = false;
    }

    /**
     * Runs the camera permission flow for two callers: code 10003 opens OCRDepActivity, and code
     * 10004 launches imageCaptureIntent through the general launcher. onRequestPermissionsResult
     * calls back here with the same code after each system dialog. Because
     * getListCameraPermissionsNeeded stops listing CAMERA after two asks, the loop always ends in
     * the empty-list branch, which either starts the target or shows the settings alert. When
     * CAMERA is already granted, the first call goes straight to that branch.
     */
    public final void checkAndRequestCameraPermission(int requestID) {
        try {
            final List listPermissionsNeeded = getListCameraPermissionsNeeded();
            if (!listPermissionsNeeded.isEmpty()) {
                final List permissionExplanations = getPermissionExplanations(listPermissionsNeeded);
                // With no rationale to show, which happens on the first ask or after "don't ask
                // again", the system dialog is requested directly.
                if (permissionExplanations.isEmpty()) {
                    ActivityCompat.requestPermissions(this, (String[]) listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), requestID);
                } else {
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < permissionExplanations.size(); i++) {
                        builder.append((String) permissionExplanations.get(i));
                        builder.append(System.getProperty("line.separator"));
                        builder.append(System.getProperty("line.separator"));
                    }
                    builder.append(getString(R.string.we_never_collect_your_data));
                    Utils.showAlertMessage(this, builder.toString(), getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ActivityCompat.requestPermissions(DictionaryActivity.this, (String[]) listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), requestID);
                        }
                    }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Cancel checks again instead of giving up. That call counts as
                            // another ask, so after the second one the flow falls through to the
                            // denied-permission alert.
                            checkAndRequestCameraPermission(requestID);
                        }
                    });
                }
            } else if (requestID == 10003) {
                if (!Utils.isPermissionNotGranted(this, Manifest.permission.CAMERA)) {
                    Intent intent = new Intent(this, OCRDepActivity.class);
                    intent.setAction(Intent.ACTION_SEND);
                    startActivity(intent);
                } else {
                    showPermissionAlert(getString(R.string.camera_permission_is_not_given));
                }
            } else if (requestID == 10004) {
                if (!Utils.isPermissionNotGranted(this, Manifest.permission.CAMERA)) {
                    generalActivityResultLauncher.launch(imageCaptureIntent);
                } else {
                    showPermissionAlert(getString(R.string.camera_permission_is_not_given));
                }
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * First step of start-up, posted from onCreate. It asks for the permissions in
     * SDK_33_PERMISSIONS and calls initilizeDatabase only when none is left to ask, so the tabs
     * appear after the permission dialogs. The result of request 10002 comes back here through
     * onRequestPermissionsResult, and the limit of two asks per permission ends the loop. Below
     * API 33 the list is empty, so the database starts at once.
     */
    public final void checkAndRequestGeneralPermissions() {
        try {
            final List listPermissionsNeeded = getListGeneralPermissionsNeeded();
            if (!listPermissionsNeeded.isEmpty()) {
                final List permissionExplanations = getPermissionExplanations(listPermissionsNeeded);
                if (permissionExplanations.isEmpty()) {
                    ActivityCompat.requestPermissions(this, (String[]) listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 10002);
                } else {
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < permissionExplanations.size(); i++) {
                        builder.append((String) permissionExplanations.get(i));
                        builder.append(System.getProperty("line.separator"));
                        builder.append(System.getProperty("line.separator"));
                    }
                    // The data-collection note is added only below API 33; from API 33 the
                    // notification explanation is the only text shown here.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        builder.append(getString(R.string.we_never_collect_your_data));
                    }
                    Utils.showAlertMessage(this, builder.toString(), getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ActivityCompat.requestPermissions(DictionaryActivity.this, (String[]) listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 10002);
                        }
                    }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Cancel enters the check again, which raises the count, so at most
                            // two rounds come before initilizeDatabase.
                            checkAndRequestGeneralPermissions();
                        }
                    });
                }
            } else {
                initilizeDatabase();
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Enforces a minimum app version kept in KEY_MIN_CODE_VERSION. If the stored minimum is above
     * this build's version code, OK opens the store page and finishes the activity. Otherwise,
     * when online and more than the interval has passed since the stored check time, a background
     * task downloads a compressed JSON, stores its "mv" value with the new check time, and
     * compares again afterwards. The first call ever only records the time, so the first download
     * happens a full interval later.
     */
    public void checkVersion(boolean isOnline) {
        try {
            // The int versionCode is the value that "mv" and the stored minimum are compared with.
            final int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            if (sharedPreferences.getInt("KEY_MIN_CODE_VERSION", 1) > versionCode) {
                Utils.showAlertMessage(this, getString(R.string.please_use_latest_version), getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                            finish();
                        } catch (Exception e) {
                            Utils.show(e);
                        }
                    }
                });
            } else {
                final long currentTimeMillis = System.currentTimeMillis();
                if (!sharedPreferences.contains("KEY_VERSION_CHECKING_LAST_TIME")) {
                    // Recording the time here means a fresh install does not download anything
                    // until the interval has passed.
                    sharedPreferences.edit().putLong("KEY_VERSION_CHECKING_LAST_TIME", currentTimeMillis).commit();
                } else if (isOnline && currentTimeMillis - sharedPreferences.getLong("KEY_VERSION_CHECKING_LAST_TIME", 0) > 2592000000L) {
                    // Check the minimum required version at most once every 30 days
                    new MyAsyncTask() {
                        private int minVersion = 0;

                        @Override
                        public void onPreExecute() {
                        }

                        @Override
                        public void doInBackground() {
                            try {
                                // The file name is the package name with its dots replaced by
                                // underscores, plus .zip; for example com.galdavia.mr becomes
                                // com_galdavia_mr.zip. It is appended to the base URL from
                                // KEY_VERSION_CHECK_BASE_URL, or to the built-in default when that
                                // preference is absent.
                                String url = String.format(Locale.ENGLISH, sharedPreferences.getString("KEY_VERSION_CHECK_BASE_URL", "https://vendor.example/sf7/") + "%s.zip", DictionaryActivity.this.getPackageName().replace('.', '_'));
                                HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
                                try {
                                    Utils.show("HTTPS OK!");
                                    byte[] bytes = ByteStreams.toByteArray(httpURLConnection.getInputStream());
                                    // Utils decompresses the body before it is read as UTF-8 JSON.
                                    byte[] decompress = Utils.decompress(bytes);
                                    JSONObject json = new JSONObject(new String(decompress, StandardCharsets.UTF_8));
                                    Utils.show(json.toString(3));
                                    // A missing "mv" stores 0, which no version code is below, so
                                    // the version check passes until the next download.
                                    minVersion = json.optInt("mv", 0);
                                    // The check time is written only after a successful parse, so
                                    // a failed download is tried again on the next call instead of
                                    // waiting another interval.
                                    sharedPreferences.edit().putInt("KEY_MIN_CODE_VERSION", minVersion).putLong("KEY_VERSION_CHECKING_LAST_TIME", currentTimeMillis).commit();
                                } finally {
                                    httpURLConnection.disconnect();
                                }
                            } catch (Exception e) {
                                Utils.show(Utils.getException(e));
                            }
                        }

                        @Override
                        public void onPostExecute() {
                            try {
                                // minVersion is still 0 when the download or the parse failed, so
                                // no prompt appears in that case.
                                if (minVersion > versionCode) {
                                    Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.please_use_latest_version), getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                DictionaryActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + DictionaryActivity.this.getPackageName())));
                                                DictionaryActivity.this.finish();
                                            } catch (Exception e) {
                                                Utils.show(e);
                                            }
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                Utils.show(e);
                            }
                        }
                    }.start();
                }
            }
        } catch (Exception e2) {
            Utils.show(e2);
        }
    }

    /**
     * Releases everything the activity holds. It closes the database, unregisters the preference
     * listener, shuts down TTS, destroys every tab manager created so far and the ad manager, and
     * clears the keep-screen-on window flag. It is synchronized and runs from both forceFinish and
     * onDestroy, so it can run twice; the null checks make the database and preference steps
     * happen once. An exception stops the remaining steps and is only logged.
     */
    public final synchronized void closeAll() {
        try {
            if (databaseAccessor != null) {
                databaseAccessor.closeDB();
                databaseAccessor = null;
            }
            if (sharedPreferences != null) {
                sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
                // From here on, getSharedPreferences returns null.
                sharedPreferences = null;
            }
            ttsUtils.shutdown();
            tabContents.clear();
            for (int i = 0; i < tabRootManagers.size(); i++) {
                ((AbstractTabRootManager) tabRootManagers.valueAt(i)).onDestroy();
            }
            tabRootManagers.clear();
            if (keepScreenOn) {
                keepScreenOn(false);
            }
            if (adManager != null) {
                adManager.destroy();
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Puts plain text on the clipboard with an empty label, after recording the time of the copy
     * in LAST_COPY_TIME.
     */
    public final void copyText(String text) {
        sharedPreferences.edit().putLong("LAST_COPY_TIME", System.currentTimeMillis()).commit();
        ClipData clipData = ClipData.newPlainText("", text);
        ((ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(clipData);
    }

    /**
     * Multiplies by the display density and truncates toward zero; for example, 10 dp at density
     * 2.625 gives 26.25, returned as 26.
     */
    public int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Starts Google Sign-In, asking for the email and the drive.file scope, which limits Drive
     * access to files this app creates or opens. The result goes to onSIBActivityResult for a
     * backup or to onSIRActivityResult for a restore, and both lead to handleSignInResult with the
     * matching flag.
     */
    public final void driveBackupOrRestore(final boolean isBackup) {
        try {
            GoogleSignInClient client = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestScopes(new Scope("https://www.googleapis.com/auth/drive.file")).build());
            if (isBackup) {
                launchGeneralActivityResult(client.getSignInIntent(), new ActivityResultListener() {
                    @Override
                    public void onActivityResult(int result, Intent resultIntent) {
                        try {
                            Utils.show("onSIBActivityResult");
                            onSIBActivityResult(result, resultIntent);
                        } catch (Exception e) {
                            Utils.show(e);
                        }
                    }
                });
            } else {
                launchGeneralActivityResult(client.getSignInIntent(), new ActivityResultListener() {
                    @Override
                    public void onActivityResult(int result, Intent resultIntent) {
                        try {
                            Utils.show("onSIRActivityResult");
                            onSIRActivityResult(result, resultIntent);
                        } catch (Exception e) {
                            Utils.show(e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Utils.show(Utils.getException(e));
        }
    }

    /**
     * Acts as the back action: onKeyDown sends the back key here, and the real close is
     * forceFinish. Before setup ends, while isExitingOk is false, the call does nothing. On a
     * start after the first, for a user without the purchase, the first exit attempt shows
     * showAdConfession instead, and its OK calls finish again, which then takes the normal path.
     * The normal path closes an open drawer, or else lets the current tab handle back, or else
     * closes the activity.
     */
    @Override
    public void finish() {
        try {
            if (isExitingOk) {
                if (sharedPreferences.getBoolean("KEY_AD_CONFESSION_SHOWN", false) || appStartCount <= 1 || Utils.isPurchased(sharedPreferences)) {
                    if (drawer.isDrawerOpen(GravityCompat.START)) {
                        drawer.closeDrawer(GravityCompat.START);
                    } else {
                        AbstractTabRootManager abstractTabRootManager = (AbstractTabRootManager) tabRootManagers.get(getCurrentTab());
                        // A manager that returns true has handled back itself, so the activity
                        // stays open; with no manager for the current tab, the activity closes.
                        if (abstractTabRootManager == null || !abstractTabRootManager.onBackPressed()) {
                            forceFinish();
                        }
                    }
                } else {
                    // The flag is saved before the notice is shown, so the notice appears at most
                    // once even if its dialog is dismissed some other way.
                    sharedPreferences.edit().putBoolean("KEY_AD_CONFESSION_SHOWN", true).commit();
                    showAdConfession();
                }
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Closes the activity for real, skipping the back logic in finish. Resources are released
     * first, and super.finish runs even if that step fails.
     */
    public void forceFinish() {
        try {
            closeAll();
        } catch (Exception e) {
            Utils.show(e);
        }
        super.finish();
    }

    /**
     * Passes the input through the language's StringHandler; with no handler set, the text is
     * returned as it is.
     */
    public String formatInput(String input) {
        if (stringHandler != null) {
            return stringHandler.formatInput(input);
        }
        return input;
    }

    public List getAllPS_VALUES() {
        return PS_VALUES;
    }

    public int getBackgroundIndex() {
        return backgroundIndex;
    }

    public int getColorButtonImageNormal() {
        return colorButtonImageNormal;
    }

    public int getColorButtonImagePressed() {
        return colorButtonImagePressed;
    }

    public int getColorHomeOtherIcon() {
        return colorHomeOtherIcon;
    }

    public int getCorrenctTextColor() {
        return correnctTextColor;
    }

    public int getCurrentTab() {
        return currentSelectedTab;
    }

    /**
     * Opens the database on demand. After onStop or resetDatabase has cleared the field, the next
     * caller gets a new accessor. If construction throws, the error is logged and null is
     * returned.
     */
    public DatabaseAccessor getDatabaseAccessor() {
        try {
            if (databaseAccessor == null) {
                databaseAccessor = new DatabaseAccessor(this);
            }
        } catch (Exception e) {
            Utils.show(e);
        }
        return databaseAccessor;
    }

    /**
     * Resolves database files through the application context, so bg.png, added.txt and backup.txt
     * sit in the application's database folder.
     */
    @Override
    public File getDatabasePath(String name) {
        return getApplication().getDatabasePath(name);
    }

    public float getEnglishFontSize() {
        return engFontSize;
    }

    /**
     * Formats text for display through the handler's formatToDisplay when a handler exists;
     * otherwise the text is returned unchanged.
     */
    public String getFormattedString(String str) {
        if (stringHandler != null) {
            return stringHandler.formatToDisplay(str);
        }
        return str;
    }

    /**
     * Looks up the string for a type id in the table that initTypeMapping filled; an id that is
     * not there gives null.
     */
    public String getForwordMappingValue(int id) {
        return (String) IDSToPS.get(id);
    }

    public int getGravity() {
        return gravity;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    /**
     * Returns a list holding CAMERA when it is not granted and has been asked fewer than two times
     * in this activity, and counts that ask. Trace with a stored count of 0: the first call stores
     * "1" and returns [CAMERA], the second stores "2" and returns [CAMERA], and the third returns
     * an empty list, which makes the caller stop asking. Each call therefore counts as one ask.
     */
    public final List getListCameraPermissionsNeeded() {
        ArrayList arrayList = new ArrayList();
        int intValue = Utils.getIntValue((String) PERMISSION_REQCOUNT.get(Manifest.permission.CAMERA));
        Utils.show("android.permission.CAMERA=" + intValue);
        if (intValue < 2 && Utils.isPermissionNotGranted(this, Manifest.permission.CAMERA)) {
            StringBuilder sb = new StringBuilder();
            sb.append(++intValue);
            sb.append("");
            PERMISSION_REQCOUNT.put(Manifest.permission.CAMERA, sb.toString());
            arrayList.add(Manifest.permission.CAMERA);
        }
        return arrayList;
    }

    /**
     * Applies the same counting to SDK_33_PERMISSIONS, from API 33 only. It stops at the first
     * permission for which the system says a rationale should be shown and returns the list so
     * far, so that permission is explained and asked on its own. Below API 33 the list is always
     * empty.
     */
    public final List getListGeneralPermissionsNeeded() {
        ArrayList arrayList = new ArrayList();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            for (int i = 0; i < SDK_33_PERMISSIONS.length; i++) {
                String str = SDK_33_PERMISSIONS[i];
                int intValue = Utils.getIntValue((String) PERMISSION_REQCOUNT.get(str));
                Utils.show(str + "=" + intValue);
                if (intValue < 2 && Utils.isPermissionNotGranted(this, str)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(++intValue);
                    sb.append("");
                    PERMISSION_REQCOUNT.put(str, sb.toString());
                    arrayList.add(str);
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, str)) {
                        return arrayList;
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * Chooses the list-item background drawable by whether the current theme is light.
     */
    public int getListItemBackgroudResID() {
        return isLightTheme() ? R.drawable.bg_list_item_light1 : R.drawable.bg_list_item_dark1;
    }

    /**
     * Size of the main ViewAnimator as laid out; it is 0 before the first layout pass.
     */
    public int getMainContainerHeight() {
        return mainViewAnimator.getHeight();
    }

    public int getMainContainerWidth() {
        return mainViewAnimator.getWidth();
    }

    public int getMainTextColor() {
        return mainTextColor;
    }

    public int getMaxDrowdownHeight() {
        return maxDropdownHeight;
    }

    public int getMaximimNumberOfHistoryEntries() {
        return maximimNumberOfHistoryEntries;
    }

    public int getNumberOfWordsInSuggestion() {
        return numberOfWordsInSuggestion;
    }

    public float getOtherFontSize() {
        return otherFontSize;
    }

    /**
     * Builds the texts to show before asking. A permission qualifies only while it is denied and
     * the system asks for a rationale, and only CAMERA and POST_NOTIFICATIONS have a text. The
     * method returns as soon as one text is added, so the list holds at most one entry, and an
     * empty list tells the caller to request without a dialog.
     */
    public final List getPermissionExplanations(List list) {
        ArrayList arrayList = new ArrayList();
        try {
            for (int i = 0; i < list.size(); i++) {
                String permission = (String) list.get(i);
                if (isExplanationRequired(permission)) {
                    String explanation = Manifest.permission.CAMERA.equals(permission) ? getString(R.string.accessing_camera) : Manifest.permission.POST_NOTIFICATIONS.equals(permission) ? getString(R.string.accessing_post_notification) : null;
                    if (explanation != null && !arrayList.contains(explanation)) {
                        arrayList.add(explanation);
                        return arrayList;
                    }
                }
            }
        } catch (Exception e) {
            Utils.show(e);
        }
        return arrayList;
    }

    public final int getPurchaseState(@NonNull Purchase purchase) {
        return purchase.getPurchaseState();
    }

    /**
     * Looks up the id for a string in PSToIDS and unboxes it to an int.
     */
    public int getReverseMappingValue(String str) {
        return (Integer) PSToIDS.get(str);
    }

    public Typeface getRobotoCondensedLightTypeface() {
        return robotoCondensedLightTypeface;
    }

    public int getSecondaryTextColor() {
        return secondaryTextColor;
    }

    public int getSelectedKeyboardIndex() {
        return selectedKeyboardIndex;
    }

    @Override
    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    /**
     * Theme tint for the current background. setTextViewCompoundButtonsAndSeekBarTextAndTintColor
     * treats -1 as no tint.
     */
    public int getTintColor() {
        return ThemeUtils.getTintColor(this, backgroundIndex);
    }

    public Typeface getToTypeface() {
        return toTypeface;
    }

    public TTSUtils getTtsUtils() {
        return ttsUtils;
    }

    public int getWrongTextColor() {
        return wrongTextColor;
    }

    /**
     * Decides whether ads run: only when the device is online and the purchase flag is not set, in
     * which case manageAds gathers consent and loads them. The version check runs in every case,
     * with the online flag deciding whether it may download. It is called from onCreate once the
     * theme popup has been shown, and whenever KEY_HANDLE_ADS changes.
     */
    public final void handleAds() {
        try {
            boolean isDeviceOnline = Utils.isDeviceOnline(this);
            boolean isPurchased = Utils.isPurchased(sharedPreferences);
            boolean isAdNotRemoved = true;
            if (isPurchased) {
                isAdNotRemoved = false;
            }
            Utils.show(String.format(Locale.ENGLISH, "isDeviceOnline:%b, isAdNotRemoved:%b", new Object[]{Boolean.valueOf(isDeviceOnline), Boolean.valueOf(isAdNotRemoved)}));
            isAdActive = isDeviceOnline && isAdNotRemoved;
            if (isAdActive) {
                manageAds();
            }
            checkVersion(isDeviceOnline);
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Mirrors one purchase into preferences under a key made by Base64-encoding its product id.
     * PURCHASED sets the key to true and acknowledges the purchase if the store does not yet show
     * it as acknowledged; the result of the acknowledgement is only logged. PENDING shows a toast
     * and sets the key to false, and any other state also sets it to false. The preferences
     * parameter is not read; the sharedPreferences field is used instead.
     */
    public final void handlePurchase(final Purchase purchase, final SharedPreferences preferences) {
        try {
            // The product id is the first entry of getProducts, or the productId field of the
            // original JSON when that list is empty.
            String productId = purchase.getProducts() != null && purchase.getProducts().size() > 0 ? (String) purchase.getProducts().get(0) : new JSONObject(purchase.getOriginalJson()).optString("productId");
            // Flag 0 is Base64.DEFAULT, which ends the output with a line break, so the stored key
            // includes that newline.
            final String encodeToString = Base64.encodeToString(productId.getBytes(), 0);
            Utils.show("original_json:" + purchase.getOriginalJson());
            Utils.show("ptime:" + purchase.getPurchaseTime());
            Utils.show("pstate:" + purchase.getPurchaseState());
            Utils.show("purchase:" + productId);
            for (String str : purchase.getProducts()) {
                Utils.show("product:" + str);
            }
            Utils.show("encoded:" + encodeToString);
            int purchaseState = getPurchaseState(purchase);
            if (purchaseState == Purchase.PurchaseState.PURCHASED) {
                if (!sharedPreferences.getBoolean(encodeToString, false)) {
                    sharedPreferences.edit().putBoolean(encodeToString, true).commit();
                }
                Utils.show(purchase.getOriginalJson());
                // Google Play Billing refunds a purchase that stays unacknowledged for a few days,
                // so it is acknowledged as soon as it is seen.
                if (!purchase.isAcknowledged()) {
                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                Utils.show("Acknowledge a purchase: " + purchase + " success (" + billingResult.getResponseCode() + "). " + billingResult.getDebugMessage());
                            } else {
                                Utils.show("Acknowledge a purchase: " + purchase + " failed (" + billingResult.getResponseCode() + "). " + billingResult.getDebugMessage());
                            }
                        }
                    });
                }
            } else if (purchaseState == Purchase.PurchaseState.PENDING) {
                Toast.makeText(this, getString(R.string.purchase_pending), Toast.LENGTH_LONG).show();
                if (sharedPreferences.getBoolean(encodeToString, false)) {
                    sharedPreferences.edit().putBoolean(encodeToString, false).commit();
                }
                Utils.show("Got a purchase: " + purchase + ", but purchase state is pending. Skipping...");
            } else {
                if (sharedPreferences.getBoolean(encodeToString, false)) {
                    sharedPreferences.edit().putBoolean(encodeToString, false).commit();
                }
                Utils.show("Got a purchase: " + purchase + ", but purchase state is " + purchase.getPurchaseState() + ". Skipping...");
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Turns a sign-in result into a Drive client stored in mDriveService, then either uploads a
     * backup or lists the backup files. For a backup, the file is named like the one in
     * browseFolderToBackup but ends in .zip, its bytes come from the database, and the busy screen
     * with a message stays until createFile reports back. For a restore, queryFiles returns a
     * FileList that showDriveFileList offers for selection; any other result, or a failure, shows
     * a generic error. A failed sign-in shows the same error.
     */
    public final void handleSignInResult(Intent intent, final boolean isBackup) {
        GoogleSignIn.getSignedInAccountFromIntent(intent).addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
            @Override
            public void onSuccess(GoogleSignInAccount account) {
                try {
                    Utils.show("Signed in as " + account.getEmail());
                    GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(DictionaryActivity.this, Collections.singleton("https://www.googleapis.com/auth/drive.file"));
                    credential.setSelectedAccount(account.getAccount());
                    // The credential carries the chosen account and the drive.file scope, so every
                    // Drive request acts as that user.
                    mDriveService = new com.google.api.services.drive.Drive.Builder(new NetHttpTransport(), new GsonFactory(), credential).setApplicationName("Drive API Migration").build();
                    if (isBackup) {
                        StringBuilder builder = new StringBuilder();
                        builder.append("dictionary_backup");
                        builder.append("_");
                        builder.append(getString(R.string.language_name).replace(" ", "_"));
                        builder.append(".");
                        builder.append(new SimpleDateFormat("yyyy.MM.dd.HH:mm:ss", Locale.ENGLISH).format(new Date()));
                        builder.append(".zip");
                        String format = builder.toString();
                        byte[] backupBytes = getDatabaseAccessor().getBackupBytes();
                        mainViewAnimator.setDisplayedChild(0);
                        progressMessageView.setText(getString(R.string.backing_up_in_google_drive));
                        progressMessageView.setVisibility(View.VISIBLE);
                        BackupRestoreServiceHelper.createFile(DictionaryActivity.this, mDriveService, format, backupBytes, new BackupRestoreServiceHelper.OnSuccessFailureListener() {
                            @Override
                            public void onSuccess(Object obj) {
                                mainViewAnimator.setDisplayedChild(1);
                                progressMessageView.setText("");
                                Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.backed_up));
                            }

                            @Override
                            public void onFailure(Exception e) {
                                mainViewAnimator.setDisplayedChild(1);
                                Utils.show(Utils.getException(e));
                                Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.something_went_wrong));
                            }
                        });
                    } else {
                        mainViewAnimator.setDisplayedChild(0);
                        progressMessageView.setText(getString(R.string.restoring_from_in_google_drive));
                        progressMessageView.setVisibility(View.VISIBLE);
                        BackupRestoreServiceHelper.queryFiles(mDriveService, new BackupRestoreServiceHelper.OnSuccessFailureListener() {
                            @Override
                            public void onSuccess(Object obj) {
                                progressMessageView.setText("");
                                mainViewAnimator.setDisplayedChild(1);
                                if (obj instanceof FileList) {
                                    showDriveFileList((FileList) obj);
                                } else {
                                    Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.something_went_wrong));
                                }
                            }

                            @Override
                            public void onFailure(Exception e) {
                                mainViewAnimator.setDisplayedChild(1);
                                Utils.show(Utils.getException(e));
                                Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.something_went_wrong));
                            }
                        });
                    }
                } catch (Exception e) {
                    Utils.show(e);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Utils.show(Utils.getException(e));
                Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.something_went_wrong));
            }
        });
    }

    public void hideOCR() {
        showHideOCR(false);
    }

    public void hideTabWidget() {
        try {
            tabHeaderContainer.setVisibility(View.GONE);
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Chooses the five color resources for the toolbar and buttons from backgroundIndex, starting
     * from the default set. Every index from 14 to 29 has its own set, and any other index keeps
     * the defaults; for example, index 22 uses the dark3 set and index 7 the default set. The
     * chosen resources are turned into color ints at the end.
     */
    public final void initColors() {
        try {
            int buttonImageNormal = R.color.default_button_image_normal;
            int buttonImagePressed = R.color.default_button_image_pressed;
            int titleIconAndText = R.color.default_title_icon_and_text;
            int homeOtherIcon = R.color.default_home_other_icon;
            int titleIconBg = R.color.default_title_icon_bg;
            if (backgroundIndex == 14) {
                buttonImageNormal = R.color.dp1_button_image_normal;
                buttonImagePressed = R.color.dp1_button_image_pressed;
                titleIconAndText = R.color.dp1_title_icon_and_text;
                homeOtherIcon = R.color.dp1_home_other_icon;
                titleIconBg = R.color.dp1_title_icon_bg;
            } else if (backgroundIndex == 16) {
                buttonImageNormal = R.color.dp2_button_image_normal;
                buttonImagePressed = R.color.dp2_button_image_pressed;
                titleIconAndText = R.color.dp2_title_icon_and_text;
                homeOtherIcon = R.color.dp2_home_other_icon;
                titleIconBg = R.color.dp2_title_icon_bg;
            } else if (backgroundIndex == 18) {
                buttonImageNormal = R.color.dark1_button_image_normal;
                buttonImagePressed = R.color.dark1_button_image_pressed;
                titleIconAndText = R.color.dark1_title_icon_and_text;
                homeOtherIcon = R.color.dark1_home_other_icon;
                titleIconBg = R.color.dark1_title_icon_bg;
            } else if (backgroundIndex == 20) {
                buttonImageNormal = R.color.dark2_button_image_normal;
                buttonImagePressed = R.color.dark2_button_image_pressed;
                titleIconAndText = R.color.dark2_title_icon_and_text;
                homeOtherIcon = R.color.dark2_home_other_icon;
                titleIconBg = R.color.dark2_title_icon_bg;
            } else if (backgroundIndex == 22) {
                buttonImageNormal = R.color.dark3_button_image_normal;
                buttonImagePressed = R.color.dark3_button_image_pressed;
                titleIconAndText = R.color.dark3_title_icon_and_text;
                homeOtherIcon = R.color.dark3_home_other_icon;
                titleIconBg = R.color.dark3_title_icon_bg;
            } else if (backgroundIndex == 15) {
                buttonImageNormal = R.color.lp1_button_image_normal;
                buttonImagePressed = R.color.lp1_button_image_pressed;
                titleIconAndText = R.color.lp1_title_icon_and_text;
                homeOtherIcon = R.color.lp1_home_other_icon;
                titleIconBg = R.color.lp1_title_icon_bg;
            } else if (backgroundIndex == 17) {
                buttonImageNormal = R.color.lp2_button_image_normal;
                buttonImagePressed = R.color.lp2_button_image_pressed;
                titleIconAndText = R.color.lp2_title_icon_and_text;
                homeOtherIcon = R.color.lp2_home_other_icon;
                titleIconBg = R.color.lp2_title_icon_bg;
            } else if (backgroundIndex == 19) {
                buttonImageNormal = R.color.light1_button_image_normal;
                buttonImagePressed = R.color.light1_button_image_pressed;
                titleIconAndText = R.color.light1_title_icon_and_text;
                homeOtherIcon = R.color.light1_home_other_icon;
                titleIconBg = R.color.light1_title_icon_bg;
            } else if (backgroundIndex == 21) {
                buttonImageNormal = R.color.light2_button_image_normal;
                buttonImagePressed = R.color.light2_button_image_pressed;
                titleIconAndText = R.color.light2_title_icon_and_text;
                homeOtherIcon = R.color.light2_home_other_icon;
                titleIconBg = R.color.light2_title_icon_bg;
            } else if (backgroundIndex == 23) {
                buttonImageNormal = R.color.light3_button_image_normal;
                buttonImagePressed = R.color.light3_button_image_pressed;
                titleIconAndText = R.color.light3_title_icon_and_text;
                homeOtherIcon = R.color.light3_home_other_icon;
                titleIconBg = R.color.light3_title_icon_bg;
            } else if (backgroundIndex == 24) {
                buttonImageNormal = R.color.light4_button_image_normal;
                buttonImagePressed = R.color.light4_button_image_pressed;
                titleIconAndText = R.color.light4_title_icon_and_text;
                homeOtherIcon = R.color.light4_home_other_icon;
                titleIconBg = R.color.light4_title_icon_bg;
            } else if (backgroundIndex == 25) {
                buttonImageNormal = R.color.light5_button_image_normal;
                buttonImagePressed = R.color.light5_button_image_pressed;
                titleIconAndText = R.color.light5_title_icon_and_text;
                homeOtherIcon = R.color.light5_home_other_icon;
                titleIconBg = R.color.light5_title_icon_bg;
            } else if (backgroundIndex == 26) {
                buttonImageNormal = R.color.light6_button_image_normal;
                buttonImagePressed = R.color.light6_button_image_pressed;
                titleIconAndText = R.color.light6_title_icon_and_text;
                homeOtherIcon = R.color.light6_home_other_icon;
                titleIconBg = R.color.light6_title_icon_bg;
            } else if (backgroundIndex == 27) {
                buttonImageNormal = R.color.light7_button_image_normal;
                buttonImagePressed = R.color.light7_button_image_pressed;
                titleIconAndText = R.color.light7_title_icon_and_text;
                homeOtherIcon = R.color.light7_home_other_icon;
                titleIconBg = R.color.light7_title_icon_bg;
            } else if (backgroundIndex == 28) {
                buttonImageNormal = R.color.light8_button_image_normal;
                buttonImagePressed = R.color.light8_button_image_pressed;
                titleIconAndText = R.color.light8_title_icon_and_text;
                homeOtherIcon = R.color.light8_home_other_icon;
                titleIconBg = R.color.light8_title_icon_bg;
            } else if (backgroundIndex == 29) {
                buttonImageNormal = R.color.light9_button_image_normal;
                buttonImagePressed = R.color.light9_button_image_pressed;
                titleIconAndText = R.color.light9_title_icon_and_text;
                homeOtherIcon = R.color.light9_home_other_icon;
                titleIconBg = R.color.light9_title_icon_bg;
            }
            // Independent of the sets above: red for index 27 only, yellow for all other indexes.
            colorTitleIconAd = backgroundIndex == 27 ? Color.RED : Color.YELLOW;
            colorButtonImageNormal = Utils.getCColor(this, buttonImageNormal);
            colorButtonImagePressed = Utils.getCColor(this, buttonImagePressed);
            colorTitleIconAndText = Utils.getCColor(this, titleIconAndText);
            colorHomeOtherIcon = Utils.getCColor(this, homeOtherIcon);
            colorTitleIconBg = Utils.getCColor(this, titleIconBg);
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * English text size in pixels: text_size_2 scaled by KEY_FONT_FACTOR_ENGLISH, so 42 px with a
     * factor of 1.25 gives 52.5. It is computed again whenever that preference changes.
     */
    public final void initEngFontSize() {
        try {
            engFontSize = getResources().getDimensionPixelSize(R.dimen.text_size_2) * getSharedPreferences().getFloat("KEY_FONT_FACTOR_ENGLISH", 1.0f);
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Size for the other language: text_size_3 for the five package suffixes listed, text_size_2
     * for any other package, then scaled by the factor stored under KEY_FONT_FACTOR_BENGALI, which
     * applies to every package.
     */
    public final void initOtherFontSize() {
        try {
            otherFontSize = getResources().getDimensionPixelSize(R.dimen.text_size_2);
            if (packageName.endsWith(".bn")) {
                otherFontSize = getResources().getDimensionPixelSize(R.dimen.text_size_3);
            } else if (packageName.endsWith(".ur")) {
                otherFontSize = getResources().getDimensionPixelSize(R.dimen.text_size_3);
            } else if (packageName.endsWith(".hi")) {
                otherFontSize = getResources().getDimensionPixelSize(R.dimen.text_size_3);
            } else if (packageName.endsWith(".ar")) {
                otherFontSize = getResources().getDimensionPixelSize(R.dimen.text_size_3);
            } else if (packageName.endsWith(".ps")) {
                otherFontSize = getResources().getDimensionPixelSize(R.dimen.text_size_3);
            }
            otherFontSize *= getSharedPreferences().getFloat("KEY_FONT_FACTOR_BENGALI", 1.0f);
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Chooses how to set up the database from the version of the file already on disk. Version 400
     * starts without importing anything and without the progress message. Any version of 17 or
     * above other than 400 first backs up the user data so it can be imported, and anything below
     * 17 deletes the old file and starts fresh.
     */
    public final void initilizeDatabase() {
        try {
            ((DictionaryApp) getApplication()).managePreviousDatabaseFile();
            int existingDatabaseFileVersion = DatabaseHelper.getExistingDatabaseFileVersion(this);
            if (existingDatabaseFileVersion == 400) {
                initilizeDatabase(existingDatabaseFileVersion, false);
            } else if (existingDatabaseFileVersion >= 17) {
                initilizeDatabase(existingDatabaseFileVersion, true);
            } else {
                DatabaseHelper.deleteDatabaseFile(this, existingDatabaseFileVersion);
                initilizeDatabase(existingDatabaseFileVersion, false);
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Runs the setup as a MyAsyncTask. The background step optionally backs up old user data, lets
     * DatabaseHelper prepare the database and opens an accessor; if that fails, it turns off the
     * on-SD-card setting and tries once more, and if the retry also fails it stops before creating
     * tables. It then creates the tables, fills the type maps, and imports added.txt and
     * backup.txt when they exist. The final step shows the content, builds the tabs, runs the
     * first-run or the recurring popups and the rest of start-up, and sets isExitingOk.
     */
    public final void initilizeDatabase(final int existingDatabaseFileVersion, final boolean importUserData) {
        new MyAsyncTask() {
            // Text for the progress toast; the same backing-up text is used for all three steps
            // that report progress.
            private String message = null;

            @Override
            public void onPreExecute() {
                try {
                    // Only version 400 hides the message; the import path and the delete path both
                    // show it.
                    if (existingDatabaseFileVersion == 400) {
                        progressMessageView.setVisibility(View.GONE);
                    } else {
                        progressMessageView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Utils.show(e);
                }
            }

            @Override
            public void doInBackground() {
                try {
                    if (importUserData) {
                        message = getString(R.string.backing_up);
                        publishProgress();
                        DatabaseHelper.backupInFile(DictionaryActivity.this, existingDatabaseFileVersion);
                    }
                    DatabaseHelper.manageDatabase(DictionaryActivity.this, false);
                    databaseAccessor = new DatabaseAccessor(DictionaryActivity.this);
                } catch (Exception e) {
                    try {
                        ((DictionaryApp) getApplication()).setOnSdCard(false);
                        DatabaseHelper.manageDatabase(DictionaryActivity.this, false);
                        databaseAccessor = new DatabaseAccessor(DictionaryActivity.this);
                    } catch (Exception e2) {
                        Utils.show(e2);
                        // Without an accessor there is nothing to fill, so the rest of the
                        // background step is skipped.
                        return;
                    }
                }
                try {
                    databaseAccessor.createTablesAndPorcess();
                    // Fills IDSToPS, PSToIDS, PS_VALUES and PS_IDS; the final step checks IDSToPS
                    // to decide whether a reset is needed.
                    databaseAccessor.initTypeMapping(IDSToPS, PSToIDS, PS_VALUES, PS_IDS);
                    // Optional files in the database folder are imported here: added.txt through
                    // loadWordFromFile and backup.txt through restoreFile.
                    File databasePath = getDatabasePath("added.txt");
                    if (databasePath.exists()) {
                        message = getString(R.string.backing_up);
                        publishProgress();
                        databaseAccessor.loadWordFromFile(DictionaryActivity.this, databasePath);
                    }
                    File databasePath2 = getDatabasePath("backup.txt");
                    if (databasePath2.exists()) {
                        message = getString(R.string.backing_up);
                        publishProgress();
                        databaseAccessor.restoreFile(DictionaryActivity.this, databasePath2);
                    }
                } catch (Exception e3) {
                    Utils.show(e3);
                }
            }

            @Override
            public void onProgressUpdate(String... values) {
                try {
                    if (message != null) {
                        Utils.showToast(DictionaryActivity.this, message, Toast.LENGTH_LONG);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPostExecute() {
                try {
                    // Switches from the busy screen to the content before the tabs are added into
                    // it.
                    mainViewAnimator.setDisplayedChild(1);
                    addTabs(TITLE_IDS);
                    // If the popup activity was requested less than 1500 ms ago and is still
                    // marked pending, the mark is cleared.
                    if (System.currentTimeMillis() - sharedPreferences.getLong("KEY_POPUP_ACTIVITY_REQUEST_TIME", 0) < 1500L && sharedPreferences.getBoolean("KEY_IS_POPUP_ACTIVITY_PENDING", false)) {
                        sharedPreferences.edit().putBoolean("KEY_IS_POPUP_ACTIVITY_PENDING", false).commit();
                    }
                    // Shows the start-up dialog until its OK button stores id 5; after that, each
                    // start runs the rating, theme and autostart prompts instead.
                    if (!isIntilialMessageShown()) {
                        showInitialMessage();
                    } else {
                        manageAutoPopups();
                    }
                    // The intent that started the activity is handled only now, when the tabs
                    // exist to receive the search broadcast.
                    showSharedText(getIntent());
                    Utils.manageClipboardAndNotificationbar(DictionaryActivity.this);
                    ttsUtils.checkTTSEngine();
                    showHideOCR(true);
                    showOverlayPermissionPopupIfRequired();
                } catch (Exception e) {
                    if (!(e instanceof ActivityNotFoundException)) {
                        Utils.show(e);
                    }
                }
                // Set even if the steps above failed, so back handling and the theme screen work
                // from this point on.
                isExitingOk = true;
                // An id map that is still empty after setup leads to a full rebuild through
                // resetDatabase.
                if (IDSToPS.size() == 0) {
                    resetDatabase();
                }
            }
        }.start();
    }

    public boolean isAdActive() {
        return isAdActive;
    }

    public boolean isBuiltInKeyboardAvailble() {
        return isBuiltInKeyboardAvailble;
    }

    public boolean isCharsetSimilarToEnglish() {
        return isCharsetSimilarToEnglish;
    }

    public boolean isCompact() {
        return isCompactDesign;
    }

    public boolean isDontPopupKeyboardRequestPending() {
        return isDontPopupKeyboardRequestPending;
    }

    public boolean isEnableLinks() {
        return enableLinks;
    }

    /**
     * True only while the permission is denied and the system says a rationale should be shown,
     * which on Android is the case after a denial without "don't ask again".
     */
    public final boolean isExplanationRequired(String permission) {
        boolean required = false;
        try {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED && ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                required = true;
            }
        } catch (Exception e) {
            Utils.show(e);
        }
        return required;
    }

    public boolean isHistoryChanged() {
        return isHistoryChanged;
    }

    /**
     * The start-up dialog counts as done once KEY_LAST_SHOWN_POPUP_MESSAGE_ID holds 5, the value
     * its OK button stores.
     */
    public final boolean isIntilialMessageShown() {
        return sharedPreferences.getInt("KEY_LAST_SHOWN_POPUP_MESSAGE_ID", 0) == 5;
    }

    public boolean isKeepScreenOn() {
        return keepScreenOn;
    }

    public boolean isLightTheme() {
        return ThemeUtils.isLightTheme(this, backgroundIndex);
    }

    public boolean isOCREnabled() {
        return isOCREnabled;
    }

    /**
     * False when consent gathering has not started in this run, which is the case when ads were
     * never enabled.
     */
    public final boolean isPrivacyOptionsRequired() {
        boolean required = false;
        try {
            if (googleMobileAdsConsentManager != null) {
                required = googleMobileAdsConsentManager.isPrivacyOptionsRequired();
            }
        } catch (Exception e) {
            Utils.show(e);
        }
        return required;
    }

    public boolean isShowAddedWordInWordSuggestion() {
        return showAddedWordInWordSuggestion;
    }

    public boolean isShowAntonyms() {
        return showAntonyms;
    }

    public boolean isShowBuiltinKeyboardPopup() {
        return showBuiltinKeyboardPopup;
    }

    public boolean isShowDef() {
        return showDef;
    }

    public boolean isShowExample() {
        return showExample;
    }

    public boolean isShowPhoneticsSymbol() {
        return showPhoneticsSymbol;
    }

    public boolean isUnderlineVisible() {
        return showUnderline;
    }

    public boolean isUseDefaultFontForOtherLanguage() {
        return useDefaultFontForOtherLanguage;
    }

    public boolean isWordAdded() {
        return isWordAdded;
    }

    /**
     * Changes only the window flag; the keepScreenOn field is set separately through
     * setKeepScreenOn.
     */
    public void keepScreenOn(boolean keepOn) {
        try {
            if (keepOn) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Stores the listener and the camera intent, then runs the permission flow with code 10004,
     * which launches the intent once CAMERA is granted. The result reaches the listener through
     * the general launcher.
     */
    public void launchCameraActivityResult(Intent intent, ActivityResultListener listener) {
        try {
            activityResultListener = listener;
            imageCaptureIntent = intent;
            checkAndRequestCameraPermission(10004);
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * The listener is replaced on every launch, and whichever result arrives next goes to the most
     * recent listener.
     */
    public void launchGeneralActivityResult(Intent intent, ActivityResultListener listener) {
        try {
            activityResultListener = listener;
            generalActivityResultLauncher.launch(intent);
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Gets the shared consent manager and starts gathering consent. Ads are shown once requests
     * are allowed, which may already be true from an earlier session (checked right below) or
     * become true when gathering completes; showAds creates the AdManager only once, so the two
     * calls do not load ads twice. When a privacy options entry is needed, the menu is rebuilt so
     * that onCreateOptionsMenu keeps that item.
     */
    public final void manageAds() {
        try {
            googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(getApplicationContext());
            googleMobileAdsConsentManager.gatherConsent(DictionaryActivity.this, new GoogleMobileAdsConsentManager.OnConsentGatheringCompleteListener() {
                @Override
                public void consentGatheringComplete(FormError error) {
                    try {
                        if (error != null) {
                            Utils.show(String.format("%s: %s", error.getErrorCode(), error.getMessage()));
                        }
                        if (googleMobileAdsConsentManager.canRequestAds()) {
                            showAds();
                        }
                        if (googleMobileAdsConsentManager.isPrivacyOptionsRequired()) {
                            invalidateOptionsMenu();
                        }
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });
            if (googleMobileAdsConsentManager.canRequestAds()) {
                showAds();
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Shows at most one of three prompts per call, in this order. First the rating prompt, when
     * this start number is in RATING_PROMPT_INDEXES (the 20th and 40th start) and rating is still
     * enabled; otherwise the theme screen, once per install; otherwise the autostart prompt, once
     * per install and only with the word of the day switched on. The theme screen needs setup to
     * have finished, so if it has not, a thread waits for isExitingOk and opens the screen
     * afterwards.
     */
    public final void manageAutoPopups() {
        try {
            int shown = 0;
            int i = 0;
            while (true) {
                if (i >= RATING_PROMPT_INDEXES.length) {
                    break;
                } else if (RATING_PROMPT_INDEXES[i] == appStartCount && sharedPreferences.getBoolean("KEY_RATING_ENABLED", true)) {
                    showRatingOptions();
                    shown = 1;
                    break;
                } else {
                    i++;
                }
            }
            if (shown == 0 && !sharedPreferences.getBoolean("KEY_THEME_POPUP_SHOWN", false)) {
                if (isExitingOk) {
                    // The flag is saved before the screen opens, so the automatic theme screen
                    // appears once. onCreate starts ads only when this flag is set, so from the
                    // next start on ads are handled at launch.
                    sharedPreferences.edit().putBoolean("KEY_THEME_POPUP_SHOWN", true).commit();
                    showThemeSettings(true, true);
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Polls every 10 ms, with no time limit; the loop ends only when
                                // setup sets isExitingOk.
                                while (!isExitingOk) {
                                    Thread.sleep(10);
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            sharedPreferences.edit().putBoolean("KEY_THEME_POPUP_SHOWN", true).commit();
                                            showThemeSettings(true, true);
                                        } catch (Exception e) {
                                            Utils.show(e);
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                Utils.show(e);
                            }
                        }
                    }).start();
                }
                shown = 1;
            }
            if (shown == 0 && sharedPreferences.getBoolean("KEY_SHOW_WORD_OF_THE_DAY", true) && !sharedPreferences.getBoolean("KEY_IS_SHOWEN_AUTO_START_PERMISSION", false)) {
                // Saved before the manufacturer check, so devices that get no prompt are not
                // checked again.
                sharedPreferences.edit().putBoolean("KEY_IS_SHOWEN_AUTO_START_PERMISSION", true).commit();
                manageAutostartPermission();
            }
        } catch (Exception e2) {
            Utils.show(e2);
        }
    }

    /**
     * Offers the autostart settings only on five device manufacturers, whose names are matched
     * without regard to case; on any other device it returns without a dialog. Allow opens
     * openAutoStartSettings and cancel does nothing.
     */
    public void manageAutostartPermission() {
        try {
            String manufacturer = Build.MANUFACTURER;
            if (!"xiaomi".equalsIgnoreCase(manufacturer) && !"oppo".equalsIgnoreCase(manufacturer) && !"vivo".equalsIgnoreCase(manufacturer) && !"Letv".equalsIgnoreCase(manufacturer) && !"Honor".equalsIgnoreCase(manufacturer)) {
                return;
            }
            Utils.showAlertMessage(this, getString(R.string.allow_autostart), getString(R.string.allow), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openAutoStartSettings();
                }
            }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Reports that a user action has finished; a true value shows an interstitial when an
     * AdManager exists.
     */
    public void onActionPerformed(boolean isPerformed) {
        if (isPerformed) {
            if (adManager != null) {
                adManager.showInterstitalAd();
            }
        }
    }

    /**
     * Result of the new-file chooser: only RESULT_OK passes its uri to backupFile, and a cancel
     * does nothing.
     */
    public final void onCDActivityResult(int resultCode, Intent resultData) {
        if (resultCode == Activity.RESULT_OK) {
            try {
                backupFile(resultData.getData());
            } catch (Exception e) {
                Utils.show(e);
            }
        }
    }

    /**
     * Updates the stored screen size after the configuration changes, for example after a
     * rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        try {
            Point point = new Point();
            getWindowManager().getDefaultDisplay().getSize(point);
            screenWidth = point.x;
            screenHeight = point.y;
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Reads every setting first and then builds the UI. The steps before super.onCreate (colors,
     * typefaces, the font override) do not need views; the theme is set right after it, then the
     * layout is inflated, the result launcher registered and the toolbar and drawer wired. After
     * setContentView the other-language typeface, text handler, alignment and keyboard options are
     * derived from the package suffix, sizes are computed, the background is set and billing
     * connects. The database is not opened here: checkAndRequestGeneralPermissions is posted and
     * ends in initilizeDatabase, and any exception stops the rest of onCreate and is only logged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            isExitingOk = false;
            isHistoryChanged = false;
            isOtherTabInitialized = false;
            isDontPopupKeyboardRequestPending = false;
            isStoppedCalled = false;
            packageName = getPackageName();
            // A package name containing ".galdavia." marks the heavy version.
            isHeavyVersion = packageName.contains(".galdavia.");
            // The language code is the last segment of the package name, e.g. "com.galdavia.mr"
            // gives "mr".
            languageCode = packageName.substring(packageName.lastIndexOf(".") + 1);
            isOtherLanguageSupportedByDevice = Utils.isLanguageSupportedByDevice(languageCode);
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            sharedPreferences.registerOnSharedPreferenceChangeListener(this);
            ttsUtils = new TTSUtils(this, languageCode, sharedPreferences);
            numberOfWordsInSuggestion = sharedPreferences.getInt("KEY_MAX_NUM_WORDS_IN_SUGGESTION", 5);
            keepScreenOn = sharedPreferences.getBoolean("KEY_KEEP_SCREEN_ON", true);
            isFloatingIconEnabled = sharedPreferences.getBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS);
            int startCounter = sharedPreferences.getInt("KEY_APP_START_COUNTER", 0);
            // Counts this start; the stored counter goes up by one on every onCreate.
            appStartCount = startCounter + 1;
            sharedPreferences.edit().putInt("KEY_APP_START_COUNTER", appStartCount).commit();
            showPhoneticsSymbol = sharedPreferences.getBoolean("KEY_PHONETICS_SYMBOL_ON_OFF", true);
            showAntonyms = sharedPreferences.getBoolean("KEY_ANTONYM_ON_OFF", true);
            showExample = sharedPreferences.getBoolean("KEY_EXAMPLE_ON_OFF", true);
            showBuiltinKeyboardPopup = sharedPreferences.getBoolean("KEY_SHOW_BUILTIN_KEYBOARD", true);
            selectedKeyboardIndex = sharedPreferences.getInt("KEY_SELECTED_KEYBOARD_INDEX", 2);
            showDef = sharedPreferences.getBoolean("KEY_DEF_ON_OFF", true);
            isWordAdded = sharedPreferences.getBoolean("KEY_IS_WORD_ADDED", false);
            // The default follows isWordAdded, so once any word has been added, added words are
            // suggested unless the user has turned this off.
            showAddedWordInWordSuggestion = sharedPreferences.getBoolean("KEY_SHOW_ADDED_WORDS_IN_SUGGESTION", isWordAdded);
            enableLinks = sharedPreferences.getBoolean("KEY_ENABLE_LINKS", true);
            showUnderline = sharedPreferences.getBoolean("KEY_SHOW_UNDERLINE", false);
            isCompactDesign = Utils.isCompact(this, sharedPreferences);
            if (sharedPreferences.contains("KEY_BANNER_AD_AT_BOTTOM")) {
                isAdPlaceInList = !sharedPreferences.getBoolean("KEY_BANNER_AD_AT_BOTTOM", false);
            } else {
                isAdPlaceInList = false;
            }
            // Uses the device font by default when the device can already render the language.
            useDefaultFontForOtherLanguage = sharedPreferences.getBoolean("KEY_USE_DEFAULT_FONT_FOR_OTHER_LANGUAGE", isOtherLanguageSupportedByDevice);
            backgroundType = sharedPreferences.getInt("KEY_BACKGROUND_TYPE", 0);
            backgroundIndex = ThemeUtils.getBackgroundIndex(this, sharedPreferences);
            setColors(backgroundIndex);
            initColors();
            isOCREnabled = sharedPreferences.getBoolean("KEY_ENABLE_OCR", true);
            robotoCondensedLightTypeface = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Light.ttf");
            robotoRegularTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
            robotoLightTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
            int appFont = sharedPreferences.getInt("KEY_APP_FONT", 3);
            // KEY_APP_FONT maps 1 to the system default, 0 to the century_gothic.ttf asset, 3 (the
            // default) to Roboto Light, 4 to Roboto Regular and any other value to Roboto
            // Condensed Light.
            Typeface typeface = appFont == 1 ? Typeface.DEFAULT : appFont == 0 ? Typeface.createFromAsset(getAssets(), "century_gothic.ttf") : appFont == 3 ? robotoLightTypeface : appFont == 4 ? robotoRegularTypeface : robotoCondensedLightTypeface;
            // Hands the chosen typeface to FontsOverride for the MONOSPACE slot before any view is
            // inflated.
            FontsOverride.setDefaultFont(this, "MONOSPACE", typeface);
            super.onCreate(savedInstanceState);
            try {
                // The theme is applied before the main layout is inflated, so the toolbar and
                // the drawer are built with it.
                setTheme(ThemeUtils.getThemeResource(backgroundIndex));
            } catch (Exception e5) {
                Utils.show(e5);
            }
            mainView = getLayoutInflater().inflate(R.layout.activity_main, null);
            // An activity result launcher must be registered before the activity is started, which
            // is why this happens in onCreate. Its single callback forwards to whatever listener
            // launchGeneralActivityResult or launchCameraActivityResult stored last.
            generalActivityResultLauncher = Utils.getActivityResultLauncher(this, new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    try {
                        if (activityResultListener != null) {
                            activityResultListener.onActivityResult(result.getResultCode(), result.getData());
                        }
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });
            try {
                Toolbar toolbar = mainView.findViewById(R.id.toolbar);
                setSupportActionBar(toolbar);
                drawer = mainView.findViewById(R.id.drawer_layout);
                ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open,
                        R.string.navigation_drawer_close) {
                    @Override
                    public void onDrawerOpened(View drawerView) {
                        // The banner is hidden while the drawer is open and restored when it
                        // closes, through adContainerVisibility.
                        isDrawerVisible = true;
                        setAdContainerVisibility();
                        super.onDrawerOpened(drawerView);
                    }

                    @Override
                    public void onDrawerClosed(View view) {
                        isDrawerVisible = false;
                        setAdContainerVisibility();
                        super.onDrawerClosed(view);
                    }

                    @Override
                    public void onDrawerStateChanged(int newState) {
                        // The soft keyboard is hidden as soon as the drawer starts settling,
                        // whether it is opening or closing.
                        if (newState == DrawerLayout.STATE_SETTLING) {
                            Utils.hideKeyboard(DictionaryActivity.this);
                        }
                    }
                };
                drawer.addDrawerListener(toggle);
                toggle.syncState();
                navigationView = mainView.findViewById(R.id.nav_view);
                navigationView.setNavigationItemSelectedListener(this);
                try {
                    ThemeUtils.setNavigationViewTitleAndDrawerTitleColor(this, toolbar, getSupportActionBar(), navigationView,
                            getWindow(), backgroundIndex, colorTitleIconAndText);
                } catch (Exception e2) {
                    Utils.show(e2);
                }
                try {
                    // Reaches the toolbar's private title view by reflection so a long title
                    // scrolls as a marquee, at most twice; a marquee runs only on a single-line
                    // view that is selected. If the field does not exist, the exception is logged
                    // and the title stays as it was.
                    Field declaredField = toolbar.getClass().getDeclaredField("mTitleTextView");
                    declaredField.setAccessible(true);
                    final TextView textView = (TextView) declaredField.get(toolbar);
                    textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    textView.setFocusable(true);
                    textView.setFocusableInTouchMode(true);
                    textView.requestFocus();
                    textView.setSingleLine(true);
                    textView.setSelected(true);
                    textView.setMarqueeRepeatLimit(2);
                } catch (Exception e3) {
                    Utils.show(e3);
                }
                // Hides drawer entries that cannot be used: autostart settings when no component
                // is known, the Drive entries for packages without Drive support, and remove-ads
                // once the purchase is stored.
                if (Utils.getComponentName() == null) {
                    navigationView.getMenu().findItem(R.id.nav_autostart_settings).setVisible(false);
                }
                if (!Constants.isGDriveSupported(packageName)) {
                    navigationView.getMenu().findItem(R.id.nav_backup_in_google_drive).setVisible(false);
                    navigationView.getMenu().findItem(R.id.nav_restore_from_google_drive).setVisible(false);
                }
                if (Utils.isPurchased(getSharedPreferences())) {
                    navigationView.getMenu().findItem(R.id.nav_remove_ads).setVisible(false);
                }
            } catch (Exception e4) {
                Utils.show(e4);
            }
            setContentView(mainView);
            try {
                final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                screenWidth = displayMetrics.widthPixels;
                screenHeight = displayMetrics.heightPixels;
            } catch (Exception e6) {
                Utils.show(e6);
            }
            // For example, a key height of 45 px gives 180 px.
            keyboardHeight = getResources().getDimensionPixelSize(R.dimen.key_height) * 4;
            maximimNumberOfHistoryEntries = sharedPreferences.getInt("KEY_MAX_NUMBER_OF_HISTORY_ENTRY", 10000);
            // The typeface and the StringHandler are chosen together. With the device font
            // preferred, both stay at their defaults and the handler stays null; otherwise
            // packages in the suffix list get the bundled typeface.ttf, and some of them also get
            // a handler.
            if (toTypeface == null) {
                if (useDefaultFontForOtherLanguage) {
                    toTypeface = Typeface.DEFAULT;
                } else {
                    toTypeface = packageName.endsWith(".ar")
                            || packageName.endsWith(".ps")
                            || packageName.endsWith(".fa")
                            || packageName.endsWith(".he")
                            || packageName.endsWith(".bn")
                            || packageName.endsWith(".gu")
                            || packageName.endsWith(".ta")
                            || packageName.endsWith(".te")
                            || packageName.endsWith(".kn")
                            || packageName.endsWith(".ur")
                            || packageName.endsWith(".ka")
                            || packageName.endsWith(".th")
                            || packageName.endsWith(".ne")
                            || packageName.endsWith(".pa")
                            || packageName.endsWith(".km")
                            || packageName.endsWith(".lo")
                            || packageName.endsWith(".my")
                            || packageName.endsWith(".ml")
                            || packageName.endsWith(".hy")
                            || packageName.endsWith(".mr")
                            || packageName.endsWith(".hi")
                            ? Typeface.createFromAsset(getAssets(), "typeface.ttf")
                            : Typeface.DEFAULT;
                    StringHandler handler;
                    // .ar and .ps share ArabicHandler, and .ur and .fa share
                    // ArabicFarsiUrduGlyphUtils; suffixes with no match leave stringHandler null.
                    if (packageName.endsWith(".ar")) {
                        handler = new ArabicHandler();
                    } else if (packageName.endsWith(".ps")) {
                        handler = new ArabicHandler();
                    } else if (packageName.endsWith(".he")) {
                        handler = new HebrewHandler();
                    } else if (packageName.endsWith(".bn")) {
                        handler = new BanglaHandler();
                    } else if (packageName.endsWith(".hi")) {
                        handler = new HindiHandler();
                    } else if (packageName.endsWith(".mr")) {
                        handler = new MarathiHandler();
                    } else if (packageName.endsWith(".ur")) {
                        handler = new ArabicFarsiUrduGlyphUtils();
                    } else if (packageName.endsWith(".gu")) {
                        handler = new GujratiHandler();
                    } else if (packageName.endsWith(".ta")) {
                        handler = new TamilHandler();
                    } else if (packageName.endsWith(".fa")) {
                        handler = new ArabicFarsiUrduGlyphUtils();
                    } else {
                        handler = null;
                    }
                    if (handler != null) {
                        stringHandler = handler;
                    }
                }
            }
            int i = 0;
            // Right alignment for the right-to-left suffixes .ar, .ps, .fa, .he and .ur.
            if (packageName.endsWith(".ar")
                    || packageName.endsWith(".ps")
                    || packageName.endsWith(".fa")
                    || packageName.endsWith(".he")
                    || packageName.endsWith(".ur")) {
                gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            } else {
                gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            }
            // Sets isCharsetSimilarToEnglish when the package name ends with any entry of
            // Constants.ENGLISH_LIKE_CHAR_SET; otherwise the field stays false.
            while (true) {
                if (i >= Constants.ENGLISH_LIKE_CHAR_SET.length) {
                    break;
                } else if (packageName.endsWith(Constants.ENGLISH_LIKE_CHAR_SET[i])) {
                    isCharsetSimilarToEnglish = true;
                    break;
                } else {
                    i++;
                }
            }
            // Built-in keyboard only for SDK 50 and lower
            if (Build.VERSION.SDK_INT <= 50) {
                // Same suffix match, against Constants.BUILT_IN_KEYBOARD.
                int j = 0;
                while (true) {
                    if (j >= Constants.BUILT_IN_KEYBOARD.length) {
                        break;
                    } else if (packageName.endsWith(Constants.BUILT_IN_KEYBOARD[j])) {
                        isBuiltInKeyboardAvailble = true;
                        break;
                    } else {
                        j++;
                    }
                }
            }
            initOtherFontSize();
            initEngFontSize();
            mainViewAnimator = findViewById(R.id.main_view_flipper);
            progressMessageView = findViewById(R.id.progress_message_view);
            layoutInflater = LayoutInflater.from(this);
            tabHeaderContainer = findViewById(R.id.tab_header_container);
            tabContentConatiner = findViewById(R.id.tab_content);
            try {
                // Uses the header height before the first layout pass, when getHeight returns 0.
                // For example, a 2000 px screen, a header of 0, a 180 px keyboard and a 100 px ad
                // height give 1720 px.
                maxDropdownHeight = screenHeight - (int) (tabHeaderContainer.getHeight() * 1.75f + keyboardHeight + getResources().getDimension(com.google.android.ads.nativetemplates.R.dimen.gnt_height_sm));
            } catch (Exception e7) {
                Utils.show(e7);
            }
            try {
                // Type 0 takes the theme's background resource. Type 1 loads bg.png, and a missing
                // file leaves the background from the layout.
                if (backgroundType == 0) {
                    mainViewAnimator.setBackgroundResource(ThemeUtils.getBackgroundRes(backgroundIndex));
                } else if (backgroundType == 1) {
                    File databasePath = getDatabasePath("bg.png");
                    if (databasePath != null && databasePath.exists()) {
                        setMainViewAnimatorBg(BitmapFactory.decodeFile(databasePath.getAbsolutePath()));
                    }
                }
            } catch (Exception e8) {
                Utils.show(e8);
            }
            if (keepScreenOn) {
                keepScreenOn(keepScreenOn);
            }
            // Ads start here only after the first theme popup has been shown; the only other call
            // to handleAds is a change of KEY_HANDLE_ADS.
            if (sharedPreferences.getBoolean("KEY_THEME_POPUP_SHOWN", false)) {
                handleAds();
            }
            // Posted so that the permission dialogs start after the view is attached; this chain
            // ends in initilizeDatabase.
            mainView.post(new Runnable() {
                @Override
                public void run() {
                    checkAndRequestGeneralPermissions();
                }
            });
            try {
                final SharedPreferences sharedPreferences2 = sharedPreferences;
                // Handles purchase updates from the billing flow. OK with purchases passes each
                // one to handlePurchase, and OK with an empty list or a user cancel clears the
                // flag under Constants.INAPP_PRODUCT_ID_ENCODED. Any other code shows a generic
                // error and changes nothing, and OK with a null list does nothing.
                billingClient = BillingClient.newBuilder(this).setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> list) {
                        try {
                            int responseCode = billingResult.getResponseCode();
                            if (responseCode == BillingClient.BillingResponseCode.OK) {
                                if (list != null) {
                                    if (list.size() > 0) {
                                        for (Purchase purchase : list) {
                                            handlePurchase(purchase, sharedPreferences2);
                                        }
                                    } else {
                                        if (sharedPreferences2.getBoolean(Constants.INAPP_PRODUCT_ID_ENCODED, false)) {
                                            sharedPreferences2.edit().putBoolean(Constants.INAPP_PRODUCT_ID_ENCODED, false).commit();
                                        }
                                        Utils.show("NO PURCHASES");
                                    }
                                }
                            } else if (responseCode != BillingClient.BillingResponseCode.USER_CANCELED) {
                                Toast.makeText(DictionaryActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                            } else {
                                if (sharedPreferences2.getBoolean(Constants.INAPP_PRODUCT_ID_ENCODED, false)) {
                                    sharedPreferences2.edit().putBoolean(Constants.INAPP_PRODUCT_ID_ENCODED, false).commit();
                                }
                                Utils.show("CANCELED");
                            }
                        } catch (Exception e) {
                            Utils.showAlertMessage(DictionaryActivity.this, Utils.getException(e));
                        }
                    }
                }).enablePendingPurchases().build();
                // Once connected, the existing in-app purchases are queried, so the stored flag
                // follows the store on each start. A failed setup or a later disconnect is
                // ignored, which leaves the stored flag as it was.
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            try {
                                billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
                                    @Override
                                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                        if (list != null) {
                                            try {
                                                if (list.size() > 0) {
                                                    for (Purchase purchase : list) {
                                                        handlePurchase(purchase, sharedPreferences2);
                                                    }
                                                } else {
                                                    if (sharedPreferences2.getBoolean(Constants.INAPP_PRODUCT_ID_ENCODED, false)) {
                                                        sharedPreferences2.edit().putBoolean(Constants.INAPP_PRODUCT_ID_ENCODED, false).commit();
                                                    }
                                                    Utils.show("NO PURCHASES");
                                                }
                                            } catch (Exception e) {
                                                Utils.show(e);
                                            }
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                Utils.show(e);
                            }
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                    }
                });
            } catch (Exception e9) {
                Utils.show(e9);
            }
            Utils.startWorkManager(this, sharedPreferences);
        } catch (Exception e10) {
            Utils.show(e10);
        }
    }

    /**
     * Builds the toolbar menu, and runs again whenever invalidateOptionsMenu is called. The FAQ
     * item stays only if assets/faq holds <languageCode>.htm, the privacy item only when consent
     * requires it, and the remove-ads and rewarded-ad items only without the purchase. Icons are
     * drawn in the theme's title colors, and miRewardedAds is kept so its color can change later;
     * true is returned even after an error, so the menu is still shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            super.onCreateOptionsMenu(menu);
            getMenuInflater().inflate(R.menu.menu_main, menu);
            if (!Arrays.asList(getAssets().list("faq")).contains(languageCode + ".htm")) {
                menu.removeItem(R.id.mi_faq);
            }
            if (!isPrivacyOptionsRequired()) {
                menu.removeItem(R.id.mi_ad_privacy_settings);
            }
            menu.findItem(R.id.mi_home).setIcon(ImageUtils.getCirBgDrawableColor(this, R.drawable.ic_menu_home, colorTitleIconAndText, colorTitleIconBg));
            menu.findItem(R.id.mi_favorites).setIcon(ImageUtils.getCirBgDrawableColor(this, R.drawable.ic_menu_favorite, colorTitleIconAndText, colorTitleIconBg));
            menu.findItem(R.id.mi_history).setIcon(ImageUtils.getCirBgDrawableColor(this, R.drawable.ic_menu_history, colorTitleIconAndText, colorTitleIconBg));
            menu.findItem(R.id.mi_mcq).setIcon(ImageUtils.getCirBgDrawableColor(this, R.drawable.ic_menu_mcq, colorTitleIconAndText, colorTitleIconBg));
            boolean purchased = Utils.isPurchased(sharedPreferences);
            if (purchased) {
                menu.removeItem(R.id.mi_remove_ads);
            }
            miRewardedAds = menu.findItem(R.id.mi_r_ad);
            if (purchased) {
                menu.removeItem(R.id.mi_r_ad);
            } else {
                miRewardedAds.setIcon(ImageUtils.getCirBgDrawableColor(this, R.drawable.ic_toolbar_rewarded_ads, colorTitleIconAndText, colorTitleIconBg));
            }
        } catch (Exception e) {
            Utils.show(e);
        }
        return true;
    }

    /**
     * Handles the return from the overlay permission screen. After a 500 ms delay, if the
     * permission is still missing, it asks again: Allow repeats the trip to the settings screen,
     * and Cancel turns the floating icon off and, if the notification-bar icon is off as well,
     * also disables the copy scanner. The result code is not read.
     */
    public final void onDOOAActivityResult(int resultCode, Intent resultData) {
        try {
            mainView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (Utils.shouldStartOverlayPermissionActivity(DictionaryActivity.this)) {
                            Utils.showAlertMessage(DictionaryActivity.this,
                                    getString(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? R.string.request_draw_on_other_app_oreo : R.string.request_draw_on_other_app), getString(R.string.allow), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            showOverlayPermissionPopupIfRequired();
                                        }
                                    }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                sharedPreferences.edit().putBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", false).commit();
                                                if (!sharedPreferences.getBoolean("SHOW_ICON_ON_NOTIF_BAR", true)) {
                                                    sharedPreferences.edit().putBoolean("ENABLE_COPY_SCANNER", false).commit();
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                    });
                        }
                    } catch (Exception e2) {
                        Utils.show(e2);
                    }
                }
            }, 500);
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    @Override
    public void onDestroy() {
        // Releases everything before the framework's own teardown.
        closeAll();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The framework sees the key first; the back key is then sent to finish, which holds the
        // app's back handling, and false is returned for it.
        boolean state = super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return state;
    }

    /**
     * Maps drawer entries either to tabs 0 to 5, in TITLE_IDS order (home, favorites, history,
     * games, settings, add or edit words), or to the matching dialog or screen, and then closes
     * the drawer. The Drive entries check for a connection first. It always returns true, so the
     * entry is shown as selected; errors only print a stack trace.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        try {
            // Handle navigation view item clicks here.
            int id = item.getItemId();
            if (id == R.id.nav_home) {
                onTabTapped(0);
            } else if (id == R.id.nav_favorite) {
                onTabTapped(1);
            } else if (id == R.id.nav_history) {
                onTabTapped(2);
            } else if (id == R.id.nav_mcq) {
                onTabTapped(3);
            } else if (id == R.id.nav_settings) {
                onTabTapped(4);
            } else if (id == R.id.nav_add_or_edit_words) {
                onTabTapped(5);
            } else if (id == R.id.nav_tts_settings) {
                openTTSSettings();
            } else if (id == R.id.nav_theme) {
                showThemeSettings(true, false);
            } else if (id == R.id.nav_remove_ads) {
                purchase();
            } else if (id == R.id.nav_backup_in_file_system) {
                browseFolderToBackup();
            } else if (id == R.id.nav_backup_in_google_drive) {
                if (Utils.isDeviceOnline(this)) {
                    driveBackupOrRestore(true);
                } else {
                    showOfflineAlert();
                }
            } else if (id == R.id.nav_restore_from_file_system) {
                browseFileToRestore();
            } else if (id == R.id.nav_restore_from_google_drive) {
                if (Utils.isDeviceOnline(this)) {
                    driveBackupOrRestore(false);
                } else {
                    showOfflineAlert();
                }
            } else if (id == R.id.nav_autostart_settings) {
                Utils.autoStartSettings(this);
            } else if (id == R.id.nav_details_settings) {
                Utils.openAppDetaisSettings(this);
            } else if (id == R.id.nav_email_me) {
                showEmailMeDialog();
            } else if (id == R.id.nav_copyright) {
                String copyright = String.format(Locale.ENGLISH, getString(R.string.copyright_text),
                        "SAMPLE-VENDOR", "SAMPLE-VENDOR");
                showMessage(copyright);
            } else if (id == R.id.nav_about) {
                showAbout();
            } else if (id == R.id.nav_disclaimer) {
                String disclaimer = getString(R.string.disclaimer_text);
                showMessage(disclaimer);
            }

            drawer.closeDrawer(GravityCompat.START);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showSharedText(intent);
    }

    /**
     * Result of the open-file picker: only RESULT_OK passes its uri to restore.
     */
    public final void onODActivityResult(int resultCode, Intent resultData) {
        if (resultCode == Activity.RESULT_OK) {
            try {
                restore(resultData.getData());
            } catch (Exception e) {
                Utils.show(e);
            }
        }
    }

    /**
     * Handles toolbar actions. The rewarded-ad item needs a connection and an existing AdManager;
     * on first use it explains the ad-free period, and then the icon goes back to its normal color
     * and a rewarded video is shown. The tab items also tick the matching drawer entry, and
     * unknown items or any exception return false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            if (id == R.id.mi_r_ad) {
                if (Utils.isDeviceOnline(this)) {
                    if (adManager != null) {
                        if (!sharedPreferences.getBoolean("KEY_IS_AD_REMOVE_MESSAGE_SHOWN", false)) {
                            sharedPreferences.edit().putBoolean("KEY_IS_AD_REMOVE_MESSAGE_SHOWN", true).commit();
                            // Gives "60 - 120", which fills both placeholders of the message.
                            String suffix = Long.toString(60L) + " - " + Long.toString(120L);
                            Utils.showAlertMessage(this, String.format(Locale.ENGLISH, getString(R.string.you_can_remove_ad_for), suffix, suffix), getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // Resetting the icon removes the highlight set by
                                        // onRewardedVideoAdLoaded.
                                        miRewardedAds.setIcon(ImageUtils.getCirBgDrawableColor(DictionaryActivity.this, R.drawable.ic_toolbar_rewarded_ads, colorTitleIconAndText, colorTitleIconBg));
                                        adManager.showRewardedVideoAd();
                                    } catch (Exception e) {
                                        Utils.show(e);
                                    }
                                }
                            });
                        } else {
                            miRewardedAds.setIcon(
                                    ImageUtils.getCirBgDrawableColor(this, R.drawable.ic_toolbar_rewarded_ads, colorTitleIconAndText, colorTitleIconBg));
                            adManager.showRewardedVideoAd();
                        }
                    }
                } else {
                    showOfflineAlert();
                }
                return true;
            } else if (id == R.id.mi_home) {
                onTabTapped(0);
                navigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
                return true;
            } else if (id == R.id.mi_favorites) {
                onTabTapped(1);
                navigationView.getMenu().findItem(R.id.nav_favorite).setChecked(true);
                return true;
            } else if (id == R.id.mi_history) {
                onTabTapped(2);
                navigationView.getMenu().findItem(R.id.nav_history).setChecked(true);
                return true;
            } else if (id == R.id.mi_mcq) {
                onTabTapped(3);
                navigationView.getMenu().findItem(R.id.nav_mcq).setChecked(true);
                return true;
            } else if (id == R.id.mi_settings) {
                onTabTapped(4);
                navigationView.getMenu().findItem(R.id.nav_settings).setChecked(true);
                return true;
            } else if (id == R.id.mi_ad_privacy_settings) {
                showPrivacyOptionsForm();
                return true;
            } else if (id == R.id.mi_remove_ads) {
                purchase();
                return true;
            } else if (id == R.id.mi_rate) {
                showRatingOptions();
                return true;
            } else if (id == R.id.mi_share) {
                showSharingOption();
                return true;
            } else if (id == R.id.mi_faq) {
                showFaq();
                return true;
            }
        } catch (Exception e) {
            Utils.show(e);
        }
        return false;
    }

    /**
     * When the app leaves the foreground with the floating icon on and overlay permission granted,
     * starts FloatingViewAndClipboardService unless it is already running. onResume stops it
     * again, so the service runs only while the activity is not in front.
     */
    @Override
    public void onPause() {
        try {
            super.onPause();
            if (isFloatingIconEnabled && !Utils.shouldStartOverlayPermissionActivity(this) && !Utils.isServiceRunning(this, FloatingViewAndClipboardService.class)) {
                startService(new Intent(this, FloatingViewAndClipboardService.class));
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Every answer runs the matching check again, which counts the ask and then asks again, goes
     * ahead or reports the denial; the grant arrays are not read.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (requestCode == 10002) {
                checkAndRequestGeneralPermissions();
            } else if (requestCode == 10003 || requestCode == 10004) {
                checkAndRequestCameraPermission(requestCode);
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    @Override
    public void onResume() {
        try {
            // Stops the floating service on return to the app, before super.onResume runs.
            if (isFloatingIconEnabled && !Utils.shouldStartOverlayPermissionActivity(this) && Utils.isServiceRunning(this, FloatingViewAndClipboardService.class)) {
                stopService(new Intent(this, FloatingViewAndClipboardService.class));
            }
            super.onResume();
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Sign-in result for a Drive backup; a cancelled or empty result shows a generic error.
     */
    public final void onSIBActivityResult(int result, Intent resultIntent) {
        try {
            if (result == Activity.RESULT_OK && resultIntent != null) {
                handleSignInResult(resultIntent, true);
            } else {
                Utils.show(String.format("Unable to sign in, result code %d", result));
                Utils.showAlertMessage(this, getString(R.string.something_went_wrong));
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Sign-in result for a Drive restore, with the same error handling as the backup case.
     */
    public final void onSIRActivityResult(int result, Intent resultIntent) {
        try {
            if (result == Activity.RESULT_OK && resultIntent != null) {
                handleSignInResult(resultIntent, false);
            } else {
                Utils.show(String.format("Unable to sign in, result code %d", result));
                Utils.showAlertMessage(this, getString(R.string.something_went_wrong));
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Reacts to preference writes from anywhere in the app, on the UI thread. KEY_FINISH_MAIN_APP
     * and LAST_COPY_SCANNER_START_TIME close the activity, the purchase flag and the ad-free time
     * switch ads off, the font-factor, OCR and floating-icon keys refresh cached values, and
     * KEY_HANDLE_ADS runs handleAds again. Every key other than KEY_FINISH_MAIN_APP is then passed
     * to each tab manager created so far; after the copy-scanner key has closed the activity, that
     * list is already empty.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, final String str) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if ("KEY_FINISH_MAIN_APP".equals(str)) {
                        forceFinish();
                    } else {
                        if (Constants.INAPP_PRODUCT_ID_ENCODED.equals(str)) {
                            if (Utils.isPurchased(sharedPreferences)) {
                                isAdActive = false;
                                Utils.hideAd(adContainer);
                                adContainerVisibility = View.GONE;
                                invalidateOptionsMenu();
                                navigationView.getMenu().findItem(R.id.nav_remove_ads).setVisible(false);
                            } else {
                                // Without the purchase, ads are marked active only while online;
                                // nothing is loaded here.
                                isAdActive = Utils.isDeviceOnline(DictionaryActivity.this);
                            }
                        } else if ("KEY_AD_FREE_TIME".equals(str)) {
                            isAdActive = false;
                            Utils.hideAd(adContainer);
                            adContainerVisibility = View.GONE;
                        } else if ("KEY_FONT_FACTOR_ENGLISH".equals(str)) {
                            initEngFontSize();
                        } else if ("KEY_FONT_FACTOR_BENGALI".equals(str)) {
                            initOtherFontSize();
                        } else if ("KEY_ENABLE_OCR".equals(str)) {
                            isOCREnabled = sharedPreferences.getBoolean("KEY_ENABLE_OCR", true);
                        } else if ("LAST_COPY_SCANNER_START_TIME".equals(str)) {
                            forceFinish();
                        } else if ("KEY_SHOW_ICON_ON_OTHER_APPS".equals(str)) {
                            isFloatingIconEnabled = sharedPreferences.getBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS);
                        } else if ("KEY_HANDLE_ADS".equals(str)) {
                            handleAds();
                        }
                        for (int i = 0; i < tabRootManagers.size(); i++) {
                            ((AbstractTabRootManager) tabRootManagers.valueAt(i)).onSharedPreferenceChanged(sharedPreferences, str);
                        }
                    }
                } catch (Exception e) {
                    Utils.show(e);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only a start that follows a stop reopens the database; the first start, and any start
        // before the setup has finished, leaves that to initilizeDatabase.
        if (isStoppedCalled && isExitingOk) {
            isStoppedCalled = false;
            try {
                if (databaseAccessor == null) {
                    databaseAccessor = new DatabaseAccessor(DictionaryActivity.this);
                }
            } catch (Exception e) {
                Utils.show(e);
            }
        }
    }

    /**
     * The database is closed on every stop after the setup and reopened in onStart, so no
     * connection stays open while the activity is hidden. During the setup it stays open, as the
     * setup's background task is still using it.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            isStoppedCalled = true;
            if (isExitingOk && databaseAccessor != null) {
                databaseAccessor.closeDB();
                databaseAccessor = null;
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Selects a tab: it records the index, makes sure the tab's manager exists and is resumed,
     * shows its container child and sets the title. Indexes at or beyond TITLE_IDS.length are
     * ignored. The manager is resumed on every tap, including a tap on the tab already shown.
     */
    public final void onTabTapped(int tabIndex) {
        try {
            if (tabIndex < TITLE_IDS.length) {
                currentSelectedTab = tabIndex;
                View childAt = tabContentConatiner.getChildAt(tabIndex);
                // Before addTabs has run the child is null, and no manager is created.
                if (childAt != null && (childAt instanceof ViewAnimator)) {
                    showTabContent(tabIndex, (ViewAnimator) childAt);
                }
                tabContentConatiner.setDisplayedChild(tabIndex);
                setTitle(TITLE_IDS[tabIndex]);
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Builds an intent for the autostart screen of the device's manufacturer, using the same five
     * names that manageAutostartPermission checks. If no activity answers that intent, which
     * includes other devices where the intent has no component, the app's details page in the
     * system settings opens instead.
     */
    public void openAutoStartSettings() {
        try {
            Intent intent = new Intent();
            String lowerCase = Build.MANUFACTURER.toLowerCase();
            if ("xiaomi".equals(lowerCase)) {
                intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            } else if ("oppo".equals(lowerCase)) {
                intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
            } else if ("vivo".equals(lowerCase)) {
                intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
            } else if ("letv".equals(lowerCase)) {
                intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
            } else if ("honor".equals(lowerCase)) {
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
            }
            if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() <= 0) {
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
            }
            startActivity(intent);
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Opens the store listing through a market: URI; without a store app the exception is only
     * logged.
     */
    public final void openMarket() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            startActivity(intent);
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Opens the system text-to-speech settings by their action string, in a new task.
     */
    public void openTTSSettings() {
        try {
            Intent intent = new Intent();
            intent.setAction("com.android.settings.TTS_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Starts buying the one-time remove_ads product by querying its details and passing them to
     * requestPurchase. A failed query or a missing product shows a generic toast. The result of
     * the purchase arrives later in the PurchasesUpdatedListener set in onCreate.
     */
    public final void purchase() {
        try {
            ImmutableList productList = ImmutableList.of(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("remove_ads")
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()
            );

            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(productList)
                            .build();

            // Details are keyed by product id so the remove_ads entry can be picked out of
            // whatever the store returned.
            final Map<String, ProductDetails> productDetailsPriceMap = new HashMap<>();

            billingClient.queryProductDetailsAsync(
                    queryProductDetailsParams,
                    new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(
                                BillingResult billingResult,
                                List<ProductDetails> productDetailsList) {
                            try {
                                Utils.show("CODE:" + billingResult.getResponseCode() + ";productDetailsList!=null" + (productDetailsList != null));
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null) {
                                    for (ProductDetails productDetails : productDetailsList) {
                                        String productName = productDetails.getProductId();
                                        productDetailsPriceMap.put(productName, productDetails);
                                    }
                                    ProductDetails productDetails = productDetailsPriceMap.get("remove_ads");
                                    if (productDetails != null) {
                                        requestPurchase(productDetails);
                                    } else {
                                        Toast.makeText(DictionaryActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(DictionaryActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                Utils.showAlertMessage(DictionaryActivity.this, Utils.getException(e));
                            }
                        }
                    }
            );
        } catch (Exception e) {
            Utils.showAlertMessage(DictionaryActivity.this, Utils.getException(e));
        }
    }

    /**
     * Posts to the UI thread because the details callback may arrive on another thread. It shows a
     * notice first and opens the billing screen only when the user confirms with OK.
     */
    public void requestPurchase(final ProductDetails productDetails) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.ad_showing_after_payment), getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        ImmutableList productDetailsParamsList =
                                                ImmutableList.of(
                                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                                                .setProductDetails(productDetails)
                                                                .build()
                                                );

                                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                .setProductDetailsParamsList(productDetailsParamsList)
                                                .build();

                                        // Launch the billing flow
                                        billingClient.launchBillingFlow(DictionaryActivity.this, billingFlowParams).getResponseCode();
                                    } catch (Exception e) {
                                        Utils.show(e);
                                    }
                                }
                            });
                } catch (Exception e) {
                    Utils.showAlertMessage(DictionaryActivity.this, Utils.getException(e));
                }
            }
        });
    }

    /**
     * Deletes the database file and builds a new one with fresh tables while the busy screen
     * shows. It then marks the history as changed, tells every tab manager through
     * KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME, and sets isExitingOk. The old accessor is closed
     * first so that the file is not in use when it is deleted.
     */
    public void resetDatabase() {
        new MyAsyncTask() {
            @Override
            public void onPreExecute() {
                try {
                    mainViewAnimator.setDisplayedChild(0);
                    // The busy screen is shown without a message.
                    progressMessageView.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    Utils.show(e);
                }
            }

            @Override
            public void doInBackground() {
                try {
                    if (databaseAccessor != null) {
                        databaseAccessor.closeDB();
                        databaseAccessor = null;
                    }
                    DatabaseHelper.deleteDatabaseFile(DictionaryActivity.this);
                    DatabaseHelper.manageDatabase(DictionaryActivity.this, false);
                    databaseAccessor = new DatabaseAccessor(DictionaryActivity.this);
                    databaseAccessor.createTablesAndPorcess();
                    setHistoryChanged(true);
                } catch (Exception e) {
                    Utils.show(e);
                }
            }

            @Override
            public void onPostExecute() {
                try {
                    mainViewAnimator.setDisplayedChild(1);
                    sendBroadcastMessage("KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME", null);
                    isExitingOk = true;
                } catch (Exception e) {
                    Utils.show(e);
                }
            }
        }.start();
    }

    /**
     * Reads the chosen document through BackupRestoreServiceHelper and passes its bytes to
     * DatabaseAccessor.restore while the busy screen shows. A null uri, a failed read or an
     * exception during restore shows the invalid-file alert, and a result that is not a byte array
     * shows the generic error.
     */
    public final void restore(Uri uri) {
        if (uri == null) {
            mainViewAnimator.setDisplayedChild(1);
            Utils.showAlertMessage(this, getString(R.string.not_a_valid_file));
            return;
        }
        mainViewAnimator.setDisplayedChild(0);
        BackupRestoreServiceHelper.readFile(this, getContentResolver(), uri, new BackupRestoreServiceHelper.OnSuccessFailureListener() {
            @Override
            public void onSuccess(Object obj) {
                try {
                    if (obj instanceof byte[]) {
                        getDatabaseAccessor().restore(DictionaryActivity.this, (byte[]) obj);
                        mainViewAnimator.setDisplayedChild(1);
                        Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.restored));
                        return;
                    }
                    mainViewAnimator.setDisplayedChild(1);
                    Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.something_went_wrong));
                } catch (Exception e) {
                    Utils.show(e);
                    mainViewAnimator.setDisplayedChild(1);
                    Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.not_a_valid_file));
                }
            }

            @Override
            public void onFailure(Exception e) {
                Utils.show(Utils.getException(e));
                mainViewAnimator.setDisplayedChild(1);
                Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.not_a_valid_file));
            }
        });
    }

    /**
     * Stores the three start-up choices in one commit, together with the current time as the last
     * word-of-the-day time. It then applies the clipboard and notification-bar settings and runs
     * manageAutoPopups, because on this start the dialog was shown in their place.
     */
    public final void saveInitaiSettings(boolean showIcon, boolean showWordOfTheDay, boolean showIconOnOtherApps) {
        try {
            getSharedPreferences().edit()
                    .putBoolean("SHOW_ICON_ON_NOTIF_BAR", showIcon)
                    .putBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", showIconOnOtherApps)
                    .putBoolean("KEY_SHOW_WORD_OF_THE_DAY", showWordOfTheDay)
                    .putLong("KEY_LAST_WORD_OF_THE_DAY_TIME", System.currentTimeMillis())
                    .commit();
            Utils.manageClipboardAndNotificationbar(DictionaryActivity.this);
            manageAutoPopups();
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Delivers an action and optional text to every tab manager created so far; tabs that were
     * never opened do not receive it.
     */
    @Override
    public void sendBroadcastMessage(String action, String message) {
        try {
            for (int i = 0; i < tabRootManagers.size(); i++) {
                ((AbstractTabRootManager) tabRootManagers.valueAt(i)).broadcastMessageReceived(action, message);
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Opens a chooser for an email addressed to email_address_1, with the app name as subject and
     * device information as body; any failure is ignored.
     */
    public final void sendEmail() {
        try {
            String[] addresses = {getString(R.string.email_address_1)};
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/html");
            intent.putExtra(Intent.EXTRA_EMAIL, addresses);
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT, Utils.getDeviceInfo(this));
            startActivity(Intent.createChooser(intent, "Send mail..."));
        } catch (Exception e) {
        }
    }

    /**
     * Called when the drawer opens or closes and after an ad has been placed. Opening saves the
     * banner's visibility and makes it INVISIBLE; closing restores the saved value. Trace: a
     * VISIBLE banner, drawer opens, VISIBLE is saved and INVISIBLE shown, drawer closes, VISIBLE
     * again. If ads are switched off while the drawer is open, the saved value has been set to
     * GONE, so closing keeps the banner hidden.
     */
    public final void setAdContainerVisibility() {
        try {
            if (adContainer != null) {
                if (isDrawerVisible) {
                    adContainerVisibility = adContainer.getVisibility();
                    adContainer.setVisibility(View.INVISIBLE);
                } else {
                    adContainer.setVisibility(adContainerVisibility);
                }
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Saves the bitmap as a full-quality PNG named bg.png in the database folder, creating the
     * folder when it is missing. It sets KEY_BACKGROUND_TYPE to 1 so that onCreate loads the image
     * on later starts, and shows it at once.
     */
    public void setBackgroundImage(Bitmap bitmap) {
        try {
            File databasePath = getDatabasePath("bg.png");
            File parentFile = databasePath.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(databasePath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.close();
            sharedPreferences.edit().putInt("KEY_BACKGROUND_TYPE", 1).commit();
            setMainViewAnimatorBg(bitmap);
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Gives each view in ids that exists under view the settings-item background for the theme;
     * ids that are not found are skipped.
     */
    public void setBackgroundResources(View view, int[] ids) {
        try {
            int lightLayoutResId = isLightTheme() ? R.drawable.bg_settings_item_light : R.drawable.bg_settings_item_dark;
            for (int i = 0; i < ids.length; i++) {
                View v = view.findViewById(ids[i]);
                if (v != null) {
                    v.setBackgroundResource(lightLayoutResId);
                }
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Same as setBackgroundResources, using the small-padding variants.
     */
    public void setBackgroundResourcesSmallPadding(View view, int[] ids) {
        try {
            int lightLayoutResId;
            if (isLightTheme()) {
                lightLayoutResId = R.drawable.bg_settings_item_light_small_padding;
            } else {
                lightLayoutResId = R.drawable.bg_settings_item_dark_small_padding;
            }
            for (int i = 0; i < ids.length; i++) {
                View v = view.findViewById(ids[i]);
                if (v != null) {
                    v.setBackgroundResource(lightLayoutResId);
                }
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Sets the link, main and secondary text colors for a background index. Some indexes share a
     * set (0 and 18, 15 and 19, 16 and 20, 17 and 21), index 14 uses the dark1 link and secondary
     * colors with its own main color, and any index not listed gets black for all three. The
     * colors for right and wrong answers are the same for every theme.
     */
    public void setColors(int backgroundIndex) {
        switch (backgroundIndex) {
            case 0:
            case 18:
                linkTextColor = Utils.getCColor(this, R.color.dark1_linkTextColor);
                mainTextColor = Utils.getCColor(this, R.color.dark1_mainTextColor);
                secondaryTextColor = Utils.getCColor(this, R.color.dark1_secondaryTextColor);
                break;
            case 14:
                linkTextColor = Utils.getCColor(this, R.color.dark1_linkTextColor);
                mainTextColor = Utils.getCColor(this, R.color.dp1_mainTextColor);
                secondaryTextColor = Utils.getCColor(this, R.color.dark1_secondaryTextColor);
                break;
            case 15:
            case 19:
                linkTextColor = Utils.getCColor(this, R.color.light1_linkTextColor);
                mainTextColor = Utils.getCColor(this, R.color.light1_mainTextColor);
                secondaryTextColor = Utils.getCColor(this, R.color.light1_secondaryTextColor);
                break;
            case 16:
            case 20:
                linkTextColor = Utils.getCColor(this, R.color.dark2_linkTextColor);
                mainTextColor = Utils.getCColor(this, R.color.dark2_mainTextColor);
                secondaryTextColor = Utils.getCColor(this, R.color.dark2_secondaryTextColor);
                break;
            case 17:
            case 21:
                linkTextColor = Utils.getCColor(this, R.color.light2_linkTextColor);
                mainTextColor = Utils.getCColor(this, R.color.light2_mainTextColor);
                secondaryTextColor = Utils.getCColor(this, R.color.light2_secondaryTextColor);
                break;
            case 22:
                linkTextColor = Utils.getCColor(this, R.color.dark3_linkTextColor);
                mainTextColor = Utils.getCColor(this, R.color.dark3_mainTextColor);
                secondaryTextColor = Utils.getCColor(this, R.color.dark3_secondaryTextColor);
                break;
            case 23:
                linkTextColor = Utils.getCColor(this, R.color.light3_linkTextColor);
                mainTextColor = Utils.getCColor(this, R.color.light3_mainTextColor);
                secondaryTextColor = Utils.getCColor(this, R.color.light3_secondaryTextColor);
                break;
            case 24:
                linkTextColor = Utils.getCColor(this, R.color.light4_linkTextColor);
                mainTextColor = Utils.getCColor(this, R.color.light4_mainTextColor);
                secondaryTextColor = Utils.getCColor(this, R.color.light4_secondaryTextColor);
                break;
            case 25:
                linkTextColor = Utils.getCColor(this, R.color.light5_linkTextColor);
                mainTextColor = Utils.getCColor(this, R.color.light5_mainTextColor);
                secondaryTextColor = Utils.getCColor(this, R.color.light5_secondaryTextColor);
                break;
            case 26:
                linkTextColor = Utils.getCColor(this, R.color.light6_linkTextColor);
                mainTextColor = Utils.getCColor(this, R.color.light6_mainTextColor);
                secondaryTextColor = Utils.getCColor(this, R.color.light6_secondaryTextColor);
                break;
            case 27:
                linkTextColor = Utils.getCColor(this, R.color.light7_linkTextColor);
                mainTextColor = Utils.getCColor(this, R.color.light7_mainTextColor);
                secondaryTextColor = Utils.getCColor(this, R.color.light7_secondaryTextColor);
                break;
            case 28:
                linkTextColor = Utils.getCColor(this, R.color.light8_linkTextColor);
                mainTextColor = Utils.getCColor(this, R.color.light8_mainTextColor);
                secondaryTextColor = Utils.getCColor(this, R.color.light8_secondaryTextColor);
                break;
            case 29:
                linkTextColor = Utils.getCColor(this, R.color.light9_linkTextColor);
                mainTextColor = Utils.getCColor(this, R.color.light9_mainTextColor);
                secondaryTextColor = Utils.getCColor(this, R.color.light9_secondaryTextColor);
                break;
            default:
                secondaryTextColor = Color.BLACK;
                linkTextColor = Color.BLACK;
                mainTextColor = Color.BLACK;
                break;
        }

        correnctTextColor = Utils.getCColor(this, R.color.correnctTextColor);
        wrongTextColor = Utils.getCColor(this, R.color.wrongTextColor);
    }

    /**
     * Range-checked entry point for other classes; indexes outside the tab range are ignored.
     */
    public void setCurrentTab(int tabIndex) {
        if (tabIndex >= 0 && tabIndex < TITLE_IDS.length) {
            onTabTapped(tabIndex);
        }
    }

    /**
     * Saves the compact-design choice and restarts the app so that every layout is inflated again
     * with it.
     */
    public void setDesign(boolean isCompactDesign) {
        try {
            this.isCompactDesign = isCompactDesign;
            sharedPreferences.edit().putBoolean("KEY_COMPACT_DESIGN", this.isCompactDesign).commit();
            Utils.restartApp(DictionaryActivity.this);
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    public void setEnableLinks(boolean enableLinks) {
        this.enableLinks = enableLinks;
    }

    public void setHistoryChanged(boolean isHistoryChanged) {
        this.isHistoryChanged = isHistoryChanged;
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        this.keepScreenOn = keepScreenOn;
    }

    public final void setMainViewAnimatorBg(Bitmap bitmap) {
        try {
            // Wraps the bitmap in a drawable with the app's resources, so it is scaled for the
            // screen density.
            mainViewAnimator.setBackground(new BitmapDrawable(getResources(), bitmap));
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    public void setMaximimNumberOfHistoryEntries(int maximimNumberOfHistoryEntries) {
        try {
            this.maximimNumberOfHistoryEntries = maximimNumberOfHistoryEntries;
            // The cached value and KEY_MAX_NUMBER_OF_HISTORY_ENTRY are updated together.
            sharedPreferences.edit().putInt("KEY_MAX_NUMBER_OF_HISTORY_ENTRY", this.maximimNumberOfHistoryEntries).commit();
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    public void setNumberOfWordsInSuggestion(int numberOfWordsInSuggestion) {
        this.numberOfWordsInSuggestion = numberOfWordsInSuggestion;
    }

    /**
     * Updates the OCR button at once; the preference itself is not written here.
     */
    public void setOCREnabled(boolean isOCREnabled) {
        this.isOCREnabled = isOCREnabled;
        showHideOCR(true);
    }

    public void setOcrButton(View view) {
        ocrButton = view;
    }

    public void setSelectedKeyboardIndex(int selectedKeyboardIndex) {
        try {
            this.selectedKeyboardIndex = selectedKeyboardIndex;
            sharedPreferences.edit().putInt("KEY_SELECTED_KEYBOARD_INDEX", this.selectedKeyboardIndex).commit();
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    public void setShowAddedWordInWordSuggestion(boolean showAddedWordInWordSuggestion) {
        this.showAddedWordInWordSuggestion = showAddedWordInWordSuggestion;
    }

    public void setShowAntonyms(boolean showAntonyms) {
        this.showAntonyms = showAntonyms;
    }

    public void setShowBuiltinKeyboardPopup(boolean showBuiltinKeyboardPopup) {
        try {
            this.showBuiltinKeyboardPopup = showBuiltinKeyboardPopup;
            sharedPreferences.edit().putBoolean("KEY_SHOW_BUILTIN_KEYBOARD", this.showBuiltinKeyboardPopup).commit();
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    public void setShowDef(boolean showDef) {
        this.showDef = showDef;
    }

    public void setShowExample(boolean showExample) {
        this.showExample = showExample;
    }

    public void setShowPhoneticsSymbol(boolean showPhoneticsSymbol) {
        this.showPhoneticsSymbol = showPhoneticsSymbol;
    }

    public void setShowUnderline(boolean showUnderline) {
        this.showUnderline = showUnderline;
    }

    public void setShowingSettings(boolean isShowingSettings) {
        this.isShowingSettings = isShowingSettings;
    }

    /**
     * Walks the whole view tree breadth-first and gives every TextView the main text color. Check
     * boxes, radio buttons and switches are TextViews as well, so they get that color and also the
     * tint; from API 21 seek bars get the tint on their track and thumb. A tint of -1 skips the
     * whole pass, text color included.
     */
    public void setTextViewCompoundButtonsAndSeekBarTextAndTintColor(View view) {
        try {
            int tintColor = getTintColor();
            if (tintColor != -1) {
                List<View> allChildrenBFS = Utils.getAllChildrenBFS(view);
                for (int i = 0; i < allChildrenBFS.size(); i++) {
                    View vi = allChildrenBFS.get(i);
                    if (vi != null) {
                        if (vi instanceof TextView) {
                            ((TextView) vi).setTextColor(mainTextColor);
                        }
                        if (vi instanceof CompoundButton) {
                            Utils.setTintColor((CompoundButton) vi, tintColor);
                        } else if ((vi instanceof SeekBar) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            SeekBar seekBar = (SeekBar) vi;
                            ColorStateList tintList = ColorStateList.valueOf(tintColor);
                            seekBar.setProgressTintList(tintList);
                            seekBar.setThumbTintList(tintList);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    public void setWdelAdapter(WDELAdapter wdelAdapter) {
        this.wdelAdapter = wdelAdapter;
    }

    /**
     * Persists the flag and recomputes showAddedWordInWordSuggestion, whose default follows the
     * flag unless the user has set that preference.
     */
    public void setWordAdded(boolean isWordAdded) {
        try {
            this.isWordAdded = isWordAdded;
            sharedPreferences.edit().putBoolean("KEY_IS_WORD_ADDED", this.isWordAdded).commit();
            showAddedWordInWordSuggestion = sharedPreferences.getBoolean("KEY_SHOW_ADDED_WORDS_IN_SUGGESTION", this.isWordAdded);
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Offers plain text to any app that accepts ACTION_SEND, through a chooser.
     */
    public final void shareText(String text) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(intent, getString(R.string.share)));
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Shows the about layout in a transparent dialog, with a rounded background tinted for the
     * theme and matching message colors; the button closes the dialog.
     */
    public final void showAbout() {
        try {
            final View view = Utils.getView(this, R.layout.about);
            final Dialog transparentDialog = Utils.getTransparentDialog(this, view);
            boolean isLightTheme = isLightTheme();
            Button button = view.findViewById(R.id.button_positive);
            view.findViewById(R.id.layout_main).setBackground(ImageUtils.getTintDrawable(this, R.drawable.bg_rounded_corners_light,
                    isLightTheme ? R.color.alert_background_light : R.color.alert_background_dark));
            int cColor = Utils.getCColor(this, (isLightTheme) ? R.color.edit_text_color_light_bg : R.color.edit_text_color_dark_bg);
            TextView textView = view.findViewById(R.id.tv_message);
            textView.setTextColor(cColor);
            TextView textView2 = view.findViewById(R.id.tv_message_bottom);
            textView2.setTextColor(cColor);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        transparentDialog.dismiss();
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });
            transparentDialog.show();
        } catch (Exception e2) {
            Utils.show(e2);
        }
    }

    /**
     * Explains the ads once. OK calls finish again, which now takes the normal exit path because
     * the shown flag has already been saved.
     */
    public final void showAdConfession() {
        try {
            Utils.showAlertMessage(this, getString(R.string.ad_confession), getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Creates the AdManager once and loads ads; later calls do nothing. When a banner loads, it
     * goes either into a row inflated for the word list (when isAdPlaceInList is set and an
     * adapter exists) or into the fixed container of the main layout, gets a gray background that
     * depends on the theme, and is checked against the drawer state. A loaded rewarded video
     * recolors the toolbar item with colorTitleIconAd.
     */
    public final void showAds() {
        try {
            if (adManager == null) {
                adManager = new AdManager(this, new AdManager.OnAdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        try {
                            Utils.show("LOADED_AD");
                            if (adManager.isBannerAdLoaded()) {
                                boolean isCompact = isCompact();
                                // 0xffe0e0e0 is an opaque light gray, used for light themes.
                                int backgroundColor = (isLightTheme()) ? 0xffe0e0e0 : Color.DKGRAY;
                                View adResultContainer;
                                boolean isAdInList;
                                if (isAdPlaceInList && wdelAdapter != null) {
                                    isAdInList = true;
                                } else {
                                    isAdInList = false;
                                }
                                if (isAdInList) {
                                    adResultContainer = getLayoutInflater().inflate(isCompact ? R.layout.ad_container_list_c : R.layout.ad_container_list, null);
                                    adResultContainer = adResultContainer.findViewById(R.id.ad_parent_Layout);
                                } else {
                                    adResultContainer = findViewById(R.id.ad_parent_Layout);
                                }
                                adContainer = adResultContainer.findViewById(R.id.layout_ad);
                                adContainer.setBackgroundColor(backgroundColor);
                                adResultContainer.setVisibility(View.VISIBLE);
                                adManager.showAds(adContainer);
                                setAdContainerVisibility();
                                if (isAdInList) {
                                    // The adapter receives the row that holds the banner.
                                    wdelAdapter.setAdParentView(adResultContainer);
                                }
                            }
                        } catch (Exception e) {
                            Utils.show(e);
                        }
                    }

                    @Override
                    public void onRewardedInterstialAdLoaded() {

                    }

                    @Override
                    public void onRewardedInterstialAdFailed() {

                    }

                    @Override
                    public void onRewardedVideoAdLoaded() {
                        try {
                            miRewardedAds.setIcon(
                                    ImageUtils.getCirBgDrawableColor(DictionaryActivity.this, R.drawable.ic_toolbar_rewarded_ads, colorTitleIconAd, colorTitleIconBg));
                        } catch (Exception e) {
                            Utils.show(e);
                        }
                    }

                    @Override
                    public void onRewardedVideoAdFailed() {

                    }
                }, sharedPreferences, appStartCount);
                adManager.loadAds();
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Offers the Drive backups by name, keeping only files with a zip or gzip MIME type. fileNames
     * and fileIds are filled side by side, so the tapped index selects the matching id. The chosen
     * file is downloaded and restored while the busy screen shows; when no file matches, a
     * no-backup message appears instead.
     */
    public final void showDriveFileList(FileList files) {
        try {
            final List fileNames = new ArrayList();
            final List fileIds = new ArrayList();
            for (com.google.api.services.drive.model.File file : files.getFiles()) {
                if ("application/zip".equalsIgnoreCase(file.getMimeType())
                        || "application/x-gzip".equalsIgnoreCase(file.getMimeType())) {
                    fileNames.add(file.getName());
                    fileIds.add(file.getId());
                }
            }
            String[] names = (String[]) fileNames.toArray(new String[fileNames.size()]);
            if (names.length > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.choose_backup_file));
                builder.setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            String fileId = (String) fileIds.get(which);
                            mainViewAnimator.setDisplayedChild(0);
                            BackupRestoreServiceHelper.readFile(DictionaryActivity.this, mDriveService, fileId, new BackupRestoreServiceHelper.OnSuccessFailureListener() {
                                @Override
                                public void onSuccess(Object obj) {
                                    try {
                                        mainViewAnimator.setDisplayedChild(1);
                                        if (obj instanceof byte[]) {
                                            getDatabaseAccessor().restore(DictionaryActivity.this, (byte[]) obj);
                                            Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.restored));
                                            return;
                                        }
                                        Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.something_went_wrong));
                                    } catch (Exception e) {
                                        mainViewAnimator.setDisplayedChild(1);
                                        Utils.show(Utils.getException(e));
                                        Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.something_went_wrong));
                                    }
                                }

                                @Override
                                public void onFailure(Exception e) {
                                    mainViewAnimator.setDisplayedChild(1);
                                    Utils.show(Utils.getException(e));
                                    Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.something_went_wrong));
                                }
                            });
                        } catch (Exception e) {
                            mainViewAnimator.setDisplayedChild(1);
                            Utils.show(e);
                        }
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                return;
            }
            Utils.showAlertMessage(this, getString(R.string.no_backup_file_found));
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Three-button dialog: send an email, open the FAQ, or close.
     */
    public final void showEmailMeDialog() {
        try {
            Utils.showAlertMessage(this, getString(R.string.email_message), getString(R.string.email),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendEmail();
                        }
                    }, getString(R.string.faq),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showFaq();
                        }
                    }, getString(R.string.close),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens assets/faq/<languageCode>.htm in WebViewActivity; onCreateOptionsMenu offers the item
     * only when that file exists.
     */
    public void showFaq() {
        try {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("URL", "file:///android_asset/faq/" + languageCode + ".htm");
            startActivity(intent);
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * The OCR button is shown only when OCR is enabled in settings, text recognition works on the
     * device and show is true; in every other case it is hidden. ocrButton comes from
     * setOcrButton, and before that is called the method's exception is only logged.
     */
    public final void showHideOCR(boolean show) {
        try {
            if (isOCREnabled && Utils.isTextRecognizerOperational(this) && show) {
                ocrButton.setVisibility(View.VISIBLE);
            } else {
                ocrButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Goes to the home tab, ticks it in the drawer and sets the flag that the home tab reads
     * through isDontPopupKeyboardRequestPending.
     */
    public void showHome() {
        try {
            isDontPopupKeyboardRequestPending = true;
            onTabTapped(0);
            navigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * One-time start-up dialog, shown until its OK is accepted. It asks whether to show the icon
     * on the notification bar, whether to announce the word of the day and, when
     * Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS is true, whether to show a floating icon over
     * other apps. The check boxes start ticked only with the notification permission, and ticking
     * one without it unticks it and points to the settings. Choosing Yes for the floating icon
     * opens the overlay permission screen, and coming back without the permission selects No.
     */
    public final void showInitialMessage() {
        try {
            View view = Utils.getView(this, R.layout.layout_info_message);
            boolean isLightTheme = ThemeUtils.isLightTheme(this, backgroundIndex);
            view.findViewById(R.id.layout_main).setBackgroundColor(
                    Utils.getCColor(this, isLightTheme ? R.color.alert_background_light : R.color.alert_background_dark));
            int cColor = Utils.getCColor(this, isLightTheme ? R.color.edit_text_color_light_bg : R.color.edit_text_color_dark_bg);
            final Dialog transparentDialog = Utils.getTransparentDialog(this, view);
            final Button button = view.findViewById(R.id.button_positive);
            final CheckBox checkBoxShowIconOnNotificatioBar = view.findViewById(R.id.check_box_show_icon_on_notification_bar);
            final TextView textView = view.findViewById(R.id.text_view_show_icon_on_other_apps);
            final CheckBox checkBoxNotifyWordOfTheDay = view.findViewById(R.id.check_box_notify_word_of_the_day);
            final RadioGroup radioGroup = view.findViewById(R.id.radio_group);
            final RadioButton rbYes = view.findViewById(R.id.rb_yes);
            final RadioButton rbNo = view.findViewById(R.id.rb_no);
            checkBoxShowIconOnNotificatioBar.setTextColor(cColor);
            textView.setTextColor(cColor);
            checkBoxNotifyWordOfTheDay.setTextColor(cColor);
            ((TextView) view.findViewById(R.id.tv_message_1)).setTextColor(Color.RED);
            ((TextView) view.findViewById(R.id.tv_message_2)).setTextColor(cColor);
            ((TextView) view.findViewById(R.id.tv_message_3)).setTextColor(cColor);
            rbYes.setTextColor(cColor);
            rbNo.setTextColor(cColor);
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (checkedId == R.id.rb_yes && Utils.shouldStartOverlayPermissionActivity(DictionaryActivity.this)) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                            launchGeneralActivityResult(intent, new ActivityResultListener() {
                                @Override
                                public void onActivityResult(int result, Intent resultIntent) {
                                    try {
                                        if (Utils.shouldStartOverlayPermissionActivity(DictionaryActivity.this)) {
                                            rbNo.setChecked(true);
                                        }
                                    } catch (Exception e) {
                                        Utils.show(e);
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });
            int tintColor = getTintColor();
            Utils.setTintColor(checkBoxShowIconOnNotificatioBar, tintColor);
            Utils.setTintColor(checkBoxNotifyWordOfTheDay, tintColor);
            Utils.setTintColor(rbYes, tintColor);
            Utils.setTintColor(rbNo, tintColor);
            boolean showIconOption = Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS;
            textView.setVisibility(showIconOption ? View.VISIBLE : View.GONE);
            radioGroup.setVisibility(showIconOption ? View.VISIBLE : View.GONE);
            final boolean isNotificationGranted = Utils.isNotificationGranted(this);
            checkBoxShowIconOnNotificatioBar.setVisibility(View.VISIBLE);
            checkBoxShowIconOnNotificatioBar.setChecked(isNotificationGranted && getSharedPreferences().getBoolean("SHOW_ICON_ON_NOTIF_BAR", true));
            checkBoxShowIconOnNotificatioBar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked && !Utils.isNotificationGranted(DictionaryActivity.this)) {
                        checkBoxShowIconOnNotificatioBar.setChecked(false);
                        showPermissionAlert(getString(R.string.notification_permission_is_not_given));
                    }
                }
            });
            checkBoxNotifyWordOfTheDay.setChecked(isNotificationGranted && getSharedPreferences().getBoolean("KEY_SHOW_WORD_OF_THE_DAY", true));
            checkBoxNotifyWordOfTheDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked && !Utils.isNotificationGranted(DictionaryActivity.this)) {
                        checkBoxNotifyWordOfTheDay.setChecked(false);
                        showPermissionAlert(getString(R.string.notification_permission_is_not_given));
                    }
                }
            });
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // OK needs a Yes or No answer unless the question is hidden.
                        if (rbYes.isChecked() || rbNo.isChecked() || radioGroup.getVisibility() != View.VISIBLE) {
                            // The dialog is marked as done first, so a later confirmation dialog
                            // or a restart does not show it again.
                            sharedPreferences.edit().putInt("KEY_LAST_SHOWN_POPUP_MESSAGE_ID", 5).commit();
                            final boolean showNotification = checkBoxShowIconOnNotificatioBar.isChecked();
                            final boolean isWordOfTheDayNotify = checkBoxNotifyWordOfTheDay.isChecked();
                            final boolean showIconOnOtherApps = rbYes.isChecked();
                            // Up to API 25 (N_MR1) the choices are saved directly. From API 26,
                            // turning off both icons brings a warning that copy-to-search will not
                            // work, and confirming it also disables the copy scanner.
                            if (showNotification || showIconOnOtherApps || Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                                transparentDialog.dismiss();
                                saveInitaiSettings(showNotification, isWordOfTheDayNotify, showIconOnOtherApps);
                                return;
                            }
                            Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.copy_to_search_will_not_work), getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        dialog.dismiss();
                                        transparentDialog.dismiss();
                                        getSharedPreferences().edit().putBoolean("ENABLE_COPY_SCANNER", false).commit();
                                        saveInitaiSettings(showNotification, isWordOfTheDayNotify, showIconOnOtherApps);
                                    } catch (Exception e) {
                                        Utils.show(e);
                                    }
                                }
                            }, getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            return;
                        }
                        Utils.showToast(DictionaryActivity.this, getString(R.string.please_choose_yes_no), Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });
            transparentDialog.show();
            // Hides the keyboard one second after the dialog opens.
            mainView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utils.hideKeyboard(DictionaryActivity.this);
                }
            }, 1000);
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    public final void showMessage(final String message) {
        Utils.showAlertMessage(this, message);
    }

    public void showOCR() {
        showHideOCR(true);
    }

    /**
     * Asks the user to go online; Yes opens the wireless settings.
     */
    public void showOfflineAlert() {
        Utils.showAlertMessage(this, getString(R.string.go_online_request), getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                        } catch (Exception e) {
                            Utils.show(e);
                        }
                    }
                }, getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }

    /**
     * Once the start-up dialog is done and the floating icon is enabled, sends the user to grant
     * the overlay permission if it is missing. The return goes to onDOOAActivityResult, which may
     * ask again. Returns whether the settings screen was launched.
     */
    public boolean showOverlayPermissionPopupIfRequired() {
        boolean shown = false;
        try {
            if (sharedPreferences.getInt("KEY_LAST_SHOWN_POPUP_MESSAGE_ID", 0) == 5) {
                if (Utils.isFloatingIconEnabled(getSharedPreferences())) {
                    if (Utils.shouldStartOverlayPermissionActivity(this)) {
                        shown = true;
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                        launchGeneralActivityResult(intent, new ActivityResultListener() {
                            @Override
                            public void onActivityResult(int result, Intent resultIntent) {
                                try {
                                    Utils.show("onDOOAActivityResult");
                                    onDOOAActivityResult(result, resultIntent);
                                } catch (Exception e) {
                                    Utils.show(e);
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            Utils.show(e);
        }

        return shown;
    }

    /**
     * Denied-permission message with a Settings button that opens the app's details page in the
     * system settings.
     */
    public void showPermissionAlert(String message) {
        try {
            Utils.showAlertMessage(this, message, getString(R.string.settings), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Shows the consent privacy form when a consent manager exists; a form error becomes a short
     * toast.
     */
    public void showPrivacyOptionsForm() {
        try {
            if (googleMobileAdsConsentManager != null) {
                googleMobileAdsConsentManager.showPrivacyOptionsForm(this, new ConsentForm.OnConsentFormDismissedListener() {
                            @Override
                            public void onConsentFormDismissed(FormError formError) {
                                if (formError != null) {
                                    Toast.makeText(DictionaryActivity.this, formError.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                );
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Yes opens the store and stops further prompts, No leaves prompting on for the next listed
     * start, and Already rated only stops the prompts.
     */
    public void showRatingOptions() {
        Utils.showAlertMessage(this, getString(R.string.rating_request), getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getSharedPreferences().edit().putBoolean("KEY_RATING_ENABLED", false).commit();
                        openMarket();
                    }
                },
                getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, getString(R.string.already_rated),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getSharedPreferences().edit().putBoolean("KEY_RATING_ENABLED", false).commit();
                    }
                });
    }

    /**
     * Lists six actions in the adapter's order: share both texts joined by a colon, share the
     * other-language text, share the English text, and then the same three as copies. For example,
     * "book" and a translation X give "book:X" for the joined entries.
     */
    public void showShareOrCopyOption(final String englishText, final String otherLanguageText) {
        ShareCopyAdapter shareCopyAdapter = new ShareCopyAdapter(this, englishText, otherLanguageText);
        AlertDialog gridViewDialog = new AlertDialog.Builder(this)
                .setAdapter(shareCopyAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int index) {
                        try {
                            switch (index) {
                                case 0:
                                    shareText(englishText + ":" + otherLanguageText);
                                    break;
                                case 1:
                                    shareText(otherLanguageText);
                                    break;
                                case 2:
                                    shareText(englishText);
                                    break;
                                case 3:
                                    copyText(englishText + ":" + otherLanguageText);
                                    break;
                                case 4:
                                    copyText(otherLanguageText);
                                    break;
                                case 5:
                                    copyText(englishText);
                                    break;
                            }
                        } catch (Exception e) {
                            Utils.show(e);
                        }
                    }
                }).create();
        gridViewDialog.getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
        gridViewDialog.show();
    }

    /**
     * Shares the sharing_message text with the package name filled in.
     */
    public void showSharingOption() {
        try {
            String infoMsg = String.format(getString(R.string.sharing_message),
                    packageName);
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");

            // Add data to the intent, the receiving app will decide
            // what to do with it.
            sharingIntent.putExtra(Intent.EXTRA_TEXT, infoMsg);
            startActivity(Intent.createChooser(sharingIntent, "Share"));
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Handles the intent that started the activity or came back to it. ACTION_SEND with text
     * switches to the home tab and broadcasts BROADCAST_SEARCH_KEY with the text after
     * Utils.getModifiedText has processed it; a word-of-the-day extra equal to 132 first cancels
     * that notification. Any other intent is handled after layout: for the clipboard-popup action
     * on API 29 and above with the copy scanner on, the clipboard is polled and any text found is
     * searched, and without text SYNC_KEYBOARD is broadcast instead.
     */
    public final void showSharedText(Intent intent) {
        try {
            final Bundle extras = intent.getExtras();
            final String action = intent.getAction();
            if (Intent.ACTION_SEND.equals(action)) {
                if (extras.containsKey("KEY_WORD_OF_THE_DAY_NOTIFICATION_ID")
                        && extras.getInt("KEY_WORD_OF_THE_DAY_NOTIFICATION_ID") == 132) {
                    ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(132);
                }
                if (extras.containsKey(Intent.EXTRA_TEXT)) {
                    String str = Utils.getModifiedText(extras.getString(Intent.EXTRA_TEXT), false);
                    if (getCurrentTab() != 0) {
                        setCurrentTab(0);
                    }
                    // The database may have been closed in onStop, so it is reopened before the
                    // tabs search.
                    if (databaseAccessor == null) {
                        databaseAccessor = new DatabaseAccessor(this);
                    }
                    sendBroadcastMessage("BROADCAST_SEARCH_KEY", str);
                }
            } else {
                mainView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String str = null;
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && "com.dictionary.ur.action.clipboard_popup".equals(action) && sharedPreferences.getBoolean("ENABLE_COPY_SCANNER", true)) {
                                // Wait briefly until the clipboard text becomes readable
                                int attempts = 40;
                                // 40 tries 50 ms apart, which allows up to about 2 seconds.
                                while (attempts > 0 && str == null) {
                                    attempts--;
                                    try {
                                        Thread.sleep(50);
                                        str = Utils.getClipboardText(DictionaryActivity.this, sharedPreferences);
                                    } catch (Exception ignore) {
                                    }
                                }
                            }
                            if (str != null) {
                                if (getCurrentTab() != 0) {
                                    setCurrentTab(0);
                                }
                                sendBroadcastMessage("BROADCAST_SEARCH_KEY", str);
                            } else {
                                sendBroadcastMessage("SYNC_KEYBOARD", null);
                            }
                        } catch (Exception e) {
                            Utils.show(e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Creates the tab's TabRootManager the first time the tab is shown, stores it under the tab
     * index, and resumes it on every call.
     */
    public final void showTabContent(int tabIndex, ViewAnimator viewAnimator) {
        try {
            AbstractTabRootManager abstractTabRootManager = (AbstractTabRootManager) tabRootManagers.get(tabIndex);
            if (abstractTabRootManager == null) {
                abstractTabRootManager = new TabRootManager(this, layoutInflater, viewAnimator, tabIndex);
                tabRootManagers.put(tabIndex, abstractTabRootManager);
            }
            abstractTabRootManager.onResume();
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    public void showTabWidget() {
        try {
            tabHeaderContainer.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Opens ThemesActivity only after setup has finished. Before that, a manual request shows a
     * busy toast and an automatic one is dropped.
     */
    public void showThemeSettings(boolean force, boolean isAutomatic) {
        try {
            if (isExitingOk) {
                Intent intent = new Intent(this, ThemesActivity.class);
                intent.putExtra("IS_AUTOMATIC", isAutomatic);
                startActivity(intent);
            } else if (!isAutomatic) {
                Utils.showToast(this, getString(R.string.the_app_is_busy), Toast.LENGTH_LONG);
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * OCR goes through the camera permission flow with code 10003, which opens OCRDepActivity once
     * the camera is allowed.
     */
    public void startOCRActivity() {
        checkAndRequestCameraPermission(10003);
    }
    /**
     * Permissions asked at start-up from API 33 on; notification posting is the only entry.
     */
    public static final String[] SDK_33_PERMISSIONS = new String[]{Manifest.permission.POST_NOTIFICATIONS};
    /**
     * Start numbers at which manageAutoPopups offers the rating prompt.
     */
    public static final int[] RATING_PROMPT_INDEXES = new int[]{20, 40};
    /**
     * Tab titles in tab-index order. Its length bounds every tab index, and the navigation
     * handlers use indexes 0 to 5 in this order.
     */
    public static final int[] TITLE_IDS = new int[]{R.string.home, R.string.favorites,
            R.string.history, R.string.games, R.string.settings, R.string.add_or_edit_words};
}
