/*
 * Lets the user edit the other-language entry for one English word. The constructor reads display
 * settings from DictionaryActivity, builds the views in init and calls process, which looks the
 * word up on a MyAsyncTask and fills listItems with one group per ps value.
 * MyExpandableListAdapter shows those groups and their child lists; each child holds the
 * other-language word at index 0, its formatted form at index 1 and English words from index 2.
 * Row buttons and clickable words open dialogs that change these lists in place and then notify
 * the adapter. save reads listItems on another MyAsyncTask and writes the result through the
 * database accessor, and isSaving blocks the back press until it finishes.
 */
package com.zalnotor.viewcontroller;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.appcompat.widget.AppCompatEditText;

import com.zalnotor.items.ListItem;
import com.zalnotor.utils.EncryptionUtils;
import com.zalnotor.utils.ImageUtils;
import com.zalnotor.utils.MyAsyncTask;
import com.zalnotor.utils.ThemeUtils;
import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.galdavia.mr.DictionaryActivity;
import com.galdavia.mr.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddWordsDetailsViewController extends AbstractViewController {
    /**
     * Caches the four views of one child row in the row's tag, so a recycled row is rebound
     * without repeated findViewById calls.
     */
    public static class ChildViewHolder {
        public TextView topTextView;
        public TextView bottomTextView;
        public Button addButton;
        public Button removeButton;
    }

    /**
     * Caches the three views of one group row in the row's tag, read back when the row is
     * recycled.
     */
    public static class GroupViewHolder {
        public TextView titleTextView;
        public Button addButton;
        public ImageView indicatorView;
    }

    /**
     * Exposes listItems as groups, one per ListItem, and each ListItem's vals as that group's
     * children. Every read goes straight to the outer listItems, so edits made there appear only
     * after notifyDataSetChanged.
     */
    public class MyExpandableListAdapter extends BaseExpandableListAdapter {
        /**
         * Replaces the base class's observer handling: the four overrides at the end route
         * registration and change notices through this field, so the observers registered by the
         * list view are the ones notified here.
         */
        public final DataSetObservable dataSetObservable = new DataSetObservable();
        public final LayoutInflater mInflater;

        public MyExpandableListAdapter(final Context context) {
            mInflater = LayoutInflater.from(context);
        }

        /**
         * If the index is out of range or the element is not a List, the exception is passed to
         * Utils.show and null is returned.
         */
        @Override
        public Object getChild(final int groupPosition, final int childPosition) {
            List entry = null;
            try {
                entry = (List) listItems.get(groupPosition).getVals().get(childPosition);
            } catch (Exception e) {
                Utils.show(e);
            }
            return entry;
        }

        /**
         * Ids are plain positions, so after a child is removed the children behind it take new
         * ids.
         */
        @Override
        public long getChildId(final int groupPosition, final int childPosition) {
            return childPosition;
        }

        /**
         * Binds one child list: index 1, the formatted word, goes to the top view in toTypeface,
         * and the English words from index 2 become underlined, clickable text in the bottom view.
         * Add opens addEnglishMeaning and remove opens otherWordDeleteConfirmation for this child;
         * tapping one English word opens englishWordDeleteConfirmation. On any exception
         * Utils.show is called and the possibly half-bound view is still returned.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild,
                                 final View convertView, final ViewGroup parent) {
            View view = convertView;
            ChildViewHolder holder;
            try {
                // A row is inflated only when no recycled view is given; its holder is then stored
                // as the tag that the else branch reads back.
                if (view == null) {
                    view = mInflater.inflate(R.layout.group_child_content_add, null);
                    holder = new ChildViewHolder();

                    holder.topTextView = view.findViewById(R.id.top_view);
                    holder.bottomTextView = view.findViewById(R.id.bottom_view);
                    holder.addButton = view.findViewById(R.id.button_add);
                    holder.removeButton = view.findViewById(R.id.button_remove);
                    // Typeface and gravity are set once per inflated row, since neither changes
                    // between binds; sizes are set on every bind below so font changes reach
                    // recycled rows.
                    holder.topTextView.setTypeface(toTypeface);
                    holder.topTextView.setGravity(otherLanguageGravity);

                    view.setTag(holder);
                } else {
                    holder = (ChildViewHolder) view.getTag();
                }
                // entry is the live list inside listItems, so the dialogs opened below change the
                // model directly.
                final List entry = (List) getChild(groupPosition, childPosition);

                // Listeners are reset on every bind because a recycled row may have shown another
                // child; each captures this bind's groupPosition and entry.
                holder.addButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        try {
                            addEnglishMeaning(listItems.get(groupPosition), entry);
                        } catch (Exception e) {
                            Utils.show(e);
                        }
                    }
                });

                holder.removeButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        try {
                            otherWordDeleteConfirmation(listItems.get(groupPosition), entry);
                        } catch (Exception e) {
                            Utils.show(e);
                        }
                    }
                });

                // Sizes are in pixels and come from the controller fields, which
                // handleFontSizeChanged refreshes before notifying the adapter.
                holder.topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextSize);
                holder.bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);
                holder.topTextView.setText((CharSequence) entry.get(1));
                String text = null;
                // A child holding only the word and its formatted form (size 2, as addOtherMeaning
                // creates) has no English words and goes to the hidden branch below. For a size-4
                // entry the loop runs for i = 2 and 3 and builds two <u> items, each passed
                // through Utils.initCap, joined by ", ".
                if (entry.size() > 2) {
                    for (int i = 2; i < entry.size(); i++) {
                        if (text == null) {
                            text = "<u>" + Utils.initCap((String) entry.get(i)) + "</u>";
                        } else {
                            text = text + ", <u>" + Utils.initCap((String) entry.get(i)) + "</u>";
                        }
                    }
                    // Parsing the markup turns each <u> item into an UnderlineSpan, which the loop
                    // uses to find each word's exact range; the comma separators carry no span, so
                    // they are not clickable.
                    CharSequence sText = Utils.fromHtml(text);
                    final SpannableStringBuilder strBuilder = new SpannableStringBuilder(sText);
                    UnderlineSpan[] underlines = strBuilder.getSpans(0, sText.length(),
                            UnderlineSpan.class);
                    for (final UnderlineSpan span : underlines) {
                        final int start = strBuilder.getSpanStart(span);
                        final int end = strBuilder.getSpanEnd(span);
                        final int flags = strBuilder.getSpanFlags(span);
                        // start and end are captured per span, so each ClickableSpan reports only
                        // its own word.
                        final ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(final View view) {
                                try {
                                    // The clicked text is read back from the builder, so it is the
                                    // init-capped form; englishWordDeleteConfirmation matches it
                                    // ignoring case when removing it from the entry.
                                    String word = strBuilder.subSequence(start, end).toString();
                                    englishWordDeleteConfirmation(entry, word);
                                } catch (Exception e) {
                                    Utils.show(e);
                                }
                            }
                        };

                        // The ClickableSpan is laid over the same range with the same flags, and
                        // the underline span stays in place.
                        strBuilder.setSpan(clickableSpan, start, end, flags);
                    }
                    holder.bottomTextView.setText(strBuilder);
                    // Without LinkMovementMethod the TextView would not pass taps on to the
                    // ClickableSpans.
                    holder.bottomTextView.setMovementMethod(LinkMovementMethod.getInstance());
                    holder.bottomTextView.setVisibility(View.VISIBLE);
                    return view;
                }
                // Reached only when the entry has no English words; hiding is needed because a
                // recycled row may still show another child's words.
                holder.bottomTextView.setVisibility(View.GONE);
            } catch (Exception e) {
                Utils.show(e);
            }
            return view;
        }

        /**
         * Unlike getGroup this has no range check, so it relies on groupPosition being below
         * getGroupCount.
         */
        @Override
        public int getChildrenCount(final int groupPosition) {
            return listItems.get(groupPosition).getVals().size();
        }

        public DataSetObservable getDataSetObservable() {
            return dataSetObservable;
        }

        /**
         * The group's key is its title; an out-of-range index gives an empty string instead of an
         * exception.
         */
        @Override
        public Object getGroup(final int groupPosition) {
            if (listItems != null && listItems.size() > groupPosition) {
                return listItems.get(groupPosition).getKey();
            }
            return "";
        }

        @Override
        public int getGroupCount() {
            return listItems.size();
        }

        @Override
        public long getGroupId(final int groupPosition) {
            return groupPosition;
        }

        /**
         * Binds the key as title, picks the shrink or expand image from isExpanded, sizes the
         * title with the English font size and wires the add button to addOtherMeaning for this
         * group.
         */
        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, final View convertView,
                                 final ViewGroup parent) {
            View view = convertView;
            try {
                GroupViewHolder holder;
                if (view == null) {
                    view = mInflater.inflate(R.layout.group_content_add, null);
                    holder = new GroupViewHolder();

                    holder.titleTextView = view.findViewById(R.id.title_text_view);
                    holder.indicatorView = view.findViewById(R.id.indicator_view);
                    holder.addButton = view.findViewById(R.id.button_add);

                    view.setTag(holder);
                } else {
                    // reuse the holder stored in the view's tag
                    holder = (GroupViewHolder) view.getTag();
                }
                String titleStr = getGroup(groupPosition).toString();
                holder.indicatorView.setImageResource(isExpanded ? R.drawable.shrink : R.drawable.expand);
                holder.titleTextView.setText(titleStr);
                holder.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);

                // The listener captures this bind's groupPosition, so the dialog edits the group
                // the row currently shows.
                holder.addButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        addOtherMeaning(listItems.get(groupPosition));
                    }
                });

                // Because the row handles its own clicks, expanding and collapsing is done here
                // through elv; this also replaces the default indicator that init switches off.
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        if (elv.isGroupExpanded(groupPosition)) {
                            elv.collapseGroup(groupPosition);
                        } else {
                            elv.expandGroup(groupPosition);
                        }
                    }
                });
            } catch (Exception e) {
                Utils.show(e);
            }
            return view;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(final int groupPosition, final int childPosition) {
            return true;
        }

        /**
         * Both notify methods go to this class's own observable, the one registerDataSetObserver
         * fills.
         */
        @Override
        public void notifyDataSetChanged() {
            getDataSetObservable().notifyChanged();
        }

        @Override
        public void notifyDataSetInvalidated() {
            getDataSetObservable().notifyInvalidated();
        }

        @Override
        public void registerDataSetObserver(final DataSetObserver observer) {
            getDataSetObservable().registerObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(final DataSetObserver observer) {
            getDataSetObservable().unregisterObserver(observer);
        }
    }

    /**
     * Child 1 is the edit view, set by init and restored after a save; child 0 is shown only while
     * save runs.
     */
    public ViewAnimator mainViewAnimator;
    public AppCompatEditText inputField  = null;
    public AppCompatEditText outputField = null;
    public Typeface toTypeface;
    public int otherLanguageGravity = Gravity.LEFT;
    /**
     * Shared by the adapter, the dialogs, process and save. It is final and only cleared and
     * refilled, so the adapter never needs a new list reference.
     */
    public final List<ListItem> listItems = new ArrayList<>();
    public float englishTextSize         = 0.0f;
    public float otherTextSize           = 0.0f;
    public ExpandableListView elv        = null;
    public DictionaryActivity dictionaryActivity;
    public String engWord;
    /**
     * Upper-case form of engWord, used as the key when save writes the word and the user word.
     */
    public String engWordUpperCase;
    /**
     * Row id from detailsInfo[0] when process found the word; while null, save adds a new word
     * instead of updating one.
     */
    public String serial;
    /**
     * True from the start of save until its onPostExecute; onBackPressed swallows back presses
     * while it is set.
     */
    public boolean isSaving;
    public MyExpandableListAdapter mAdapter;

    /**
     * Order matters: the activity settings and mAdapter must be set before init, which applies the
     * sizes to the fields and attaches mAdapter to the list, and init must run before the fields
     * are themed and filled. process then loads the word in the background; any exception goes to
     * Utils.show and the controller is left as far as it got.
     */
    public AddWordsDetailsViewController(final AbstractTabRootManager tabRootManager, final String engWord) {
        super(tabRootManager, R.layout.add_word_details);

        try {
            dictionaryActivity = (DictionaryActivity) getActivity();
            this.engWord = engWord;
            engWordUpperCase = engWord.toUpperCase();
            isSaving = false;
            mAdapter = new MyExpandableListAdapter(getActivity());
            toTypeface = dictionaryActivity.getToTypeface();
            otherLanguageGravity = dictionaryActivity.getGravity();
            englishTextSize = dictionaryActivity.getEnglishFontSize();
            otherTextSize = dictionaryActivity.getOtherFontSize();

            init();

            ThemeUtils.setEditTextProperties(dictionaryActivity, inputField,
                    dictionaryActivity.getBackgroundIndex());
            ThemeUtils.setEditTextProperties(dictionaryActivity, outputField,
                    dictionaryActivity.getBackgroundIndex());

            // The field only shows the word; process receives engWord directly rather than text
            // read back from the field.
            inputField.setText(engWord);
            process(engWord);
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Shows a dialog with the group key and the child's formatted word, and on OK appends the
     * typed English word to meanings, the child list inside listItems. Duplicates are checked from
     * index 2 ignoring case: with meanings [w, fw, "HOUSE"] and input "house", the upper-cased
     * "HOUSE" matches and an alert is shown instead. Empty input gives the empty-word alert.
     */
    public final void addEnglishMeaning(final ListItem item, final List meanings) {
        try {
            View dialomgView = Utils.getView(dictionaryActivity, R.layout.dialog_add_eng_word);

            boolean isLightTheme = dictionaryActivity.isLightTheme();

            View root = dialomgView.findViewById(R.id.layout_main);
            root.setBackground(
                    ImageUtils.getTintDrawable(dictionaryActivity, R.drawable.bg_rounded_corners_light,
                            isLightTheme ? R.color.alert_background_light : R.color.alert_background_dark));

            int color = Utils.getCColor(dictionaryActivity,
                    isLightTheme ? R.color.edit_text_color_light_bg : R.color.edit_text_color_dark_bg);

            final Dialog dialog = Utils.getTransparentDialog(dictionaryActivity, dialomgView);
            final Button okButton = dialomgView.findViewById(R.id.button_positive);
            final Button closeButton = dialomgView.findViewById(R.id.button_negative);
            final TextView psTextView = dialomgView.findViewById(R.id.tv_ps);
            final TextView otherWordTextView = dialomgView.findViewById(R.id.tv_other_word);
            final AppCompatEditText etEngWord = dialomgView.findViewById(R.id.et_eng_words);

            psTextView.setTextColor(color);
            otherWordTextView.setTextColor(color);
            etEngWord.setTextColor(color);

            Drawable drawable = ImageUtils.getTintDrawable(dictionaryActivity, R.drawable.edittext_rounded_corners,
                    isLightTheme ? R.color.light1_toggle_button : R.color.dark1_toggle_button);
            etEngWord.setBackground(drawable);
            int hintColor = Utils.getCColor(dictionaryActivity,
                    isLightTheme ? R.color.edit_hints_color_light_bg : R.color.edit_hints_color_dark_bg);
            etEngWord.setHintTextColor(hintColor);

            psTextView.setText(item.getKey());
            otherWordTextView.setTypeface(toTypeface);
            otherWordTextView.setText((CharSequence) meanings.get(1));

            // okButton on click
            okButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    try {
                        // The dialog is closed and the keyboard hidden before validating, so an
                        // alert replaces the dialog and the typed text is not kept.
                        dialog.dismiss();
                        Utils.hideKeyboard(dictionaryActivity);
                        // Stored upper-cased, the same case save gives English words before
                        // encrypting them.
                        String newWord = etEngWord.getText().toString().toUpperCase();

                        if (newWord.length() > 0) {
                            boolean isExists = false;
                            for (int i = 2; i < meanings.size(); i++) {
                                if (newWord.equalsIgnoreCase((String) meanings.get(i))) {
                                    isExists = true;
                                    break;
                                }
                            }
                            if (!isExists) {
                                // Changing the list in place updates the model; notifying the
                                // adapter rebinds the row so the new word appears as clickable
                                // text.
                                meanings.add(newWord);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                Utils.showAlertMessage(dictionaryActivity,
                                        getString(R.string.message_aleray_exists));
                            }
                        } else {
                            Utils.showAlertMessage(dictionaryActivity, getString(R.string.message_empty_word));
                        }
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });

            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    try {
                        dialog.dismiss();
                        Utils.hideKeyboard(dictionaryActivity);
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Shows a dialog for a new other-language word in the given group. On OK the text, kept as
     * typed, is compared ignoring case with index 0 of each child, skipping empty child lists; if
     * it is new, a child with no English words is appended to the group's vals, so its row shows
     * no bottom text until addEnglishMeaning adds one.
     */
    public final void addOtherMeaning(final ListItem listItem) {
        try {
            final View dialomgView = Utils.getView(dictionaryActivity, R.layout.dialog_add_other_word);

            boolean isLightTheme = dictionaryActivity.isLightTheme();

            View root = dialomgView.findViewById(R.id.layout_main);
            root.setBackground(
                    ImageUtils.getTintDrawable(dictionaryActivity, R.drawable.bg_rounded_corners_light,
                            isLightTheme ? R.color.alert_background_light : R.color.alert_background_dark));

            int color = Utils.getCColor(dictionaryActivity,
                    isLightTheme ? R.color.edit_text_color_light_bg : R.color.edit_text_color_dark_bg);

            final Dialog dialog = Utils.getTransparentDialog(dictionaryActivity, dialomgView);
            final Button okButton = dialomgView.findViewById(R.id.button_positive);
            final Button closeButton = dialomgView.findViewById(R.id.button_negative);
            final TextView psTextView = dialomgView.findViewById(R.id.tv_ps);
            final AppCompatEditText etOtherMeaning = dialomgView.findViewById(
                    R.id.et_other_words);
            psTextView.setText(listItem.getKey());
            etOtherMeaning.setHint("Other " + getString(R.string.language_name) + " meaning");

            psTextView.setTextColor(color);
            etOtherMeaning.setTextColor(color);

            Drawable drawable = ImageUtils.getTintDrawable(dictionaryActivity, R.drawable.edittext_rounded_corners,
                    isLightTheme ? R.color.light1_toggle_button : R.color.dark1_toggle_button);
            etOtherMeaning.setBackground(drawable);

            int hintColor = Utils.getCColor(dictionaryActivity,
                    isLightTheme ? R.color.edit_hints_color_light_bg : R.color.edit_hints_color_dark_bg);
            etOtherMeaning.setHintTextColor(hintColor);

            // okButton on click
            okButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    try {
                        dialog.dismiss();
                        Utils.hideKeyboard(dictionaryActivity);
                        String newMeaning = etOtherMeaning.getText().toString();

                        if (newMeaning.length() > 0) {
                            boolean isExists = false;
                            List vals = listItem.getVals();
                            for (int i = 0; i < vals.size(); i++) {
                                List list = (List) vals.get(i);
                                if (list.size() > 0) {
                                    String word = (String) list.get(0);
                                    if (newMeaning.equalsIgnoreCase(word)) {
                                        isExists = true;
                                        break;
                                    }
                                }
                            }
                            if (!isExists) {
                                // Index 0 keeps the word as typed and index 1 its
                                // getFormattedString form, the layout every child list follows.
                                List list = new ArrayList();
                                list.add(newMeaning);
                                list.add(dictionaryActivity.getFormattedString(newMeaning));
                                vals.add(list);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                Utils.showAlertMessage(dictionaryActivity,
                                        getString(R.string.message_aleray_exists));
                            }
                        } else {
                            Utils.showAlertMessage(dictionaryActivity, getString(R.string.message_empty_word));
                        }
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });

            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    try {
                        dialog.dismiss();
                        Utils.hideKeyboard(dictionaryActivity);
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Shows word in a confirmation dialog; on OK it removes the first English word at index 2 or
     * later that matches it ignoring case, then refreshes the list. Indexes 0 and 1 are skipped,
     * so the other-language word and its formatted form are never removed here.
     */
    public final void englishWordDeleteConfirmation(final List entry, final String word) {
        try {
            LayoutInflater li = LayoutInflater.from(dictionaryActivity);
            View dialomgView = li.inflate(R.layout.dialog_delete_word, null);

            boolean isLightTheme = dictionaryActivity.isLightTheme();

            View root = dialomgView.findViewById(R.id.layout_main);
            root.setBackground(
                    ImageUtils.getTintDrawable(dictionaryActivity, R.drawable.bg_rounded_corners_light,
                            isLightTheme ? R.color.alert_background_light : R.color.alert_background_dark));

            int color = Utils.getCColor(dictionaryActivity,
                    isLightTheme ? R.color.edit_text_color_light_bg : R.color.edit_text_color_dark_bg);

            TextView tvMessage = dialomgView.findViewById(R.id.tv_message_1);
            tvMessage.setTextColor(color);
            // tvMessage is reused for the second message view, which shows the word being deleted.
            tvMessage = dialomgView.findViewById(R.id.tv_message_2);
            tvMessage.setText(word);
            tvMessage.setTextColor(color);

            final Dialog dialog = Utils.getTransparentDialog(dictionaryActivity, dialomgView);
            final Button okButton = dialomgView.findViewById(R.id.button_positive);
            final Button closeButton = dialomgView.findViewById(R.id.button_negative);

            // okButton on click
            okButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    try {
                        dialog.dismiss();
                        // The displayed word was init-capped for display, so the English words
                        // (from index 2) are matched ignoring case, as stored words may be lower
                        // case.
                        for (int i = 2; i < entry.size(); i++) {
                            if (word.equalsIgnoreCase((String) entry.get(i))) {
                                entry.remove(i);
                                break;
                            }
                        }
                        // The adapter is notified even when no word matched, which only rebinds
                        // the rows.
                        mAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });

            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Re-reads both font sizes from the activity, applies them to the two fields and, when the
     * adapter exists, rebinds the rows so getChildView and getGroupView pick up the new sizes.
     */
    public final void handleFontSizeChanged() {
        try {
            englishTextSize = dictionaryActivity.getEnglishFontSize();
            otherTextSize = dictionaryActivity.getOtherFontSize();
            inputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);
            outputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextSize);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Looks up the views, wires cancel to finish and save to save, sizes the two fields and
     * attaches mAdapter to the list. Save needs non-empty main meaning text and passes it
     * upper-cased; empty text only shows an alert.
     */
    public final void init() {
        mainViewAnimator = findViewById(R.id.main_view_flipper);
        elv = findViewById(R.id.expandable_list_view);
        final View cancelButton = findViewById(R.id.button_cancel);

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        final View saveButton = findViewById(R.id.button_save);

        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {

                String mainMeaning = outputField.getText().toString();
                Utils.hideKeyboard(dictionaryActivity);
                if (mainMeaning.length() > 0) {
                    save(mainMeaning.toUpperCase());
                } else {
                    Utils.showAlertMessage(dictionaryActivity, getString(R.string.message_empty_main_meaning));
                }
            }
        });

        inputField = findViewById(R.id.input_text_view);
        inputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);
        inputField.setMaxLines(1);

        outputField = findViewById(R.id.output_view);
        outputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextSize);
        // For a package name ending in ".bn" the output gets extra line spacing of 0.4 times its
        // text size, using the size set just above: a 40 px text size adds 16 px between lines.
        if (getActivity().getPackageName().endsWith(".bn")) {
            outputField.setLineSpacing(outputField.getPaint().getTextSize() * 0.4f, 1.0f);
        }

        // Shows the edit view and drops the default group indicator, since getGroupView draws its
        // own expand or shrink image.
        mainViewAnimator.setDisplayedChild(1);
        elv.setGroupIndicator(null);
        elv.setAdapter(mAdapter);
    }

    /**
     * Returning true consumes the back press, so the screen cannot be closed while save is still
     * writing.
     */
    @Override
    public boolean onBackPressed() {
        if (isSaving) {
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            Utils.hideKeyboard(getActivity());
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Only the two font factor keys trigger a refresh; other preference changes are ignored.
     */
    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        try {
            if ("KEY_FONT_FACTOR_ENGLISH".equals(key) ||
                    "KEY_FONT_FACTOR_BENGALI".equals(key)) {
                handleFontSizeChanged();
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Confirms removal of a whole child, showing its formatted word from index 1 in toTypeface. On
     * OK the child is removed from the group's vals with remove(Object), which takes out the first
     * element equal to removingArray, its English words included.
     */
    public final void otherWordDeleteConfirmation(final ListItem listItem, final List removingArray) {
        try {
            View dialomgView = Utils.getView(dictionaryActivity, R.layout.dialog_delete_word);

            boolean isLightTheme = dictionaryActivity.isLightTheme();

            View root = dialomgView.findViewById(R.id.layout_main);
            root.setBackground(
                    ImageUtils.getTintDrawable(dictionaryActivity, R.drawable.bg_rounded_corners_light,
                            isLightTheme ? R.color.alert_background_light : R.color.alert_background_dark));

            int color = Utils.getCColor(dictionaryActivity,
                    isLightTheme ? R.color.edit_text_color_light_bg : R.color.edit_text_color_dark_bg);

            TextView tvMessage = dialomgView.findViewById(R.id.tv_message_1);
            tvMessage.setTextColor(color);

            final Dialog dialog = Utils.getTransparentDialog(dictionaryActivity, dialomgView);
            final Button okButton = dialomgView.findViewById(R.id.button_positive);
            final Button closeButton = dialomgView.findViewById(R.id.button_negative);
            tvMessage = dialomgView.findViewById(R.id.tv_message_2);
            tvMessage.setTypeface(toTypeface);
            tvMessage.setText((CharSequence) removingArray.get(1));
            tvMessage.setTextColor(color);

            // okButton on click
            okButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    try {
                        dialog.dismiss();
                        List meanings = listItem.getVals();
                        // The group's vals list is changed in place, so the adapter and a later
                        // save both see the removal.
                        meanings.remove(removingArray);
                        mAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });

            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Looks newText up in doInBackground, then calls publishProgress so onProgressUpdate rebuilds
     * listItems from the result and sets the main meaning field; the history entry is written
     * after that hand-off. detailsInfo stays null for empty text or when the accessor returns
     * null, and then every group is built empty.
     */
    public final void process(final String newText) {

        new MyAsyncTask() {
            public String[] detailsInfo;

            @Override
            public void doInBackground() {
                try {

                    if (newText != null && newText.length() > 0) {
                        detailsInfo = dictionaryActivity.getDatabaseAccessor().getDataFromWord(newText,
                                dictionaryActivity.isShowPhoneticsSymbol(), dictionaryActivity.isShowAntonyms(),
                                dictionaryActivity.isShowExample(), dictionaryActivity.isShowDef());
                    }
                    // Called even when nothing was found, so the list is always rebuilt, with only
                    // empty groups in that case.
                    publishProgress();
                    if (detailsInfo != null) {
                        // Only found words go into history, keyed by the serial in detailsInfo[0],
                        // stamped with the current time and limited by the activity's maximum
                        // entry count.
                        dictionaryActivity.getDatabaseAccessor().addToHistory(detailsInfo[0], newText,
                                System.currentTimeMillis(), dictionaryActivity.getMaximimNumberOfHistoryEntries());
                        dictionaryActivity.setHistoryChanged(true);
                    }
                } catch (Exception e) {
                    Utils.show(e);
                }
            }

            @Override
            public void onPostExecute() {
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onProgressUpdate(final String... values) {
                try {
                    final List psList = new ArrayList();
                    // No data: one empty group per value from getAllPS_VALUES; psList is still
                    // empty here, so no value is skipped.
                    if (detailsInfo == null) {
                        listItems.clear();
                        int size = dictionaryActivity.getAllPS_VALUES().size();
                        for (int i = 0; i < size; i++) {
                            String ps = (String) dictionaryActivity.getAllPS_VALUES().get(i);
                            if (!psList.contains(ps)) {
                                List dataList = new ArrayList();
                                ListItem item = new ListItem();
                                item.setKey(ps);
                                item.setFirstTime(true);
                                item.setVals(dataList);
                                listItems.add(item);
                            }
                        }
                        outputField.setText("");

                        mAdapter.notifyDataSetChanged();
                    } else {
                        listItems.clear();
                        outputField.setText("");
                        // Index 0 is the serial save uses to update this word, 1 the main meaning
                        // shown in outputField, and 3 the JSON of groups; a null index 3 leaves
                        // only the empty groups added below.
                        serial = detailsInfo[0];
                        if (detailsInfo[3] != null) {
                            // Each element is an array whose index 0 is an int mapped to the group
                            // key, followed by arrays of [other word, English words...]. For [3,
                            // ["x", "a"]] the key is getForwordMappingValue(3) and the group gets
                            // one child [x, formatted x, a].
                            JSONArray engJA = new JSONArray(detailsInfo[3]);
                            for (int i = 0; i < engJA.length(); i++) {
                                JSONArray jArray = engJA.getJSONArray(i);
                                List list = new ArrayList();
                                for (int j = 1; j < jArray.length(); j++) {
                                    JSONArray otherLangJA = jArray.getJSONArray(j);
                                    // word, formatted word, english words...
                                    List otherLangList = new ArrayList();
                                    // An empty inner array yields an empty child list, which
                                    // addOtherMeaning's duplicate check skips.
                                    if (otherLangJA.length() > 0) {
                                        otherLangList.add(otherLangJA.getString(0));
                                        otherLangList
                                                .add(dictionaryActivity.getFormattedString(otherLangJA.getString(0)));

                                        for (int k = 1; k < otherLangJA.length(); k++) {
                                            String otherLangStr = otherLangJA.getString(k);
                                            // An empty English word is replaced by the looked-up
                                            // text, so ["x", ""] for newText "home" yields child
                                            // [x, formatted x, home].
                                            if ("".equals(otherLangStr)) {
                                                otherLangStr = newText;
                                            }
                                            otherLangList.add(otherLangStr);
                                        }
                                    }
                                    list.add(otherLangList);
                                }
                                String ps = dictionaryActivity.getForwordMappingValue(jArray.getInt(0));
                                // psList records the keys that came from the data, so the loop
                                // below adds empty groups only for the rest, after the loaded
                                // ones.
                                psList.add(ps);

                                ListItem item = new ListItem();
                                item.setKey(ps);
                                item.setFirstTime(true);
                                item.setVals(list);
                                listItems.add(item);
                            }
                        }
                        int size = dictionaryActivity.getAllPS_VALUES().size();
                        for (int i = 0; i < size; i++) {
                            String ps = (String) dictionaryActivity.getAllPS_VALUES().get(i);
                            if (!psList.contains(ps)) {
                                List dataList = new ArrayList();
                                ListItem item = new ListItem();
                                item.setKey(ps);
                                item.setFirstTime(true);
                                item.setVals(dataList);
                                listItems.add(item);
                            }
                        }

                        outputField.setText(detailsInfo[1]);

                        mAdapter.notifyDataSetChanged();
                    }

                    // Every group is expanded after each load, including the empty ones.
                    for (int i = 0; i < listItems.size(); i++) {
                        elv.expandGroup(i);
                    }
                } catch (Exception e) {
                    Utils.show(e);
                }
            }
        }.start();
    }

    /**
     * doInBackground turns listItems into JSON and writes it, and onPostExecute reports the
     * result. Groups with no children are left out, and each child is saved without its formatted
     * form at index 1.
     */
    public final void save(final String mainMeaning) {
        // Set before the task starts, so a back press during onPreExecute or the write is
        // consumed.
        isSaving = true;
        new MyAsyncTask() {
            Exception exception = null;

            @Override
            public void doInBackground() {
                try {
                    List words = new ArrayList();
                    JSONArray ja = new JSONArray();

                    for (int i = 0; i < listItems.size(); i++) {
                        ListItem item = listItems.get(i);
                        List list = item.getVals();
                        if (list.size() > 0) {
                            String key = item.getKey();
                            JSONArray wordArray = new JSONArray();

                            List wrds = item.getVals();

                            for (int m = 0; m < wrds.size(); m++) {
                                List w = (List) wrds.get(m);
                                // engArray holds the other word and then the English words: child
                                // [x, fx, a, b] becomes ["x","a","b"].
                                JSONArray engArray = new JSONArray();
                                engArray.put(w.get(0));

                                for (int n = 2; n < w.size(); n++) {
                                    engArray.put(w.get(n));
                                }
                                wordArray.put(engArray);
                            }
                            if (wordArray.length() > 0) {
                                JSONObject jo = new JSONObject();
                                jo.put("k", key);
                                jo.put("v", wordArray);
                                ja.put(jo);
                            }
                        }
                    }
                    // first element contains data in other language
                    words.add(mainMeaning);
                    // Builds the stored form: for each group object, an array that starts with
                    // getReverseMappingValue of its key and then holds one id per child. Each id
                    // comes from getOtEnId with the other word and the EncryptionUtils.encrypt
                    // bytes of its upper-cased English words as JSON; for ["x","a"] the text
                    // encrypted is ["A"].
                    JSONArray reverseJA = new JSONArray();
                    for (int k = 0; k < ja.length(); k++) {
                        JSONObject jo = ja.getJSONObject(k);
                        long ps = dictionaryActivity.getReverseMappingValue(jo.getString("k"));
                        JSONArray psja = new JSONArray();
                        psja.put(ps);
                        JSONArray wordArray = jo.getJSONArray("v");
                        for (int i = 0; i < wordArray.length(); i++) {
                            JSONArray valArray = wordArray.getJSONArray(i);
                            JSONArray rearray = new JSONArray();
                            for (int j = 1; j < valArray.length(); j++) {
                                rearray.put(valArray.getString(j).toUpperCase());
                            }

                            String valueStr = rearray.toString();

                            // Every other-language word is collected after the main meaning, which
                            // is at index 0, for addWordsInOtherWordsTable below.
                            words.add(valArray.getString(0));
                            long otid = dictionaryActivity.getDatabaseAccessor().getOtEnId(valArray.getString(0),
                                    EncryptionUtils.encrypt(valueStr.getBytes()));
                            psja.put(otid);
                        }
                        reverseJA.put(psja);
                    }
                    // With no non-empty groups the word is still saved, with null in place of the
                    // encrypted group data.
                    if (reverseJA.length() > 0) {
                        String valueStr = reverseJA.toString();

                        // A serial from process means the word exists and is updated; otherwise
                        // the result of the inner addWord(engWordUpperCase) call is passed as the
                        // first argument of the three-argument addWord.
                        if (serial != null) {
                            dictionaryActivity.getDatabaseAccessor().updateWord(serial, mainMeaning,
                                    EncryptionUtils.encrypt(valueStr.getBytes()));
                        } else {
                            dictionaryActivity.getDatabaseAccessor().addWord(dictionaryActivity.getDatabaseAccessor()
                                    .addWord(engWordUpperCase), mainMeaning,
                                    EncryptionUtils.encrypt(valueStr.getBytes()));
                        }

                    } else {
                        if (serial != null) {
                            dictionaryActivity.getDatabaseAccessor().updateWord(serial, mainMeaning, null);
                        } else {
                            dictionaryActivity.getDatabaseAccessor().addWord(dictionaryActivity.getDatabaseAccessor()
                                    .addWord(engWordUpperCase), mainMeaning, null);
                        }

                    }

                    dictionaryActivity.getDatabaseAccessor().addWordsInOtherWordsTable(words);

                    // The user-word record keeps the readable form: "m" holds the main meaning and
                    // "o" the per-group arrays with keys rather than mapped ids.
                    JSONObject jo = new JSONObject();
                    jo.put("m", mainMeaning);
                    jo.put("o", ja);
                    dictionaryActivity.getDatabaseAccessor().addUserWord(engWordUpperCase, jo.toString());

                } catch (Exception e) {
                    this.exception = e;
                    Utils.show(e);
                }
            }

            // Runs even if doInBackground failed, since exceptions there are caught; isSaving is
            // cleared in either case, and a failure is shown instead of "done".
            @Override
            public void onPostExecute() {
                try {
                    // Restores the edit view and clears isSaving whether or not the write failed;
                    // a stored exception is shown instead of the done message, and the screen
                    // stays open.
                    mainViewAnimator.setDisplayedChild(1);
                    isSaving = false;
                    if (this.exception != null) {
                        Utils.showAlertMessage(dictionaryActivity, Utils.getException(this.exception));
                        return;
                    }
                    // On success the activity is flagged, and the screen closes only when the user
                    // presses OK in the done alert.
                    dictionaryActivity.setWordAdded(true);
                    Utils.showAlertMessage(dictionaryActivity, getString(R.string.done), getString(R.string.ok),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    finish();
                                }
                            });
                } catch (Exception e) {
                    Utils.show(e);
                }
            }

            @Override
            public void onPreExecute() {

                try {
                    // Child 0 is shown for the length of the save.
                    mainViewAnimator.setDisplayedChild(0);
                } catch (Exception e) {
                    Utils.show(e);
                }
            }
        }.start();
    }
}
