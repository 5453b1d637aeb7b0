/*
 * Shows a draggable floating icon over other apps and, on Android versions before S, watches the
 * clipboard to open a dictionary screen for the text that Utils.getClipboardText returns. onCreate
 * inflates the icon and places it at the position saved under FVS_X/FVS_Y. It then attaches a
 * touch listener that moves the window during a drag and saves the final spot on release. Every
 * release calls onActionUp, which acts only when the finger stayed near its start point. Icon size
 * and opacity follow preference changes through the registered listener, and onDestroy undoes the
 * view, preference and clipboard hooks.
 */
package com.galdavia.mr;

import android.app.Service;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.preference.PreferenceManager;

import com.zalnotor.utils.Utils;

import java.io.File;

public class FloatingViewAndClipboardService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Root of the inflated overlay layout; it is added to the window manager in onCreate and
     * removed in onDestroy when non-null.
     */
    public View mFloatingView;
    public WindowManager mWindowManager;
    public View mCollapsedView;
    public View mCollapsedImage;
    /**
     * Set at most once in onCreate, and only below Android S, so that onDestroy can remove this
     * same listener instance.
     */
    public ClipboardManager.OnPrimaryClipChangedListener onPrimaryClipChangedListener;
    /**
     * Default shared preferences, which also hold the icon position and the pending-popup flags
     * written on a tap or a copy.
     */
    public SharedPreferences sharedPreferences;

    @Override
    public File getDatabasePath(String name) {
        // Delegates to the Application object, so any getDatabasePath override there also applies
        // to this service.
        return getApplication().getDatabasePath(name);
    }

    public FloatingViewAndClipboardService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients that try to bind get no interface; the service only works
        // as a started service.
        return null;
    }

    @Override
    public void onCreate() {
        try {
            super.onCreate();

            // Inflated with a null parent because the view becomes its own window root through
            // addView below.
            mFloatingView = LayoutInflater.from(this).inflate(R.layout.layout_floating_widget, null);
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(FloatingViewAndClipboardService.this);
            // Registration lets onSharedPreferenceChanged restyle the icon; onDestroy unregisters
            // it.
            sharedPreferences.registerOnSharedPreferenceChangeListener(this);
            // Overlay window sized to its content. TYPE_APPLICATION_OVERLAY is required from
            // Android O, while older releases use TYPE_PHONE. FLAG_NOT_FOCUSABLE leaves key input
            // with the app underneath.
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

            // With CENTER_VERTICAL | LEFT, x is the offset from the left edge and y the offset
            // from the vertical centre, so the default (20, 0) puts the icon 20 px from the left
            // at mid-height.
            params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            params.x = sharedPreferences.getInt("FVS_X", 20);
            params.y = sharedPreferences.getInt("FVS_Y", 0);

            mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            // If addView throws, the outer catch reports the error and the rest of setup,
            // including the touch listener and clipboard hook, is skipped.
            mWindowManager.addView(mFloatingView, params);

            mCollapsedView = mFloatingView.findViewById(R.id.collapse_view);
            mCollapsedImage = mFloatingView.findViewById(R.id.iv_collapse);

            // Applies the stored icon settings, passing the display density along with the
            // preferences.
            Utils.setIconProperties(mCollapsedImage, sharedPreferences, FloatingViewAndClipboardService.this.getResources().getDisplayMetrics().density);

            // The collapsed view is made visible 500 ms after setup rather than at once.
            mCollapsedView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        mCollapsedView.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            }, 500);

            mFloatingView.findViewById(R.id.root_container).setOnTouchListener(new View.OnTouchListener() {
                // Per-gesture state captured on ACTION_DOWN and read by the MOVE and UP events
                // that follow.
                private int initialX, initialY;
                private long pressTime;
                private float initialTouchX, initialTouchY;

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    try {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                pressTime = System.currentTimeMillis();

                                // Start from the window's current position so that a drag is
                                // relative to where the icon already sits.
                                initialX = params.x;
                                initialY = params.y;

                                initialTouchX = motionEvent.getRawX();
                                initialTouchY = motionEvent.getRawY();
                                return true;

                            case MotionEvent.ACTION_UP:
                                // Raw screen coordinates are used because the view itself moves
                                // during the drag, which would shift view-relative coordinates.
                                int diffX = (int) (motionEvent.getRawX() - initialTouchX);
                                int diffY = (int) (motionEvent.getRawY() - initialTouchY);
                                //Save the new position, then treat it as a click if ACTION_DOWN and ACTION_UP happened at nearly the same position.
                                sharedPreferences.edit().putInt("FVS_X", initialX + (int) (motionEvent.getRawX() - initialTouchX))
                                        .putInt("FVS_Y", initialY + (int) (motionEvent.getRawY() - initialTouchY)).commit();

                                // Press duration in ms: a press down at 1000 and up at 1300 gives
                                // 300, which onActionUp treats as a short tap.
                                onActionUp(diffX, diffY, (int) (System.currentTimeMillis() - pressTime));

                                return true;

                            case MotionEvent.ACTION_MOVE:
                                // New position is the start position plus finger travel; for
                                // example, initialX 20 with a touch moving from 100 to 160 gives x
                                // = 80.
                                params.x = initialX + (int) (motionEvent.getRawX() - initialTouchX);
                                params.y = initialY + (int) (motionEvent.getRawY() - initialTouchY);
                                mWindowManager.updateViewLayout(mFloatingView, params);

                                return true;
                        }
                    } catch (Exception e) {
                        Utils.show(e);
                    }

                    // Other actions such as ACTION_CANCEL, and any caught exception, end here and
                    // report the event as not handled.
                    return false;
                }

            });

            // The clipboard hook is added only before Android S and only once per instance; it is
            // stored in the field so onDestroy can remove it.
            if (onPrimaryClipChangedListener == null && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                final ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.addPrimaryClipChangedListener(onPrimaryClipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {
                    @Override
                    public void onPrimaryClipChanged() {
                        try {
                            // Re-read on every clip change, so toggling the scanner takes effect
                            // without restarting the service.
                            boolean bEnableCopyScanner = sharedPreferences.getBoolean("ENABLE_COPY_SCANNER", true);

                            if (bEnableCopyScanner) {
                                String text = Utils.getClipboardText(clipboard, FloatingViewAndClipboardService.this, sharedPreferences, false);

                                // A null result means nothing is opened for this clip change.
                                if (text != null) {
                                    long time = System.currentTimeMillis();
                                    final Intent intent;

                                    // commit() writes synchronously, so the flag and timestamps
                                    // are stored before the activity below is started.
                                    sharedPreferences.edit().putBoolean("KEY_IS_POPUP_ACTIVITY_PENDING", true).
                                            putLong("KEY_POPUP_ACTIVITY_REQUEST_TIME", time).putLong("LAST_COPY_SCANNER_START_TIME", time).commit();

                                    boolean bShowMeaningAsPopUp = sharedPreferences.getBoolean("SHOW_MEANING_AS_POPUP_ON_COPY", false);

                                    if (bShowMeaningAsPopUp) {
                                        intent = new Intent(FloatingViewAndClipboardService.this, PopupActivity.class);
                                        intent.setAction(Intent.ACTION_SEND);
                                        intent.putExtra(Intent.EXTRA_TEXT, text);
                                        intent.putExtra("KEY_FROM_COPY_SCANNER_SERVICE", true);
                                        // NEW_TASK is needed because startActivity is called from
                                        // a service rather than an activity context.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                        FloatingViewAndClipboardService.this.startActivity(intent);
                                    } else {
                                        intent = new Intent(FloatingViewAndClipboardService.this, DictionaryActivity.class);
                                        intent.setAction(Intent.ACTION_SEND);
                                        intent.putExtra(Intent.EXTRA_TEXT, text);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                        FloatingViewAndClipboardService.this.startActivity(intent);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Utils.show(Utils.getException(e));
                            Utils.show(e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
            // mFloatingView stays null if inflation failed in onCreate, so removal is skipped in
            // that case.
            if (mFloatingView != null) {
                mWindowManager.removeView(mFloatingView);
            }

            // Mirrors the Android S condition under which the listener was added.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.removePrimaryClipChangedListener(onPrimaryClipChangedListener);
            }
        } catch (Exception e) {
            Utils.show(e);
        }

        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try {
            // Only the two icon-appearance keys trigger a restyle; other keys, including
            // FVS_X/FVS_Y written on each release, are ignored.
            if ("KEY_FLOATING_ICON_OPACITY".equals(key) || "KEY_FLOATING_ICON_SIZE".equals(key)) {
                Utils.setIconProperties(mCollapsedImage, sharedPreferences, FloatingViewAndClipboardService.this.getResources().getDisplayMetrics().density);
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Decides what a release does. If the finger moved 20 px or more on either axis, nothing
     * happens. Otherwise a press under 500 ms with the copy scanner enabled opens PopupActivity,
     * and any other press opens DictionaryActivity.
     */
    public final void onActionUp(int diffX, int diffY, int duration) {
        // Example: a difference of (15, -19) counts as a tap, while (0, 20) counts as a move
        // because 20 is not below 20.
        boolean bMoved = (Math.abs(diffX) < 20 && Math.abs(diffY) < 20) ? false : true;

        //Show App actions
        //1. If not moved
        //2. If duration less than 500ms show the popup, otherwise open the main app
        if (!bMoved) {
            try {
                boolean bEnableCopyScanner = sharedPreferences.getBoolean("ENABLE_COPY_SCANNER", true);
                final Intent intent;

                if (duration < 500 && bEnableCopyScanner) {
                    // Resets the alert count and also stamps KEY_FINISH_MAIN_APP, which the other
                    // branch does not write.
                    sharedPreferences.edit().putBoolean("KEY_IS_POPUP_ACTIVITY_PENDING", true).
                            putInt("KEY_POPUP_WINDOW_ALERT_COUNT", 0).
                            putLong("KEY_POPUP_ACTIVITY_REQUEST_TIME", System.currentTimeMillis()).
                            putLong("KEY_FINISH_MAIN_APP", System.currentTimeMillis()).
                            commit();

                    intent = new Intent(this, PopupActivity.class);
                    intent.setAction("com.dictionary.ur.action.clipboard_popup");
                    intent.putExtra("KEY_FROM_COPY_SCANNER_SERVICE", false);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(intent);
                } else {
                    sharedPreferences.edit().putBoolean("KEY_IS_POPUP_ACTIVITY_PENDING", true).
                            putInt("KEY_POPUP_WINDOW_ALERT_COUNT", 0).
                            putLong("KEY_POPUP_ACTIVITY_REQUEST_TIME", System.currentTimeMillis()).
                            commit();

                    intent = new Intent(this, DictionaryActivity.class);
                    // CLEAR_TOP together with SINGLE_TOP reuses an existing DictionaryActivity at
                    // the top of its task instead of stacking a new copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // The clipboard_popup action is set only when the scanner is enabled;
                    // otherwise the intent carries no action.
                    if (bEnableCopyScanner) {
                        intent.setAction("com.dictionary.ur.action.clipboard_popup");
                    }

                    startActivity(intent);
                }
            } catch (Exception e) {
                Utils.show(e);
            }
        }
    }
}
