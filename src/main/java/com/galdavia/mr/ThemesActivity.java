/*
 * Shows the available themes in a grid and lets the user pick one. The adapter loads the theme
 * list once, and each cell shows the theme's name, an old or modern label and its title and
 * background previews, with a blue backing for the current theme. Choosing another theme writes
 * its id to the default shared preferences and restarts the app. With the IS_AUTOMATIC extra set,
 * this happens at once; otherwise the user confirms it first. The isAutomatic flag is set in
 * onCreate before any click can occur, and both the click handlers and the alert text depend on
 * it.
 */
package com.galdavia.mr;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.zalnotor.items.Theme;
import com.zalnotor.utils.ThemeUtils;
import com.zalnotor.utils.Utils;

import java.util.List;

public class ThemesActivity extends Activity {
    
    /**
     * Cells bind by position straight against the themes list; getItem and getItemId return
     * constants, so they carry no theme data.
     */
    public class ThemesAdapter extends BaseAdapter {
        public final LayoutInflater mInflater;
        public final List<Theme> themes;
        
        public ThemesAdapter (Context context) {
            themes = ThemeUtils.getThemes(context);
            mInflater = LayoutInflater.from(context);
        }
        
        @Override
        public int getCount () {
            return themes.size();
        }
        
        @Override
        public Object getItem (int arg0) {
            return null;
        }
        
        @Override
        public long getItemId (int arg0) {
            return 0;
        }
        
        @Override
        public View getView (int position, View convertView, ViewGroup arg2) {
            View result = convertView;
            ViewHolder holder;
            try {
                // Reuse the cell view or inflate a new one
                if (convertView == null) {
                    // The holder is stored as the view's tag so that recycled cells get their four
                    // child views back without calling findViewById again.
                    convertView = mInflater.inflate(R.layout.theme_grid_content, null);
                    result = convertView;
                    holder = new ViewHolder();
                    
                    holder.tvNameD = convertView.findViewById(R.id.tv_main);
                    holder.tvTypeD = convertView.findViewById(R.id.tv_hints);
                    holder.viewBgD = convertView.findViewById(R.id.view_bg);
                    holder.viewBgTopD = convertView.findViewById(R.id.view_bg_top);
                    
                    convertView.setTag(holder);
                }else{
                    holder = (ViewHolder) result.getTag();
                }
                
                // Every field is rewritten on each bind, because a recycled cell still shows
                // whatever theme it held before.
                final Theme theme = themes.get(position);
                holder.tvNameD.setText(String.format(getString(R.string.theme_name), theme.getThemeName()));
                holder.viewBgTopD.setBackgroundResource(theme.getTitleID());
                holder.viewBgD.setBackgroundResource(theme.getBgID());
                holder.tvTypeD.setText(theme.isOldTheme() ? R.string.old : R.string.modern);
                // A blue backing marks the current theme and gray marks the others.
                result.setBackgroundColor(theme.isCurrentTheme() ? Color.BLUE : Color.GRAY);

                // A new listener is attached on every bind and replaces the old one, so the
                // captured theme always matches this position.
                result.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick (View arg0) {
                        try {
                            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ThemesActivity.this);
                            if (!theme.isCurrentTheme()) {
                                if (isAutomatic) {
                                    // commit writes synchronously, so the new theme id and the
                                    // zero background type are saved before the restart.
                                    prefs.edit().putInt("KEY_BACKGROUND_INDEX_20", theme.getThemeID())
                                            .putInt("KEY_BACKGROUND_TYPE", 0).commit();
                                    // This check runs after the first commit and is given the same
                                    // prefs, and it can additionally turn on the compact design.
                                    if (ThemeUtils.isClassicTheme(ThemesActivity.this, prefs)) {
                                        prefs.edit().putBoolean("KEY_COMPACT_DESIGN", true).commit();
                                    }
                                    Utils.restartApp(ThemesActivity.this);
                                }else{
                                    // The non-automatic path asks for confirmation and, on yes,
                                    // performs the same writes and restart as the automatic path.
                                    Utils.showAlertMessage(ThemesActivity.this, String.format(getString(
                                            R.string.msg_set_the_theme, theme.getThemeName())), getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick (DialogInterface dialog, int which) {
                                            try {
                                                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ThemesActivity.this);
                                                prefs.edit().putInt("KEY_BACKGROUND_INDEX_20", theme.getThemeID())
                                                        .putInt("KEY_BACKGROUND_TYPE", 0).commit();
                                                if (ThemeUtils.isClassicTheme(ThemesActivity.this, prefs)) {
                                                    prefs.edit().putBoolean("KEY_COMPACT_DESIGN", true).commit();
                                                }
                                                Utils.restartApp(ThemesActivity.this);
                                            }catch (Exception e) {
                                                Utils.show(e);
                                            }
                                        }
                                    }, getString(R.string.no), new DialogInterface.OnClickListener() {
                                        public void onClick (DialogInterface dialog, int which) {
                                        }
                                    });
                                }
                            }else{
                                if (isAutomatic) {
                                    // Picking the already current theme in automatic mode stores
                                    // the current time in milliseconds under KEY_HANDLE_ADS and
                                    // closes the screen.
                                    prefs.edit().putLong("KEY_HANDLE_ADS", System.currentTimeMillis()).commit();
                                    finish();
                                }else{
                                    // Outside automatic mode, tapping the current theme only shows
                                    // a message and leaves the preferences unchanged.
                                    Utils.showAlertMessage(ThemesActivity.this, getString(R.string.current_theme));
                                }
                            }
                        }catch (Exception e) {
                            Utils.show(e);
                        }
                    }
                });
            }catch (Exception e) {
                // Exceptions from binding are reported through Utils.show, and whatever result
                // holds at that point is still returned.
                Utils.show(e);
            }
            return result;
        }
        
    }

	public class ViewHolder {
        public TextView tvNameD;
        public TextView tvTypeD;
        public View viewBgD;
        public View viewBgTopD;
    }
    
    public GridView gridView;
    
    /**
     * This flag is set from the launching intent and read by every click, so it must be set before
     * the grid can be tapped.
     */
    public boolean isAutomatic;
    
    @Override
    public void onCreate (Bundle savedInstanceState) {
        try {
            super.onCreate (savedInstanceState);
            
            // The flag defaults to false when the extra is absent.
            isAutomatic = getIntent().getBooleanExtra("IS_AUTOMATIC", false);
            
            setContentView(R.layout.themes);
            
            gridView = findViewById(R.id.grid_view);
            gridView.setAdapter(new ThemesAdapter(this));
            final TextView title = findViewById(R.id.tv_title);
            // The title colour, status bar and window background follow the current light or dark
            // theme, so the screen matches it.
            final boolean isLight = ThemeUtils.isLightTheme(this);
            if (isLight) {
                title.setTextColor(Color.BLACK);
                ThemeUtils.setStatusBarColor(this, getWindow(), R.color.white);
                getWindow().getDecorView().getRootView().setBackgroundResource(R.color.white);
            }else{
                title.setTextColor(Color.WHITE);
                ThemeUtils.setStatusBarColor(this, getWindow(), R.color.black);
                getWindow().getDecorView().getRootView().setBackgroundResource(R.color.black);
            }
            
            // The blinking alert only appears when the screen was opened automatically.
            if (isAutomatic) {
                final TextView tvMessage = findViewById(R.id.tv_message);
                tvMessage.setTextColor(isLight ? Color.RED : Color.BLUE);
            	final String text = getString(R.string.theme_alert);
        		// The Html.fromHtml overload that takes flags exists only from API 24, so older
        		// devices use the single-argument form.
        		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        			tvMessage.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
        		else
        			tvMessage.setText(Html.fromHtml(text));
        		
                // The text fades from full to 10% opacity over 500 ms, then repeats 10 times,
                // alternating direction, giving 11 passes or 5500 ms in all.
                Animation anim = new AlphaAnimation(1.0f, 0.1f);
                anim.setDuration(500); //You can manage the blinking time with this parameter
                anim.setInterpolator(new LinearInterpolator());
                anim.setRepeatCount(10);
                anim.setRepeatMode(Animation.REVERSE);
                tvMessage.startAnimation(anim);
                tvMessage.setVisibility(View.VISIBLE);
            }
            
        }catch (Exception e) {
            Utils.show(e);
        }
    }
    
}
