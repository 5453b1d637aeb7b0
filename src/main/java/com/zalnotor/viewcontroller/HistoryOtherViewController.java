/*
 * Loads saved history rows for one ordering from the database into `historyData`, then shows them
 * in a checkable list. The user can select rows, share them as plain text, delete them, speak
 * them, or tap one to search it. The constructor wires the views and calls
 * `loadHistoryAndDisplay`. That method fills `historyData` through `loadHistoryFromDatabase` on a
 * `MyAsyncTask` background step, then refreshes the adapter and flips the animator. Every row is a
 * `String[6]`, and slot 5 is the selection flag ("1" or "0"). The adapter's checkboxes and the
 * select-all box write that flag, and the share and delete actions read it.
 */
package com.zalnotor.viewcontroller;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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

/**
 * View controller for one history tab. It shares `historyData` with its inner adapter, which reads
 * rows and writes selection flags directly into the row arrays.
 */
public class HistoryOtherViewController extends AbstractViewController
        {

    public HistoryListAdapter historyListAdapter;

    public CheckBox checkBoxAll;

    public ViewAnimator mainViewAnimator;

    public ListView listView;

    /**
     * Read from the activity; when it equals white, checkboxes keep their default tint.
     */
    public int tintColor;

    /**
     * Source drawable that every row's pronounce buttons copy from.
     */
    public Drawable pronounceDrawable;
    public DictionaryActivity dictionaryActivity;

    public Typeface toTypeface;

    /**
     * Only a default; the constructor replaces it with the activity's gravity before any rows are
     * bound.
     */
    public int gravity = Gravity.LEFT;
    /**
     * Passed unchanged to `getHistoryOtherWidthWord` on every load.
     */
    public String ordering;

    public HistoryOtherViewController(AbstractTabRootManager tabRootManager,
            String ordering) {

        // The superclass inflates this layout, which the `findViewById` calls below rely on.
        super(tabRootManager, R.layout.study_plan_or_history);
        // Any exception is reported through `Utils.show`. It also ends the remaining setup, so
        // listeners, adapter attachment or the first load may not happen.
        try {
            this.ordering = ordering;

            // The cast requires the hosting activity to be a `DictionaryActivity`; most later
            // steps use this reference.
            dictionaryActivity = (DictionaryActivity) this.getActivity();
            tintColor = dictionaryActivity.getTintColor();

            pronounceDrawable = ImageUtils.getStateListDrawableColor(
                    dictionaryActivity, R.drawable.home_pronounce,
                    dictionaryActivity.getColorButtonImageNormal(),
                    dictionaryActivity.getColorButtonImagePressed());

            // Created after `dictionaryActivity` is set, because the adapter constructor reads the
            // list-item background from it.
            historyListAdapter = new HistoryListAdapter(this.getActivity());

            listView = findViewById(R.id.list_view);

            mainViewAnimator = findViewById(R.id.main_view_flipper);

            checkBoxAll = findViewById(R.id.check_box_all);

            // Tint is applied only for a non-white colour; white leaves the checkbox untouched.
            if (tintColor != Color.WHITE) {

                Utils.setTintColor(checkBoxAll, tintColor);

            }

            findViewById(R.id.button_share).setOnClickListener(
                    new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            HistoryOtherViewController.this
                                    .shareWordsFromHistory();

                        }
                    });

            findViewById(R.id.button_delete).setOnClickListener(
                    new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            HistoryOtherViewController.this
                                    .deleteSelectedWordsFromHistory();

                        }
                    });

            // Select-all overwrites the flag on every row, including rows that are scrolled off
            // screen. It then notifies the adapter so visible checkboxes rebind to the new flags.
            checkBoxAll
                    .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton arg0,
                                boolean status) {
                            try {

                                if (status) {
                                    // With three rows, checking the box sets slot 5 of all three
                                    // to "1"; unchecking sets all three to "0".
                                    for (int i = 0, length = historyData.size(); i < length; i++) {

                                        String[] data = historyData.get(i);
                                        data[5] = "1";

                                    }
                                } else {
                                    for (int i = 0, length = historyData.size(); i < length; i++) {

                                        String[] data = historyData.get(i);
                                        data[5] = "0";

                                    }
                                }

                                historyListAdapter.notifyDataSetChanged();

                            } catch (Exception e) {
                                Utils.show(e);
                            }
                        }
                    });

            // Typeface and gravity are read before the adapter is attached and the first load
            // starts, so the first bound rows use them.
            toTypeface = ((DictionaryActivity) this.getActivity())
                    .getToTypeface();
            gravity = ((DictionaryActivity) this.getActivity()).getGravity();

            listView.setAdapter(historyListAdapter);

            // First load; `onResume` reloads again only when the activity reports changed history.
            this.loadHistoryAndDisplay();

        } catch (Exception e) {
            Utils.show(e);
        }

    }

    /**
     * Asks for confirmation first. "Yes" runs the real deletion, and "No" dismisses the dialog
     * without doing anything.
     */
    public final void deleteSelectedWordsFromHistory() {
        try {

            Utils.showAlertMessage(
                    this.getActivity(),
                    this.getString(R.string.message_delete_selected_words_confirm_history),
                    this.getString(R.string.yes),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            HistoryOtherViewController.this
                                    .deleteSelectedWordsFromHistoryConfirmed();

                        }
                    }, this.getString(R.string.no),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Removes flagged rows from `historyData` and their ids from the database off the UI thread,
     * then refreshes the list.
     */
    public final void deleteSelectedWordsFromHistoryConfirmed() {

        MyAsyncTask myAsyncTask = new MyAsyncTask() {

            @Override
            public void doInBackground() {
                try {

                    List<String> idList = new ArrayList<String>();

                    // Walks backward so `remove(i)` never shifts an index not yet visited. With
                    // flags [1,0,1], i=2 is removed, i=1 is kept and i=0 is removed, which leaves
                    // one row; `idList` holds the ids in reverse order.
                    for (int i = historyData.size() - 1; i >= 0; i--) {

                        if ("1".equals(historyData.get(i)[5])) {

                            idList.add(historyData.get(i)[0]);

                            historyData.remove(i);
                        }

                    }

                    // The database call is skipped when nothing was selected.
                    if (idList.size() > 0) {

                        dictionaryActivity.getDatabaseAccessor()
                                .removeFromHistoryOther(idList);

                    }

                } catch (Exception e) {
                    Utils.show(e);
                }

            }

            // Shows animator child 1 after the work. If no rows remain, an alert is shown and OK
            // closes this controller.
            @Override
            public void onPostExecute() {
                try {

                    historyListAdapter.notifyDataSetChanged();

                    mainViewAnimator.setDisplayedChild(1);

                    if (historyData.size() <= 0) {

                        Utils.showAlertMessage(dictionaryActivity,
                                HistoryOtherViewController.this
                                        .getString(R.string.message_no_data_in_history),
                                HistoryOtherViewController.this
                                        .getString(R.string.ok),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        HistoryOtherViewController.this
                                                .finish();

                                    }
                                });

                    }

                } catch (Exception e) {
                    Utils.show(e);
                }
            }

            // Animator child 0 is shown while the background step runs.
            @Override
            public void onPreExecute() {
                try {

                    mainViewAnimator.setDisplayedChild(0);

                } catch (Exception e) {
                    Utils.show(e);
                }
            }
        };
        myAsyncTask.start();

    }

    /**
     * Rebinding is enough here because `getView` sets font sizes on every bind, not only on
     * inflation.
     */
    public final void handleFontSizeChanged() {
        try {

            // The adapter stays null if the constructor failed before creating it.
            if(historyListAdapter!=null){
                historyListAdapter.notifyDataSetChanged();
            }
            

        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Same three-step flow as the deletion task, with a full reload as the background step.
     */
    public final void loadHistoryAndDisplay() {

        MyAsyncTask myAsyncTask = new MyAsyncTask() {

            @Override
            public void doInBackground() {
                try {

                    loadHistoryFromDatabase();

                } catch (Exception e) {
                    Utils.show(e);
                }

            }

            @Override
            public void onPostExecute() {
                try {

                    historyListAdapter.notifyDataSetChanged();

                    mainViewAnimator.setDisplayedChild(1);

                    if (historyData.size() <= 0) {

                        Utils.showAlertMessage(dictionaryActivity,
                                HistoryOtherViewController.this
                                        .getString(R.string.message_no_data_in_history),
                                HistoryOtherViewController.this
                                        .getString(R.string.ok),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {

                                        HistoryOtherViewController.this
                                                .finish();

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
        };
        myAsyncTask.start();

    }

    /**
     * Maps each database row to the six-slot layout. The slot assignments are: 0 takes `data[0]`,
     * 1 takes `data[1]`, 3 takes `data[2]`, 4 takes `data[3]` formatted as a date, 2 takes a
     * formatted form of slot 3, and 5 starts at "0" (unselected).
     */
    public final void loadHistoryFromDatabase() {
        try {

            List<String[]> list = dictionaryActivity.getDatabaseAccessor()
                    .getHistoryOtherWidthWord(ordering);

            // Cleared first so a reload replaces rows instead of appending to them.
            historyData.clear();

            for (int i = 0, length = list.size(); i < length; i++) {

                String[] data = list.get(i);

                String[] rData = new String[6];

                rData[0] = data[0];
                rData[1] = data[1];
                rData[3] = data[2];
                // `data[3]` is parsed as epoch milliseconds. A non-numeric value throws and is
                // caught below, keeping only the rows added before it.
                rData[4] = DATE_FORMAT.format(new Date(Long.parseLong(data[3])));

                rData[5] = "0";

                // Must run after slot 3 is filled, because slot 2 is derived from it.
                rData[2] = ((DictionaryActivity) this.getActivity())
                        .getFormattedString(rData[3]);

                historyData.add(rData);

            }

        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Hides the keyboard each time the tab resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {

            Utils.hideKeyboard(this.getActivity());

            // The flag is cleared before reloading, so it triggers only one reload.
            if (((DictionaryActivity) this.getActivity()).isHistoryChanged()) {

                ((DictionaryActivity) this.getActivity())
                        .setHistoryChanged(false);
                loadHistoryAndDisplay();

            }

        } catch (Exception e) {
            Utils.show(e);
        }

    }

    /**
     * Only these two preference keys affect this list; any other key is ignored.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
        try {
            if ("KEY_FONT_FACTOR_ENGLISH".equals(key)
                    || "KEY_FONT_FACTOR_BENGALI".equals(key)) {
                handleFontSizeChanged();
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Builds one line per selected row. `idList` only decides whether anything was selected.
     */
    public final void shareWordsFromHistory() {
        try {

            List<String> idList = new ArrayList<String>();
            String text = "";

            // Walks backward, so the shared text lists selected rows from last to first.
            for (int i = historyData.size() - 1; i >= 0; i--) {

                if ("1".equals(historyData.get(i)[5])) {

                    idList.add(historyData.get(i)[0]);

                    // Each line is slot 1, a colon, slot 3, then a newline; for example, "a" and
                    // "b" give "a:b\n".
                    text += historyData.get(i)[1] + ":" + historyData.get(i)[3]
                            + "\n";
                }

            }

            if (idList.size() > 0) {

                // Plain-text `ACTION_SEND` shown through a chooser titled "Share".
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                this.getActivity().startActivity(
                        Intent.createChooser(sendIntent, "Share"));

            } else {
                // Shown when no row is flagged, in place of the share sheet.
                Utils.showAlertMessage(this.getActivity(),
                        this.getString(R.string.no_words_selected));
            }

        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Static and shared by every instance. The pattern gives month-day and 24-hour time with no
     * year.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
            "MM-dd HH:mm");

    /**
     * Final, so the list object itself never changes. Loads clear and refill it, and deletions
     * remove from it in place.
     */
    public final List<String[]> historyData = new ArrayList<String[]>();

    /**
     * Binds `historyData` rows to recycled list items and sends checkbox changes back into each
     * row's slot 5.
     */
    public class HistoryListAdapter extends BaseAdapter {

        public final LayoutInflater mInflater;

        /**
         * Read once when the adapter is built; each newly inflated row gets this background.
         */
        public final int backgroundResourceID;

        public HistoryListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            backgroundResourceID = dictionaryActivity
                    .getListItemBackgroudResID();
        }

        /**
         * Read live from `historyData`, so the count follows loads and deletions after
         * `notifyDataSetChanged`.
         */
        public int getCount() {
            return historyData.size();
        }

        /**
         * Returns null when `position` is at or past the end of the list.
         */
        public Object getItem(int position) {
            if (historyData == null || !(historyData.size() > position)) {
                return null;
            }
            return historyData.get(position);
        }

        /**
         * Every row reports id 0; nothing here uses item ids.
         */
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Styling is done once per inflated view. Text, font sizes, checkbox state and click
         * listeners are rebound on every call because views are recycled across rows.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            // A ViewHolder keeps references to children views to avoid
            // unneccessary calls
            // to findViewById() on each row.
            ViewHolder holder;

            try {

                // When convertView is not null, we can reuse it directly, there
                // is no need
                // to re-inflate it. We only inflate a new View when the
                // convertView supplied
                // by ListView is null.
                if (convertView == null) {
                    // Styling, colours and tint are applied only when a row is first inflated.
                    // The font sizes are set on every bind below, so notifyDataSetChanged
                    // resizes rows that already exist.
                    convertView = mInflater.inflate(
                            R.layout.study_plan_or_history_other_list_content,
                            null);

                    // Creates a ViewHolder and stores references to the
                    // child views we want to bind data to.
                    holder = new ViewHolder();
                    holder.englishTextView = (TextView) convertView
                            .findViewById(R.id.english_word);
                    holder.transTextView = (TextView) convertView
                            .findViewById(R.id.trans_word);

                    holder.checkbox = (CheckBox) convertView
                            .findViewById(R.id.check_box);

                    holder.pronounceView = convertView
                            .findViewById(R.id.view_pronunce);

                    holder.pronounceViewB = convertView
                            .findViewById(R.id.view_pronunce_b);

                    holder.transTextView.setTypeface(toTypeface);
                    holder.transTextView.setGravity(gravity);

                    holder.timeTextView = (TextView) convertView
                            .findViewById(R.id.time_view);

                    holder.transTextView.setTextColor(dictionaryActivity
                            .getMainTextColor());

                    holder.englishTextView
                            .setTextColor(dictionaryActivity
                                    .getSecondaryTextColor());

                    holder.timeTextView
                            .setTextColor(dictionaryActivity
                                    .getSecondaryTextColor());

                    // Each button gets its own drawable built from the source's constant state,
                    // rather than sharing one instance between views.
                    holder.pronounceView.setBackground(pronounceDrawable
                            .mutate().getConstantState().newDrawable());

                    holder.pronounceViewB.setBackground(pronounceDrawable.mutate().getConstantState().newDrawable());

                    convertView.setBackgroundResource(backgroundResourceID);

                    if (tintColor != Color.WHITE) {

                        Utils.setTintColor(holder.checkbox, tintColor);

                    }

                    convertView.setTag(holder);

                } else {
                    // Get the ViewHolder back to get fast access to the
                    // TextViews.
                    holder = (ViewHolder) convertView.getTag();

                }

                // Sizes are in raw pixels, taken from the activity on each bind.
                holder.englishTextView
                        .setTextSize(
                                TypedValue.COMPLEX_UNIT_PX,
                                ((DictionaryActivity) HistoryOtherViewController.this
                                        .getActivity())
                                        .getEnglishFontSize());

                holder.transTextView
                        .setTextSize(
                                TypedValue.COMPLEX_UNIT_PX,
                                ((DictionaryActivity) HistoryOtherViewController.this
                                        .getActivity()).getOtherFontSize());

                // Time text is 70% of the English size; for example, 40 px gives 28 px.
                holder.timeTextView
                        .setTextSize(
                                TypedValue.COMPLEX_UNIT_PX,
                                ((DictionaryActivity) HistoryOtherViewController.this
                                        .getActivity())
                                        .getEnglishFontSize() * 0.7f);

                // Final so the listeners below write to and read from this exact row array, even
                // after the view is recycled.
                final String[] historyRow = historyData.get(position);

                holder.englishTextView.setText(historyRow[1]);
                holder.transTextView.setText(historyRow[2]);

                holder.timeTextView.setText(historyRow[4]);

                // The recycled view's old listener would otherwise fire on `setChecked` and write
                // this row's state into the previously bound row.
                holder.checkbox.setOnCheckedChangeListener(null);

                holder.checkbox.setChecked("1".equals(historyRow[5]));

                // Writes straight into the row array, which is what share, delete and select-all
                // read.
                holder.checkbox
                        .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(CompoundButton arg0,
                                    boolean status) {

                                if (status) {
                                    historyRow[5] = "1";
                                } else {
                                    historyRow[5] = "0";
                                }

                            }
                        });

                holder.pronounceView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Speaks slot 2 with `false` as the second argument.
                        dictionaryActivity.getTtsUtils().speak(
                                historyRow[2], false);

                    }
                });

                holder.pronounceViewB.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        // Speaks slot 1 with `true` as the second argument.
                        dictionaryActivity.getTtsUtils().speak(
                                historyRow[1], true);

                    }
                });

                // Tapping a row broadcasts slot 3 under "BROADCAST_SEARCH_KEY", then switches the
                // activity to tab 0.
                convertView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        HistoryOtherViewController.this.getTabRootManager()
                                .sendBroadcastMessage(
                                        "BROADCAST_SEARCH_KEY",
                                        historyRow[3]);
                        ((DictionaryActivity) HistoryOtherViewController.this
                                .getActivity()).setCurrentTab(0);

                    }
                });

            } catch (Exception e) {
                // After a failure the returned view may be null or only partly bound.
                Utils.show(e);
                return convertView;
            }

            return convertView;
        }

        /**
         * Child view references cached in the row's tag so recycled rows skip repeated
         * `findViewById` lookups.
         */
        public class ViewHolder {
            public TextView englishTextView;

            public TextView transTextView;

            public CheckBox checkbox;

            public View pronounceView;
            
            public View pronounceViewB;

            public TextView timeTextView;
        }
    }

}
