/*
 * Shows the saved study-plan words in a list loaded from the database on a background task, and
 * lets the user tick rows, share the ticked words as plain text, or delete them after a
 * confirmation dialog. Every part works on one shared list, studyPlanData, whose entries are
 * six-slot string arrays; the loader fills it, the adapter draws it, and the check boxes, share
 * and delete read or change its selection slot. Loading and deleting both show animator child 0
 * while they run and child 1 afterwards, and both show an alert that calls finish() when the list
 * ends up empty. A broadcast marks the data as stale so that onResume reloads it, and font-size
 * preference changes redraw the rows.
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
import java.util.Locale;

public class StudyPlanViewController extends AbstractViewController {


    /**
     * Turns a millisecond timestamp into a month-day and hour:minute label; an English locale
     * keeps the digits the same whatever the device language.
     */
    public final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM-dd HH:mm", Locale.ENGLISH);
    /**
     * Ids of the share and delete buttons, which the constructor passes to
     * setBackgroundResourcesSmallPadding.
     */
    public final static int[] VIEW_IDS_SMALL_PADDING = new int[]{R.id.button_share, R.id.button_delete};
    /**
     * Each entry is a String[6]: 0 holds the id, 1 the word, 2 the formatted translation, 3 the
     * raw translation, 4 the formatted time and 5 the selection flag, "1" or "0".
     */
    public final List studyPlanData = new ArrayList();
    /**
     * Set by broadcastMessageReceived and cleared by onResume just before a reload, so one
     * broadcast causes one reload.
     */
    public boolean isStudyPlanChanged;
    /**
     * The value -1 means no tint, and it is checked before each tint call.
     */
    public int tintColor;
    public int gravity = Gravity.LEFT;
    public String ordering;
    public DictionaryActivity dictionaryActivity;
    public ListView listView;
    public Drawable pronounceDrawable;
    public StudyPlanListAdapter studyPlanListAdapter;
    public ViewAnimator mainViewAnimator;
    public CheckBox checkBoxAll;
    public Typeface toTypeface;

    /**
     * The adapter is built after dictionaryActivity is assigned, because its constructor reads it.
     * The list load starts last, once the animator and adapter exist for its callbacks. Any
     * exception is only shown, which can leave later fields unset.
     */
    public StudyPlanViewController(AbstractTabRootManager tabManager, String ordering) {
        super(tabManager, R.layout.study_plan_or_history);
        try {
            this.ordering = ordering;
            this.dictionaryActivity = ((DictionaryActivity) getActivity());
            tintColor = dictionaryActivity.getTintColor();
            pronounceDrawable = ImageUtils.getStateListDrawableColor(dictionaryActivity, R.drawable.home_pronounce,
                    dictionaryActivity.getColorButtonImageNormal(), dictionaryActivity.getColorButtonImagePressed());
            studyPlanListAdapter = new StudyPlanListAdapter(getActivity());
            dictionaryActivity.setBackgroundResourcesSmallPadding(getView(), VIEW_IDS_SMALL_PADDING);
            isStudyPlanChanged = false;
            listView = ((ListView) findViewById(R.id.list_view));
            mainViewAnimator = ((ViewAnimator) findViewById(R.id.main_view_flipper));
            checkBoxAll = ((CheckBox) findViewById(R.id.check_box_all));
            if (tintColor != -1) {
                Utils.setTintColor(checkBoxAll, tintColor);
            }

            findViewById(R.id.button_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareWordsFromStudyPlan();
                }
            });

            findViewById(R.id.button_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteSelectedWordsFromStudyPlan();
                }
            });

            // Select-all writes slot 5 of every row and then notifies the adapter, so the visible
            // row check boxes rebind to the new flags. Ticking single rows never updates this box.
            checkBoxAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        if (isChecked) {
                            final int listSize = studyPlanData.size();
                            for (int i = 0; i < listSize; i++) {
                                ((String[]) studyPlanData.get(i))[5] = "1";
                            }
                        } else {
                            final int listSize = studyPlanData.size();
                            for (int i = 0; i < listSize; i++) {
                                ((String[]) studyPlanData.get(i))[5] = "0";
                            }
                        }
                        studyPlanListAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });

            // These are read before setAdapter because rows use them when they are first inflated.
            toTypeface = ((DictionaryActivity) getActivity()).getToTypeface();
            gravity = ((DictionaryActivity) getActivity()).getGravity();
            listView.setAdapter(studyPlanListAdapter);
            loadStudyPlanAndDisplay();
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    @Override
    public void broadcastMessageReceived(String key, String message) {
        // Other broadcast keys are ignored; only this key marks the list for a reload.
        if ("KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME".equals(key)) {
            isStudyPlanChanged = true;
        }
    }

    /**
     * Deletion runs only from the "yes" button of the dialog; the "no" handler is empty and leaves
     * the selection as it was.
     */
    public final void deleteSelectedWordsFromStudyPlan() {
        try {
            Utils.showAlertMessage(getActivity(), getString(R.string.message_delete_selected_words_confirm_studyplan)
                    , getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteSelectedWordsFromStudyPlanConfirmed();
                        }
                    }, getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

        } catch (Exception e) {
            Utils.show(e);
        }
    }



    /**
     * Deletes the ticked rows in the background and then refreshes the list.
     */
    public final void deleteSelectedWordsFromStudyPlanConfirmed() {
        new MyAsyncTask() {
            @Override
            public void doInBackground() {
                try {
                    List idList = new ArrayList();
                    // The loop runs backwards so that removing index i does not shift rows not yet
                    // visited. For example, with rows 0, 1 and 2 where 0 and 2 are ticked, i=2 is
                    // removed, i=1 is kept, and i=0 is removed, leaving one row.
                    for (int i = studyPlanData.size() - 1; i >= 0; i--) {
                        if ("1".equals(((String[]) studyPlanData.get(i))[5])) {
                            idList.add(((String[]) studyPlanData.get(i))[0]);
                            studyPlanData.remove(i);
                        }
                    }
                    // The database is called only when at least one row was ticked.
                    if (idList.size() > 0) {
                        dictionaryActivity.getDatabaseAccessor().removeFromStudyPlan(idList);
                    }
                } catch (Exception e) {
                    Utils.show(e);
                }
            }

            @Override
            public void onPostExecute() {
                try {
                    studyPlanListAdapter.notifyDataSetChanged();
                    // When the last row is gone, the alert's OK button calls finish(); the
                    // animator still moves to child 1 behind the dialog.
                    if (studyPlanData.size() <= 0) {
                        Utils.showAlertMessage(dictionaryActivity, getString(R.string.message_no_data_in_studyplan)
                                , getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                });
                    }
                    mainViewAnimator.setDisplayedChild(1);
                } catch (Exception e) {
                    Utils.show(e);
                }
            }

            @Override
            public void onPreExecute() {
                try {
                    mainViewAnimator.setDisplayedChild(0);
                } catch (Exception e) {
                    Utils.show(e);
                }
            }
        }.start();


    }

    /**
     * The null check guards a call made before the adapter exists. Redrawing is enough to apply
     * new font sizes, because getView sets the text sizes on every bind.
     */
    public final void handleFontSizeChanged() {
        try {
            if (studyPlanListAdapter != null) {
                studyPlanListAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Follows the same pre, background and post pattern as deletion, but here child 1 is shown
     * before the empty-list alert rather than after it.
     */
    public final void loadStudyPlanAndDisplay() {
        new MyAsyncTask() {
            @Override
            public void doInBackground() {
                loadStudyPlanFromDatabase();
            }

            @Override
            public void onPostExecute() {
                try {
                    studyPlanListAdapter.notifyDataSetChanged();
                    mainViewAnimator.setDisplayedChild(1);
                    if (studyPlanData.size() <= 0) {
                        Utils.showAlertMessage(dictionaryActivity, getString(R.string.message_no_data_in_studyplan)
                                , getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                });
                    }
                } catch (Exception e) {
                    Utils.show(e);
                }
            }

            @Override
            public void onPreExecute() {
                try {
                    mainViewAnimator.setDisplayedChild(0);
                } catch (Exception e) {
                    Utils.show(e);
                }
            }
        }.start();

    }


    /**
     * Rebuilds studyPlanData from the rows ordered by the ordering field. Clearing first makes
     * each reload replace the list instead of adding to it.
     */
    public final void loadStudyPlanFromDatabase() {
        try {
            List dataList = dictionaryActivity.getDatabaseAccessor().getStudyPlanWidthWord(ordering);
            studyPlanData.clear();
            for (int i = 0; i < dataList.size(); i++) {
                final String[] dataObject = (String[]) (dataList.get(i));
                final String[] temp = new String[6];
                temp[0] = dataObject[0];
                temp[1] = dataObject[1];
                // The database's third column is kept raw in slot 3 for sharing, and its
                // getFormattedString form goes into slot 2 for display.
                temp[3] = dataObject[2];
                // The fourth column must be a decimal millisecond string. A parse failure jumps to
                // the catch, which leaves only the rows added before it.
                temp[4] = DATE_FORMAT.format(new Date(Long.parseLong(dataObject[3])));
                // Every reloaded row starts unticked, so a reload drops any earlier selection.
                temp[5] = "0";
                temp[2] = ((DictionaryActivity) getActivity()).getFormattedString(temp[3]);
                studyPlanData.add(temp);
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        try {
            Utils.hideKeyboard(getActivity());
            // The flag is cleared before the reload, so a later resume without a new broadcast
            // does not load again.
            if (isStudyPlanChanged) {
                isStudyPlanChanged = false;
                loadStudyPlanAndDisplay();
            }

        } catch (Exception e) {
            Utils.show(e);
        }


    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
        try {
            // Only these two preference keys trigger a redraw; other changed keys are ignored.
            if ("KEY_FONT_FACTOR_ENGLISH".equals(key)
                    || "KEY_FONT_FACTOR_BENGALI".equals(key)) {
                handleFontSizeChanged();
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }


    /**
     * Builds one "word:raw translation" line for each ticked row. Because the walk runs backwards,
     * the lines come out in reverse list order: with rows a and b both ticked the text is "b:…"
     * then "a:…". The idList only counts the ticked rows and is never sent.
     */
    public final void shareWordsFromStudyPlan() {
        try {
            final List idList = new ArrayList();
            String wordList = "";
            for (int i = studyPlanData.size() - 1; i >= 0; i--) {
                if ("1".equals(((String[]) studyPlanData.get(i))[5])) {
                    idList.add(((String[]) studyPlanData.get(i))[0]);
                    wordList += (((String[]) studyPlanData.get(i))[1] + ":" +
                            ((String[]) studyPlanData.get(i))[3] + "\n");
                }
            }


            if (idList.size() > 0) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, wordList);
                getActivity().startActivity(Intent.createChooser(sharingIntent, "Share"));
            } else {
                // With nothing ticked, a message is shown instead of the share chooser.
                Utils.showAlertMessage(getActivity(), getString(R.string.no_words_selected
                ));
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Reads the outer studyPlanData directly, so any change to that list needs
     * notifyDataSetChanged to show.
     */
    public class StudyPlanListAdapter extends BaseAdapter {
        public final LayoutInflater mInflater;
        public final int backgroundResourceID;

        public StudyPlanListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            // The row background id is read once and applied to every newly inflated row.
            backgroundResourceID = dictionaryActivity.getListItemBackgroudResID();
        }


        @Override
        public int getCount() {
            return studyPlanData.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for any position at or beyond the list size instead of throwing.
            if (studyPlanData == null || studyPlanData.size() <= position) {
                return null;
            }
            return studyPlanData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns 0 for every position; nothing here relies on the row ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                ViewHolder viewHolder;
                // Views and styling are set up only when there is no row to recycle. The holder is
                // stored as the row's tag so that recycled rows skip the findViewById calls.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.study_plan_or_history_list_content, null);
                    viewHolder = new ViewHolder();
                    viewHolder.englishTextView = convertView.findViewById(R.id.english_word);
                    viewHolder.transTextView = convertView.findViewById(R.id.trans_word);
                    viewHolder.checkbox = convertView.findViewById(R.id.check_box);
                    viewHolder.pronounceView = convertView.findViewById(R.id.view_pronunce);
                    viewHolder.pronounceViewB = convertView.findViewById(R.id.view_pronunce_b);

                    // Typeface and colours are applied only when a row is first inflated; the
                    // font sizes are set on every bind below, so recycled rows follow a change.
                    viewHolder.transTextView.setTypeface(toTypeface);
                    viewHolder.transTextView.setGravity(gravity);
                    viewHolder.timeTextView = convertView.findViewById(R.id.time_view);
                    viewHolder.englishTextView.setTextColor(dictionaryActivity.getMainTextColor());
                    viewHolder.transTextView.setTextColor(dictionaryActivity.getSecondaryTextColor());
                    viewHolder.timeTextView.setTextColor(dictionaryActivity.getSecondaryTextColor());
                    // Each pronounce view gets its own drawable instance made from the shared one,
                    // rather than sharing a single object.
                    viewHolder.pronounceView.setBackground(pronounceDrawable.mutate().getConstantState().newDrawable());
                    viewHolder.pronounceViewB.setBackground(pronounceDrawable.mutate().getConstantState().newDrawable());
                    convertView.setBackgroundResource(backgroundResourceID);
                    if (tintColor != -1) {
                        Utils.setTintColor(viewHolder.checkbox, tintColor);
                    }
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                viewHolder.englishTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        (((DictionaryActivity) getActivity()).getEnglishFontSize()));
                viewHolder.transTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        (((DictionaryActivity) getActivity()).getOtherFontSize()));
                // The time label is 70% of the English size; for example, 40 px becomes 28 px.
                viewHolder.timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        (((DictionaryActivity) getActivity()).getEnglishFontSize() * .7f));

                final String[] studyPlan = (String[]) studyPlanData.get(position);
                viewHolder.englishTextView.setText(studyPlan[1]);
                viewHolder.transTextView.setText(studyPlan[2]);
                viewHolder.timeTextView.setText(studyPlan[4]);
                // The old listener is removed first. Otherwise setChecked on a recycled row would
                // fire the previous listener and write this row's state into another row's array.
                viewHolder.checkbox.setOnCheckedChangeListener(null);
                viewHolder.checkbox.setChecked("1".equals(studyPlan[5]));
                // The listener captures this row's array and writes slot 5 directly; the
                // select-all box is not updated.
                viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            studyPlan[5] = "1";
                        } else {
                            studyPlan[5] = "0";
                        }
                    }
                });

                // Speaks the word (slot 1) with true; the second button speaks the formatted
                // translation (slot 2) with false.
                viewHolder.pronounceView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dictionaryActivity.getTtsUtils().speak(studyPlan[1], true);
                    }
                });

                viewHolder.pronounceViewB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dictionaryActivity.getTtsUtils().speak(studyPlan[2], false);
                    }
                });

                // Tapping a row broadcasts its word under the search key and then switches to tab
                // 0.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getTabRootManager().sendBroadcastMessage(
                                "BROADCAST_SEARCH_KEY", studyPlan[1]);
                        ((DictionaryActivity) getActivity()).setCurrentTab(0);
                    }
                });

            } catch (Exception e) {
                Utils.show(e);
            }
            return convertView;
        }

        /**
         * Caches the row's views so that a recycled row only needs new text, flags and listeners.
         */
        public class ViewHolder {
            public TextView englishTextView;
            public TextView transTextView;
            public TextView timeTextView;
            public View pronounceView;
            public View pronounceViewB;
            public CheckBox checkbox;
        }
    }

}
