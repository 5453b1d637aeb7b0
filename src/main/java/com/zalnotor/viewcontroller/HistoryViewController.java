/*
 * Shows the saved lookup history in a list where rows can be selected, shared, deleted, spoken
 * aloud or tapped to search again. Rows come from the database accessor's getHistoryWidthWord
 * query. Each row is turned into a six-column String array and kept in historyData, which
 * HistoryListAdapter reads when it binds rows. The select-all box, the row checkboxes, share and
 * delete all use column 5 of each array as the selection flag. Loading and deleting run through
 * MyAsyncTask: the animator shows child 0 while the task runs and child 1 when it finishes. If the
 * list is empty at that point, an alert is shown and the screen is closed.
 */
package com.zalnotor.viewcontroller;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.zalnotor.utils.ImageUtils;
import com.zalnotor.utils.MyAsyncTask;
import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.galdavia.mr.DictionaryActivity;
import com.galdavia.mr.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryViewController extends AbstractViewController {

    /**
     * Has no year field, so a row's time looks like 05-14 09:30 in month-day and 24-hour form;
     * loadHistoryFromDatabase uses it to build column 4.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM-dd HH:mm");
    /**
     * The constructor passes these button ids to the activity so it can give them its
     * small-padding backgrounds.
     */
    public static final int[] VIEW_IDS_SMALL_PADDING = { R.id.button_share, R.id.button_delete};
    // Rows: 0 id, 1 word, 2 formatted translation, 3 raw translation, 4 time, 5 selected flag ("1"/"0")
    public final List historyData = new ArrayList();
    public HistoryListAdapter historyListAdapter;
    public DictionaryActivity dictionaryActivity;
    /**
     * Passed unchanged to getHistoryWidthWord on each load, so it fixes the row order for this
     * controller.
     */
    public String ordering;
    public Drawable pronounceDrawable;
    public Typeface toTypeface;
    /**
     * Starts as left and is replaced by the activity's gravity in the constructor; the adapter
     * applies it only to the translation text.
     */
    public int gravity = Gravity.LEFT;
    public ListView listView;
    /**
     * Child 0 is shown while a background task runs and child 1 once its results are bound.
     */
    public ViewAnimator mainViewAnimator;
    /**
     * A value of -1 means no tint; both places that use it check for that value before tinting.
     */
    public int tintColor;
    public CheckBox checkBoxAll;

    /**
     * The activity is cast and read first, because the tint, drawable and adapter all depend on
     * it; the first load starts only after the listeners and adapter are in place. If any step
     * throws, Utils.show reports it and the fields after that step stay unset.
     */
    public HistoryViewController(final AbstractTabRootManager tabRootManager, final String ordering) {
        super(tabRootManager, R.layout.study_plan_or_history);
        try {
            this.ordering = ordering;
            dictionaryActivity = (DictionaryActivity) getActivity();
            this.tintColor = dictionaryActivity.getTintColor();
            pronounceDrawable = ImageUtils.getStateListDrawableColor(dictionaryActivity, R.drawable.home_pronounce, dictionaryActivity.getColorButtonImageNormal(), dictionaryActivity.getColorButtonImagePressed());
            historyListAdapter = new HistoryListAdapter(getActivity());
            dictionaryActivity.setBackgroundResourcesSmallPadding(getView(), VIEW_IDS_SMALL_PADDING);
            listView = findViewById(R.id.list_view);
            mainViewAnimator = findViewById(R.id.main_view_flipper);
            checkBoxAll = findViewById(R.id.check_box_all);
            if (tintColor != -1)
                Utils.setTintColor(checkBoxAll, tintColor);
            findViewById(R.id.button_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareWordsFromHistory();
                }
            });
            findViewById(R.id.button_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteSelectedWordsFromHistory();
                }
            });
            // Sets or clears the flag on every row, then notifies the adapter so the visible
            // checkboxes rebind. getView detaches each row listener before calling setChecked, so
            // rebinding does not write the flags back.
            checkBoxAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        int length;
                        int i;
                        if (isChecked) {
                            length = historyData.size();
                            for (i = 0; i < length; i++) {
                                ((String[]) historyData.get(i))[5] = "1";
                            }
                        } else {
                            length = historyData.size();
                            for (i = 0; i < length; i++) {
                                ((String[]) historyData.get(i))[5] = "0";
                            }
                        }
                        historyListAdapter.notifyDataSetChanged();
                    } catch (Exception ex) {
                        Utils.show(ex);
                    }
                }
            });
            toTypeface = ((DictionaryActivity) getActivity()).getToTypeface();
            gravity = ((DictionaryActivity) getActivity()).getGravity();
            listView.setAdapter(historyListAdapter);
            loadHistoryAndDisplay();
        } catch (Exception ex) {
            Utils.show(ex);
        }
    }

    /**
     * Only the Yes button starts the deletion; the No listener is empty, so it just closes the
     * dialog.
     */
    public final void deleteSelectedWordsFromHistory() {
        try {
            Utils.showAlertMessage(getActivity(),
                    getString(R.string.message_delete_selected_words_confirm_history),
                    getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            deleteSelectedWordsFromHistoryConfirmed();
                        }
                    },
                    getString(R.string.no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });

        } catch (Exception ex) {
            Utils.show(ex);
        }
    }

    /**
     * Finds the selected rows, removes them from historyData and passes their ids to
     * removeFromHistory in one call. The list changes off the UI thread, and the adapter is told
     * about it in onPostExecute.
     */
    public final void deleteSelectedWordsFromHistoryConfirmed() {
        new MyAsyncTask() {
            public void doInBackground() {
                try {
                    List idList = new ArrayList();
                    // Walking from the end keeps remove(i) from shifting rows that have not been
                    // checked yet. With four rows where rows 1 and 3 are selected, i=3 is removed,
                    // i=2 is kept and i=1 is removed; a forward walk would skip the row after each
                    // one it removed.
                    for (int i = historyData.size() - 1; i >= 0; i--) {
                        if ("1".equals(((String[]) historyData.get(i))[5])) {
                            // Collects column 0, the row id, as the key passed to
                            // removeFromHistory.
                            idList.add(((String[]) historyData.get(i))[0]);
                            historyData.remove(i);
                        }
                    }
                    // The database is called only when at least one row was selected; an empty
                    // selection only redisplays the list.
                    if (idList.size() > 0) {
                        dictionaryActivity.getDatabaseAccessor().removeFromHistory(idList);
                    }
                } catch (Exception ex) {
                    Utils.show(ex);
                }
            }

            public void onPostExecute() {
                try {
                    historyListAdapter.notifyDataSetChanged();
                    mainViewAnimator.setDisplayedChild(1);
                    // When the last row is deleted, the OK button's finish() closes this screen
                    // instead of leaving an empty list.
                    if (historyData.size() <= 0)
                        Utils.showAlertMessage(dictionaryActivity,
                                HistoryViewController.this.getString(R.string.message_no_data_in_history),
                                HistoryViewController.this.getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        HistoryViewController.this.finish();
                                    }
                                });
                } catch (Exception ex) {
                    Utils.show(ex);
                }
            }

            public void onPreExecute() {
                try {
                    mainViewAnimator.setDisplayedChild(0);

                } catch (Exception ex) {
                    Utils.show(ex);
                }
            }
        }.start();
    }

    /**
     * The text sizes are set on every bind, so redrawing the visible rows is enough to pick up new
     * font factors; the null check covers a constructor that failed before the adapter was built.
     */
    public final void handleFontSizeChanged() {
        try {
            if (historyListAdapter != null) {
                historyListAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            Utils.show(ex);
        }
    }

    /**
     * Does the same task cycle as deletion, but the background step reloads the rows; an empty
     * history also ends in the alert that closes the screen.
     */
    public final void loadHistoryAndDisplay() {
        new MyAsyncTask() {
            public void doInBackground() {
                loadHistoryFromDatabase();
            }

            public void onPostExecute() {
                try {
                    historyListAdapter.notifyDataSetChanged();
                    mainViewAnimator.setDisplayedChild(1);
                    if (historyData.size() <= 0)
                        Utils.showAlertMessage(dictionaryActivity,
                                HistoryViewController.this.getString(R.string.message_no_data_in_history),
                                HistoryViewController.this.getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        HistoryViewController.this.finish();
                                    }
                                });
                } catch (Exception ex) {
                    Utils.show(ex);
                }
            }

            public void onPreExecute() {
                try {
                    mainViewAnimator.setDisplayedChild(0);
                } catch (Exception ex) {
                    Utils.show(ex);
                }
            }
        }.start();
    }

    /**
     * Maps query columns 0 id, 1 word, 2 raw translation and 3 time in epoch milliseconds into the
     * six-column row form. Clearing first makes each reload replace the list instead of adding to
     * it. If a value fails to parse, the catch reports it and keeps the rows already added.
     */
    public final void loadHistoryFromDatabase() {
        try {
            List<String[]> historyList = dictionaryActivity.getDatabaseAccessor().getHistoryWidthWord(ordering);
            historyData.clear();
            for (int i = 0; i < historyList.size(); i++) {
                String[] historyString = historyList.get(i);
                // The time column is stored as text and read with Long.parseLong, so a non-numeric
                // value throws NumberFormatException here.
                String time = DATE_FORMAT.format(new Date(Long.parseLong(historyString[3])));
                // The raw translation is kept twice: formatted for display in column 2 and
                // unchanged in column 3 for sharing. Every row starts unselected.
                historyData.add(new String[]{historyString[0], historyString[1], ((DictionaryActivity) getActivity()).getFormattedString(historyString[2]), historyString[2], time, "0"});
            }
        } catch (Exception ex) {
            Utils.show(ex);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Utils.hideKeyboard(getActivity());
            // Reloads only when the activity has marked history as changed. The flag is cleared
            // before the reload so that later resumes do not query again.
            if (((DictionaryActivity) getActivity()).isHistoryChanged()) {
                ((DictionaryActivity) getActivity()).setHistoryChanged(false);
                loadHistoryAndDisplay();
            }
        } catch (Exception ex) {
            Utils.show(ex);
        }
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try {
            // Only the two font-factor keys redraw the list; any other preference change is
            // ignored.
            if ("KEY_FONT_FACTOR_ENGLISH".equals(key) || "KEY_FONT_FACTOR_BENGALI".equals(key))
                handleFontSizeChanged();
        } catch (Exception ex) {
            Utils.show(ex);
        }
    }

    /**
     * Builds one line per selected row as word:rawTranslation plus a newline. Because the walk
     * runs from the end, the text is in reverse list order: selecting row 0 (cat, x) and row 2
     * (dog, y) gives dog:y then cat:x. idList is used only to tell whether anything was selected.
     */
    public final void shareWordsFromHistory() {
        try {
            String textToShare = "";
            List idList = new ArrayList();
            for (int i = historyData.size() - 1; i >= 0; i--) {
                if ("1".equals(((String[]) historyData.get(i))[5])) {
                    idList.add(((String[]) historyData.get(i))[0]);
                    textToShare += ((String[]) historyData.get(i))[1] + ":" + ((String[]) historyData.get(i))[3] + "\n";
                }
            }
            if (idList.size() > 0) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
                // The system chooser titled Share lets the user pick the receiving app; if nothing
                // is selected, a message is shown instead.
                getActivity().startActivity(Intent.createChooser(sendIntent, "Share"));
            } else
                Utils.showAlertMessage(getActivity(), getString(R.string.no_words_selected));
        } catch (Exception ex) {
            Utils.show(ex);
        }
    }

    /**
     * Reads historyData directly, so callers must call notifyDataSetChanged after changing that
     * list.
     */
    public class HistoryListAdapter extends BaseAdapter {

        public final LayoutInflater mInflater;
        public final int backgroundResourceID;

        public HistoryListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            backgroundResourceID = dictionaryActivity.getListItemBackgroudResID();
        }

        @Override
        public int getCount() {
            return historyData.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for a position at or past the end instead of throwing.
            if (historyData == null || historyData.size() <= position)
                return null;
            return historyData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        /**
         * Reuses the recycled row's ViewHolder when one exists. On each call it sets the sizes,
         * the texts, the checkbox and the click listeners from this position's array.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                ViewHolder holder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.study_plan_or_history_list_content, null);
                    holder = new ViewHolder();
                    holder.englishTextView = convertView.findViewById(R.id.english_word);
                    holder.transTextView = convertView.findViewById(R.id.trans_word);
                    holder.checkbox = convertView.findViewById(R.id.check_box);
                    holder.pronounceView = convertView.findViewById(R.id.view_pronunce);
                    holder.pronounceViewB = convertView.findViewById(R.id.view_pronunce_b);
                    // Colours and typeface are applied only when a row is inflated, not when it
                    // is reused; text sizes are set on every bind below.
                    holder.transTextView.setTypeface(toTypeface);
                    holder.transTextView.setGravity(gravity);
                    holder.timeTextView = convertView.findViewById(R.id.time_view);
                    holder.englishTextView.setTextColor(dictionaryActivity.getMainTextColor());
                    holder.transTextView.setTextColor(dictionaryActivity.getSecondaryTextColor());
                    holder.timeTextView.setTextColor(dictionaryActivity.getSecondaryTextColor());
                    // A Drawable can hold only one view as its callback. Each pronounce button
                    // therefore gets its own instance built from the shared drawable's constant
                    // state, so pressed-state changes stay on that button.
                    holder.pronounceView.setBackground(pronounceDrawable.mutate().getConstantState().newDrawable());
                    holder.pronounceViewB.setBackground(pronounceDrawable.mutate().getConstantState().newDrawable());
                    convertView.setBackgroundResource(backgroundResourceID);
                    if (tintColor != -1) {
                        Utils.setTintColor(holder.checkbox, tintColor);
                    }
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.englishTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity()).getEnglishFontSize());
                holder.transTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity()).getOtherFontSize());
                // The time text is 70 percent of the English font size; an English size of 40 px
                // gives 28 px.
                holder.timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity()).getEnglishFontSize() * 0.7f);
                final String[] historyRow = (String[]) historyData.get(position);
                holder.englishTextView.setText(historyRow[1]);
                holder.transTextView.setText(historyRow[2]);
                holder.timeTextView.setText(historyRow[4]);
                // A recycled row still has the listener from the row it showed before. Removing
                // that listener before setChecked stops the old listener from writing this row's
                // state into the other row's array.
                holder.checkbox.setOnCheckedChangeListener(null);
                holder.checkbox.setChecked("1".equals(historyRow[5]));
                // The listener holds this row's own array, so a tap changes the flag inside
                // historyData, where sharing, deleting and select-all read it.
                holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked)
                            historyRow[5] = "1";
                        else
                            historyRow[5] = "0";
                    }
                });
                holder.pronounceView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Speaks the word with flag true; the button bound next speaks the
                        // formatted translation with flag false.
                        dictionaryActivity.getTtsUtils().speak(historyRow[1], true);
                    }
                });
                holder.pronounceViewB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dictionaryActivity.getTtsUtils().speak(historyRow[2], false);
                    }
                });
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the word under the search broadcast key and then switches to tab
                        // 0, where that search is expected to be handled.
                        getTabRootManager().sendBroadcastMessage("BROADCAST_SEARCH_KEY", historyRow[1]);
                        ((DictionaryActivity) getActivity()).setCurrentTab(0);
                    }
                });
            } catch (Exception ex) {
                Utils.show(ex);
            }
            return convertView;
        }

        /**
         * Created once per inflated row and stored as its tag, so reused rows skip the
         * findViewById lookups.
         */
        public class ViewHolder {
            public TextView englishTextView;
            public TextView transTextView;
            public TextView timeTextView;
            public CheckBox checkbox;
            public View pronounceView;
            public View pronounceViewB;
        }
    }
}
