/*
 * Shows the stored scores as a checkable list and lets the user delete either the selected rows or
 * all rows. Rows come from the database accessor and land in the shared scoreData list of String[]
 * entries. The inner adapter reads that list, and both the header checkbox and the row checkboxes
 * write its [5] flag. Loading and each confirmed deletion run as a MyAsyncTask: onPreExecute shows
 * animator child 0, doInBackground changes scoreData and the database, and onPostExecute refreshes
 * the adapter and shows child 1. If the list is then empty, onPostExecute shows an alert whose OK
 * button finishes the controller.
 */
package com.zalnotor.viewcontroller;

import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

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

public class ScoreListViewController extends AbstractViewController {

    /**
     * Passed to setBackgroundResourcesSmallPadding together with the root view so the two delete
     * buttons get their background resources.
     */
    public static final int[] VIEW_IDS_SMALL_PADDING = { R.id.button_delete_all, R.id.button_delete_selected };
    /**
     * Turns the epoch-millisecond string in row field [1] into minute-precision "year-month-day
     * hour:minute" text in the default time zone; it is a single static instance shared by every
     * load.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public DictionaryActivity dictionaryActivity;
    public ScoreListAdapter scoreListAdapter;
    public ListView listView;
    public ViewAnimator mainViewAnimator;
    public CheckBox checkBoxAll;
    /**
     * The value -1 means no tint is applied, both to the header checkbox here and to each row
     * checkbox in getView.
     */
    public int tintColor;
    // Rows as String[]: [0] id, [1] time, [2] name, [3] score, [4] score type, [5] "1" if checked
    public final List scoreData = new ArrayList();

    /**
     * Binds views and listeners, then calls loadScores last so the adapter is already attached
     * when the first task's onPostExecute calls notifyDataSetChanged.
     */
    public ScoreListViewController(final AbstractTabRootManager tabRootManager) {
        super(tabRootManager, R.layout.score_list);
        try {
            dictionaryActivity = (DictionaryActivity) getActivity();
            tintColor = dictionaryActivity.getTintColor();
            scoreListAdapter = new ScoreListAdapter(getActivity());
            dictionaryActivity.setBackgroundResourcesSmallPadding(getView(), VIEW_IDS_SMALL_PADDING);
            listView = findViewById(R.id.list_view);
            mainViewAnimator = findViewById(R.id.main_view_flipper);
            checkBoxAll = findViewById(R.id.check_box_all);
            if (tintColor != -1) {
                Utils.setTintColor(checkBoxAll, tintColor);
            }
            findViewById(R.id.button_delete_all).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteAllScores();
                }
            });
            findViewById(R.id.button_delete_selected).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteSelectedScores();
                }
            });
            // Writes the same flag into every row and then redraws the list. The visible row
            // checkboxes update because getView detaches their listeners before calling
            // setChecked.
            checkBoxAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        if (isChecked) {
                            for (int i = 0, size = scoreData.size(); i < size; ++i) {
                                ((String[]) scoreData.get(i))[5] = "1";
                            }
                        } else {
                            for (int i = 0, size = scoreData.size(); i < size; ++i) {
                                ((String[]) scoreData.get(i))[5] = "0";
                            }
                        }
                        scoreListAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });
            listView.setAdapter(scoreListAdapter);
            loadScores();
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Only asks for confirmation; the "no" listener is empty, so declining leaves the list and the
     * database untouched.
     */
    public final void deleteAllScores() {
        try {
            Utils.showAlertMessage(getActivity(), getString(R.string.message_delete_all_scores_confirm), getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteAllScoresConfirmed();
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
     * doInBackground clears the in-memory list before deleting the database rows. onPostExecute
     * therefore always finds scoreData empty and shows the no-data alert, whose OK finishes the
     * controller.
     */
    public final void deleteAllScoresConfirmed() {
        new MyAsyncTask() {
            @Override
            public void doInBackground() {
                try {
                    scoreData.clear();
                    dictionaryActivity.getDatabaseAccessor().deleteScores();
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

            @Override
            public void onPostExecute() {
                try {
                    scoreListAdapter.notifyDataSetChanged();
                    mainViewAnimator.setDisplayedChild(1);
                    if (scoreData.size() <= 0) {
                        Utils.showAlertMessage(dictionaryActivity, getString(R.string.message_no_data_in_score), getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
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
        }.start();
    }

    /**
     * The ids gathered here only decide between the confirm dialog and the please-select message.
     * deleteSelectedScoresConfirmed rebuilds its own id list from the flags as they stand when it
     * runs.
     */
    public final void deleteSelectedScores() {
        try {
            final List ids = new ArrayList();
            for (int i = scoreData.size() - 1; i >= 0; --i) {
                if ("1".equals(((String[]) scoreData.get(i))[5])) {
                    ids.add(((String[]) scoreData.get(i))[0]);
                }
            }
            if (ids.size() > 0) {
                Utils.showAlertMessage(dictionaryActivity, getString(R.string.message_delete_selected_scores_confirm),
                        getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteSelectedScoresConfirmed();
                            }
                        }, getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
            } else {
                Utils.showAlertMessage(dictionaryActivity, getString(R.string.please_select_checkbox));
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    public final void deleteSelectedScoresConfirmed() {
        new MyAsyncTask() {
            @Override
            public void doInBackground() {
                try {
                    final List ids = new ArrayList();
                    // Walking backwards keeps the indices still to be visited valid after
                    // remove(i). For flags [1,0,1], i=2 is removed, i=1 is kept and i=0 is
                    // removed, which leaves the middle row and collects the ids in reverse order.
                    // A forward loop would skip the element that shifts into each removed slot.
                    for (int i = scoreData.size() - 1; i >= 0; --i) {
                        if ("1".equals(((String[]) scoreData.get(i))[5])) {
                            ids.add(((String[]) scoreData.get(i))[0]);
                            scoreData.remove(i);
                        }
                    }
                    // The database call is skipped when no row was flagged.
                    if (ids.size() > 0) {
                        dictionaryActivity.getDatabaseAccessor().deleteScores(ids);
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

            @Override
            public void onPostExecute() {
                try {
                    scoreListAdapter.notifyDataSetChanged();
                    mainViewAnimator.setDisplayedChild(1);
                    if (scoreData.size() <= 0) {
                        Utils.showAlertMessage(dictionaryActivity, getString(R.string.message_no_data_in_score), getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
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
        }.start();
    }

    /**
     * Replaces scoreData with fresh rows from getScores and reformats two fields of each row in
     * place before it is added.
     */
    public final void loadScores() {
        new MyAsyncTask() {
            @Override
            public void doInBackground() {
                try {
                    // Clearing first keeps repeated loads from appending duplicate rows.
                    scoreData.clear();
                    final List scores = dictionaryActivity.getDatabaseAccessor().getScores();
                    // Field [4] goes from a numeric type id to its description via Utils, and
                    // field [1] from an epoch-millisecond string to DATE_FORMAT text. A
                    // NumberFormatException ends the loop, keeps the rows already added, and is
                    // reported through Utils.show.
                    for (int i = 0; i < scores.size(); ++i) {
                        ((String[]) scores.get(i))[4] = Utils.convertScoreTypeIdToDesc(getActivity(), Integer
                                .parseInt(((String[]) scores.get(i))[4]));
                        ((String[]) scores.get(i))[1] = DATE_FORMAT.format(new Date(Long.parseLong(((String[]) scores.get(i))[1])));
                        scoreData.add(scores.get(i));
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

            @Override
            public void onPostExecute() {
                try {
                    scoreListAdapter.notifyDataSetChanged();
                    mainViewAnimator.setDisplayedChild(1);
                    // When nothing was loaded, the alert's OK button finishes the controller, so
                    // an empty score list never stays on screen.
                    if (scoreData.size() <= 0) {
                        Utils.showAlertMessage(dictionaryActivity, getString(R.string.message_no_data_in_score), getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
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
        }.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Utils.hideKeyboard(getActivity());
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Reads scoreData directly and has no copy of its own, so callers must call
     * notifyDataSetChanged after changing the list.
     */
    public class ScoreListAdapter extends BaseAdapter {

        public final LayoutInflater mInflater;
        public final int backgroundResourceID;

        public ScoreListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            backgroundResourceID = dictionaryActivity.getListItemBackgroudResID();
        }

        public int getCount() {
            return scoreData.size();
        }

        public Object getItem(int position) {
            // Positions at or past the end return null instead of throwing; a negative position
            // still reaches get.
            if (scoreData == null || scoreData.size() <= position) {
                return null;
            }
            return scoreData.get(position);
        }

        /**
         * Every row reports id 0.
         */
        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                ViewHolder holder;
                // A new row is built and styled only once, then reused through its tag. Text sizes
                // scale the English font size: the name uses it unchanged, the score 0.8 times and
                // the time 0.7 times, so 20px gives 20, 16 and 14px.
                if (convertView == null) {
                    // Inflated with a null parent, so the row root's layout params from the XML
                    // are not applied.
                    convertView = mInflater.inflate(R.layout.score_list_content, null);
                    holder = new ViewHolder();
                    holder.scoreTextView = convertView.findViewById(R.id.score_view);
                    // This view is bound to the score_type id but receives row field [2].
                    holder.nameTextView = convertView.findViewById(R.id.score_type);
                    holder.checkbox = convertView.findViewById(R.id.check_box);
                    holder.scoreTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            ((DictionaryActivity) getActivity()).getEnglishFontSize() * 0.8f);
                    holder.nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            ((DictionaryActivity) getActivity()).getEnglishFontSize());
                    holder.timeTextView = convertView.findViewById(R.id.time_view);
                    holder.timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            ((DictionaryActivity) getActivity()).getEnglishFontSize() * 0.7f);
                    holder.nameTextView.setTextColor(dictionaryActivity.getMainTextColor());
                    holder.scoreTextView.setTextColor(dictionaryActivity.getSecondaryTextColor());
                    holder.timeTextView.setTextColor(dictionaryActivity.getSecondaryTextColor());
                    convertView.setBackgroundResource(backgroundResourceID);
                    if (tintColor != -1) {
                        Utils.setTintColor(holder.checkbox, tintColor);
                    }
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // The listener below captures this exact array, so toggling the row checkbox
                // writes straight into the scoreData entry.
                final String[] scoreRow = ((String[]) scoreData.get(position));
                // A score of "85" with type description "Quiz" renders as "85 % Quiz".
                holder.scoreTextView.setText(scoreRow[3] + " % " + scoreRow[4]);
                holder.nameTextView.setText(scoreRow[2]);
                holder.timeTextView.setText(scoreRow[1]);
                // A recycled view still holds the listener for its previous row. Without removing
                // it first, setChecked would write this row's state into that other row's flag.
                holder.checkbox.setOnCheckedChangeListener(null);
                holder.checkbox.setChecked("1".equals(scoreRow[5]));
                holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            scoreRow[5] = "1";
                        } else {
                            scoreRow[5] = "0";
                        }
                    }
                });
            } catch (Exception e) {
                Utils.show(e);
            }
            // If binding threw, the row is returned as it stood, which can be null or partly
            // filled.
            return convertView;
        }

        /**
         * Cached on the row with setTag so reused rows skip the findViewById lookups.
         */
        public class ViewHolder {
            public TextView scoreTextView;
            public TextView nameTextView;
            public TextView timeTextView;
            public CheckBox checkbox;
        }

    }
}
