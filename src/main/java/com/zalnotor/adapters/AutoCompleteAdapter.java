/*
 * Renders autocomplete suggestions as single-line text rows sized from the activity's font sizes,
 * and caps the dropdown height at whole rows. The constructor works out the row height first, sets
 * the dropdown height on the search box, and derives horizontal padding from each font size.
 * getView builds or reuses a TextView and styles it as English or other-language according to
 * isEnglish. It reads each row's text from strings by position, not from the ArrayAdapter objects.
 */
package com.zalnotor.adapters;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.zalnotor.utils.Utils;
import com.galdavia.mr.DictionaryActivity;

import java.util.List;

public class AutoCompleteAdapter extends ArrayAdapter{
    public final DictionaryActivity dictionaryActivity;
    public final List strings;
    public final boolean isEnglish;
    public final int textBoxHeight;
    public int paddingLROther;
    public int paddingLREng;

    public AutoCompleteAdapter(DictionaryActivity dictionaryActivity, AutoCompleteTextView tvSearch, int resource, List objects, List strings, boolean isEnglish) {
        super(dictionaryActivity, resource, objects);
        this.dictionaryActivity = dictionaryActivity;
        this.strings = strings;
        this.isEnglish = isEnglish;
        // Must stay before the dropdown height call below, which reads textBoxHeight; until it is
        // set, that field is still 0.
        textBoxHeight = getContentHeight();
        tvSearch.setDropDownHeight(getDropdownHeight(dictionaryActivity.getMaxDrowdownHeight()));
        // Padding is a third of the pixel font size, truncated, so a 30 px font gives 10 px on the
        // left and 10 px on the right.
        paddingLROther = (int) (dictionaryActivity.getOtherFontSize() / 3.0f);
        paddingLREng = (int) (dictionaryActivity.getEnglishFontSize() / 3.0f);
    }

    /**
     * Row height is 2.2 times the chosen language's font size, truncated; for example a 20 px font
     * gives 44.
     */
    public final int getContentHeight(){
        float factor = 2.2f;
        if (isEnglish){
            return (int) (factor * dictionaryActivity.getEnglishFontSize());
        }
        return (int) (factor * dictionaryActivity.getOtherFontSize());
    }

    /**
     * Each row counts as textBoxHeight plus 5 px. When all rows fit, WRAP_CONTENT lets the list
     * size itself.
     */
    public int getDropdownHeight(int maxDrowdownHeight) {
        if ((textBoxHeight + 5) * strings.size() > maxDrowdownHeight){
            // Caps at whole rows that fit, e.g. height 40, max 300, 20 strings gives 45 * 6 = 270.
            return (textBoxHeight + 5) * Math.min((maxDrowdownHeight / (textBoxHeight + 5)),strings.size());
        }
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        try {
            // A new row is a bare TextView with a fixed height. The holder goes into the tag so a
            // recycled view skips this setup.
            if (convertView == null){
                convertView = new TextView(getContext());
                holder = new AutoCompleteAdapter.ViewHolder();
                holder.textView = (TextView)convertView;
                holder.textView.setSingleLine(true);
                holder.textView.setGravity(Gravity.CENTER_VERTICAL);
                holder.textView.setMaxHeight(textBoxHeight);
                holder.textView.setMinimumHeight(textBoxHeight);
                holder.textView.setTextColor(dictionaryActivity.getMainTextColor());
                convertView.setTag(holder);
            }
            else {
                holder = (AutoCompleteAdapter.ViewHolder) convertView.getTag();
            }
            // Size, padding and text are applied on every bind. The other-language path also sets
            // the activity's typeface and passes the text through getFormattedString.
            if (isEnglish){
                holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dictionaryActivity.getEnglishFontSize());
                holder.textView.setPadding(paddingLREng, 0, paddingLREng, 0);
                holder.textView.setText((CharSequence) strings.get(position));
            }
            else {
                holder.textView.setTypeface(dictionaryActivity.getToTypeface());
                holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dictionaryActivity.getOtherFontSize());
                holder.textView.setPadding(paddingLROther, 0, paddingLROther, 0);
                holder.textView.setText(dictionaryActivity.getFormattedString((String) strings.get(position)));
            }
        } catch (Exception e) {
            Utils.show(e);
        }
        return convertView;
    }

    public class ViewHolder {
        public TextView textView;
    }

}
