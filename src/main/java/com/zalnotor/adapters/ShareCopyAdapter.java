/*
 * Backs a fixed six-row list of share and copy choices for one pair of English and other-language
 * texts. Each row inflates share_content, fills in both texts, and then, by position, shows both
 * texts with the separator, only the other-language text, or only the English text. Rows 0 to 2
 * carry the share label and rows 3 to 5 the copy label. getItem and getItemId return placeholders,
 * so the position alone identifies a choice.
 */
package com.zalnotor.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnotor.utils.Utils;
import com.galdavia.mr.DictionaryActivity;
import com.galdavia.mr.R;

public class ShareCopyAdapter extends BaseAdapter {

    /**
     * Created once from the activity so every new row can inflate share_content.
     */
    public final LayoutInflater mInflater;

    public final DictionaryActivity dictionaryActivity;
    /**
     * Set at construction; every row shows this same pair, and only visibility and label differ.
     */
    public final String englishText, otherText;

    public ShareCopyAdapter(DictionaryActivity dictionaryActivity, String englishText, String otherText){
        this.dictionaryActivity = dictionaryActivity;
        this.mInflater = LayoutInflater.from(dictionaryActivity);
        this.englishText = englishText;
        this.otherText = otherText;
    }

    /**
     * Fixed at six to match cases 0 to 5 in getView. A position past 5 would match no case and
     * keep whatever visibility the view already had.
     */
    public int getCount() {
        return 6;
    }

    /**
     * No object backs a row; callers have only the position to tell which choice was picked.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder;
            if (convertView == null) {
                // Inflated with a null parent, so no parent generates layout params for the
                // layout's root.
                convertView = mInflater.inflate(R.layout.share_content, null);
                holder = new ViewHolder();
                holder.tvEng = convertView.findViewById(R.id.tv_eng);
                holder.tvSeparator = convertView.findViewById(R.id.tv_colon);
                holder.tvOther = convertView.findViewById(R.id.tv_other);
                holder.tvOption = convertView.findViewById(R.id.tv_option);
                holder.tvOther.setTypeface(dictionaryActivity.getToTypeface());
                holder.tvOther.setGravity(dictionaryActivity.getGravity());
                // Only when the package name ends in .bn is extra line spacing added, at 0.4 times
                // the current text size with multiplier 1; for example 40 px text gives 16 px of
                // extra spacing.
                if (dictionaryActivity.getPackageName().endsWith(".bn")) {
                    float lineSpacingMultiplier = 1;
                    float lineSpacingExtra = holder.tvOther.getPaint().getTextSize() * 0.4f;
                    holder.tvOther.setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);
                }
                convertView.setTag(holder);
            } else {
                holder = (ShareCopyAdapter.ViewHolder) convertView.getTag();
            }

            // Both texts are set on every bind, even the hidden one, because a recycled holder may
            // come from any position.
            holder.tvEng.setText(englishText);

            holder.tvOther.setText(dictionaryActivity.getFormattedString(otherText));

            // Each case sets all three visibilities, so a recycled row never keeps the previous
            // position's pattern. The separator is visible only when both texts are.
            switch (position) {

                case 0: {
                    holder.tvEng.setVisibility(View.VISIBLE);
                    holder.tvSeparator.setVisibility(View.VISIBLE);
                    holder.tvOther.setVisibility(View.VISIBLE);
                    holder.tvOption.setText(dictionaryActivity.getString(R.string.share));
                    break;
                }
                // Other-language text alone; the separator hides along with the English text.
                case 1: {
                    holder.tvEng.setVisibility(View.GONE);
                    holder.tvSeparator.setVisibility(View.GONE);
                    holder.tvOther.setVisibility(View.VISIBLE);
                    holder.tvOption.setText(dictionaryActivity.getString(R.string.share));
                    break;
                }
                // English text alone.
                case 2: {
                    holder.tvEng.setVisibility(View.VISIBLE);
                    holder.tvSeparator.setVisibility(View.GONE);
                    holder.tvOther.setVisibility(View.GONE);
                    holder.tvOption.setText(dictionaryActivity.getString(R.string.share));
                    break;
                }
                // Rows 3 to 5 repeat the visibility of rows 0 to 2 but use the copy label.
                case 3: {
                    holder.tvEng.setVisibility(View.VISIBLE);
                    holder.tvSeparator.setVisibility(View.VISIBLE);
                    holder.tvOther.setVisibility(View.VISIBLE);
                    holder.tvOption.setText(dictionaryActivity.getString(R.string.copy));
                    break;
                }
                case 4: {
                    holder.tvEng.setVisibility(View.GONE);
                    holder.tvSeparator.setVisibility(View.GONE);
                    holder.tvOther.setVisibility(View.VISIBLE);
                    holder.tvOption.setText(dictionaryActivity.getString(R.string.copy));
                    break;
                }
                case 5: {
                    holder.tvEng.setVisibility(View.VISIBLE);
                    holder.tvSeparator.setVisibility(View.GONE);
                    holder.tvOther.setVisibility(View.GONE);
                    holder.tvOption.setText(dictionaryActivity.getString(R.string.copy));
                    break;
                }
            }
        } catch (Exception e) {
            // Errors go to Utils.show, and the row is returned in whatever state it reached.
            Utils.show(e);
        }
        return convertView;
    }

    /**
     * Holds the four TextViews looked up once when the row is inflated.
     */
    public class ViewHolder {
        public TextView tvEng, tvOther, tvSeparator, tvOption;
    }
}
