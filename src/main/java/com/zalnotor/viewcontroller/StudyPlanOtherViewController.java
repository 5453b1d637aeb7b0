/*
 * Shows the saved study plan as a checkable list, lets the user share or delete the checked rows,
 * and reloads the list when told it changed. Each row is a six-slot String array in studyPlanData,
 * which is the data of StudyPlanListAdapter and which the check boxes, share, delete and load code
 * all read and write. Loading and deleting run through MyAsyncTask: the pre step shows animator
 * child 0, the background step changes studyPlanData and the database, and the post step refreshes
 * the adapter and shows child 1. A broadcast only sets a flag, and the next onResume does the
 * reload.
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
import java.util.Locale;

/**
 * The constructor must run first, since it finds the views, builds the adapter and starts the
 * first load that every other method depends on.
 */
public class StudyPlanOtherViewController extends AbstractViewController
{

	public DictionaryActivity dictionaryActivity;
	public Drawable pronounceDrawable;

	public CheckBox checkBoxAll;

	public String ordering;
	public ListView listView;
	public ViewAnimator mainViewAnimator;
	/**
	 * Default row alignment, replaced in the constructor by the activity's gravity before any row
	 * is built.
	 */
	public int gravity = Gravity.LEFT;
	/**
	 * A value of -1 means no tint, so check boxes keep their normal colours.
	 */
	public int tintColor;
	public Typeface toTypeface;

	/**
	 * Row slots, in order: _id, entry, formatted translation, key, display time, and "1" or "0"
	 * for checked.
	 */
	public final List<String[]> studyPlanData = new ArrayList<String[]>();
	public StudyPlanListAdapter studyPlanListAdapter;

	/**
	 * Set by the broadcast and cleared in onResume, so any number of updates while away lead to
	 * one reload.
	 */
	public boolean isStudyPlanChanged;

	/**
	 * Turns the stored milliseconds into month-day and 24-hour time with English digits, with no
	 * year or seconds.
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM-dd HH:mm", Locale.ENGLISH);

	public StudyPlanOtherViewController(AbstractTabRootManager tabRootManager, String ordering)
	{
		super(tabRootManager, R.layout.study_plan_or_history);
		try
		{

			this.ordering = ordering;

			dictionaryActivity = (DictionaryActivity) getActivity();
			tintColor = dictionaryActivity.getTintColor();

			pronounceDrawable = ImageUtils.getStateListDrawableColor(dictionaryActivity, R.drawable.home_pronounce,
					dictionaryActivity.getColorButtonImageNormal(), dictionaryActivity.getColorButtonImagePressed());

			// The adapter must exist before the all-box listener or a load can call
			// notifyDataSetChanged on it.
			studyPlanListAdapter = new StudyPlanListAdapter(getActivity());

			isStudyPlanChanged = false;

			listView = findViewById(R.id.list_view);
			mainViewAnimator = findViewById(R.id.main_view_flipper);

			checkBoxAll = findViewById(R.id.check_box_all);

			if (tintColor != -1)
			{
				Utils.setTintColor(checkBoxAll, tintColor);
			}

			findViewById(R.id.button_share).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					shareWordsFromStudyPlan();
				}
			});

			findViewById(R.id.button_delete).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					deleteSelectedWordsFromStudyPlan();

				}
			});

			// Checking or clearing the all box rewrites slot 5 of every row, including rows not on
			// screen, then refreshes so visible boxes match.
			checkBoxAll.setOnCheckedChangeListener(new OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					try
					{
						if (isChecked)
						{
							for (int i = 0, size = studyPlanData.size(); i < size; i++)
							{
								studyPlanData.get(i)[5] = "1";
							}
						}
						else
						{
							for (int i = 0, size = studyPlanData.size(); i < size; i++)
							{
								studyPlanData.get(i)[5] = "0";
							}
						}

						studyPlanListAdapter.notifyDataSetChanged();
					}
					catch (Exception e)
					{
						Utils.show(e);
					}
				}
			});

			toTypeface = ((DictionaryActivity) getActivity()).getToTypeface();
			gravity = ((DictionaryActivity) getActivity()).getGravity();

			listView.setAdapter(studyPlanListAdapter);

			// Runs last because its pre step uses mainViewAnimator, which must already be found.
			loadStudyPlanAndDisplay();

		}
		catch (Exception e)
		{
			Utils.show(e);
		}

	}

	@Override
	public void broadcastMessageReceived(String key, String message)
	{
		if ("KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME".equals(key))
		{
			// Only marks the list as stale; a reload here would happen while this tab may not be
			// shown.
			isStudyPlanChanged = true;
		}
	}

	/**
	 * Binds studyPlanData rows to list rows, reusing row views and their ViewHolder.
	 */
	public class StudyPlanListAdapter extends BaseAdapter
	{
		public final LayoutInflater mInflater;
		public final int backgroundResourceID;

		public StudyPlanListAdapter(Context context)
		{
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);

			// Read once, so each new row view gets the same background resource.
			backgroundResourceID = dictionaryActivity.getListItemBackgroudResID();
		}

		@Override
		public int getCount()
		{
			return studyPlanData.size();
		}

		@Override
		public Object getItem(int position)
		{
			// A position at or past the end gives null instead of throwing.
			if (studyPlanData == null || studyPlanData.size() <= position)
			{
				return null;
			}
			return studyPlanData.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Every row has id 0, so no row can be told apart by its id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			try
			{
				// A ViewHolder keeps references to children views to avoid
				// unneccessary calls to findViewById() on each row.
				ViewHolder holder;

				// When convertView is not null, we can reuse it directly,
				// there is no need
				// to reinflate it. We only inflate a new View when the
				// convertView supplied
				// by ListView is null.
				if (convertView == null)
				{
					convertView = mInflater.inflate(R.layout.study_plan_or_history_other_list_content, null);

					// Creates a ViewHolder and store references to the
					// children views
					// we want to bind data to.
					holder = new ViewHolder();
					holder.englishTextView = convertView.findViewById(R.id.english_word);
					holder.transTextView = convertView.findViewById(R.id.trans_word);
					holder.checkbox = convertView.findViewById(R.id.check_box);
					holder.pronounceView = convertView.findViewById(R.id.view_pronunce);
					holder.pronounceViewB = convertView.findViewById(R.id.view_pronunce_b);
					holder.transTextView.setTypeface(toTypeface);
					holder.transTextView.setGravity(gravity);
					holder.timeTextView = convertView.findViewById(R.id.time_view);
					holder.transTextView.setTextColor(dictionaryActivity.getMainTextColor());
					holder.englishTextView.setTextColor(dictionaryActivity.getSecondaryTextColor());
					holder.timeTextView.setTextColor(dictionaryActivity.getSecondaryTextColor());

					// Each pronounce view gets its own new Drawable built from the shared one,
					// rather than one object set as background on many views.
					holder.pronounceView.setBackground(pronounceDrawable.mutate().getConstantState().newDrawable());
					holder.pronounceViewB.setBackground(pronounceDrawable.mutate().getConstantState().newDrawable());

					convertView.setBackgroundResource(backgroundResourceID);
					if (tintColor != -1)
					{
						Utils.setTintColor(holder.checkbox, tintColor);
					}

					// Bind the data efficiently with the holder.
					convertView.setTag(holder);
				}
				else
				{
					// Get the ViewHolder back to get fast access to the TextViews.
					holder = (ViewHolder) convertView.getTag();
				}
				// Font sizes are set on every bind, not just when the view is made, so a refresh
				// after a font change resizes rows that are reused; with an English size of 20px
				// the time text is 20 * 0.7 = 14px.
				holder.englishTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity()).getEnglishFontSize());
				holder.transTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity()).getOtherFontSize());
				holder.timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity()).getEnglishFontSize() * 0.7f);

				final String[] studyPlan = studyPlanData.get(position);

				// Row columns: _id, entry, trans, key, time, isSelected
				holder.englishTextView.setText(studyPlan[1]);
				holder.transTextView.setText(studyPlan[2]);
				holder.timeTextView.setText(studyPlan[4]);

				// The old listener must go first: in a reused view it still points at the previous
				// row's array, and setChecked would write that row's slot 5.
				holder.checkbox.setOnCheckedChangeListener(null);
				holder.checkbox.setChecked("1".equals(studyPlan[5]));

				// Writes straight into this row's array, so the state survives scrolling and is
				// what share and delete read.
				holder.checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						if (isChecked)
						{
							studyPlan[5] = "1";
						}
						else
						{
							studyPlan[5] = "0";
						}
					}
				});

				holder.pronounceView.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// Reads the translation with the second speak argument false, while the
						// other button reads the entry with it true.
						dictionaryActivity.getTtsUtils().speak(studyPlan[2], false);
					}
				});

				holder.pronounceViewB.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						dictionaryActivity.getTtsUtils().speak(studyPlan[1], true);
					}
				});

				convertView.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// Sends the row's key, not the shown entry, to whoever listens for the
						// search broadcast.
						getTabRootManager().sendBroadcastMessage("BROADCAST_SEARCH_KEY", studyPlan[3]);
						// we are assuming search viewcontroller index is
						// 0
						((DictionaryActivity) getActivity()).setCurrentTab(0);
					}
				});
			}
			catch (Exception e)
			{
				Utils.show(e);
			}
			return convertView;
		}

		public class ViewHolder
		{
			public TextView englishTextView;
			public TextView transTextView;
			public TextView timeTextView;
			public CheckBox checkbox;
			public View pronounceView;
			public View pronounceViewB;
		}
	}

	/**
	 * Asks for confirmation first; the yes button starts the delete, and the no button closes the
	 * dialog with no change.
	 */
	public final void deleteSelectedWordsFromStudyPlan()
	{
		try
		{
			Utils.showAlertMessage(getActivity(), getString(R.string.message_delete_selected_words_confirm_studyplan), getString(R.string.yes),
					new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							deleteSelectedWordsFromStudyPlanConfirmed();
						}
					}, getString(R.string.no), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{

						}
					});
		}
		catch (Exception e)
		{
			Utils.show(e);
		}
	}

	public final void deleteSelectedWordsFromStudyPlanConfirmed()
	{
		new MyAsyncTask()
		{
			@Override
			public void doInBackground()
			{
				try
				{
					List<String> selectedWordIds = new ArrayList<String>();
					// Walking from the end lets remove(index) run without moving rows not yet
					// visited; for checked rows at 0 and 2 of 3, index 2 goes first and row 0
					// keeps its place.
					for (int index = studyPlanData.size() - 1; index >= 0; index--)
					{
						if ("1".equals(studyPlanData.get(index)[5]))
						{
							selectedWordIds.add(studyPlanData.get(index)[0]);
							studyPlanData.remove(index);
						}
					}
					// The database is called only when something was checked, and with all the ids
					// in one list.
					if (selectedWordIds.size() > 0)
					{
						dictionaryActivity.getDatabaseAccessor().removeFromStudyPlanOther(selectedWordIds);
					}
				}
				catch (Exception e)
				{
					Utils.show(e);
				}
			}

			@Override
			public void onPostExecute()
			{
				try
				{
					studyPlanListAdapter.notifyDataSetChanged();
					mainViewAnimator.setDisplayedChild(1);
					// When the last row is gone, an alert is shown and its OK button calls
					// finish().
					if (studyPlanData.size() <= 0)
					{
						Utils.showAlertMessage(dictionaryActivity, getString(R.string.message_no_data_in_studyplan), getString(R.string.ok), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								finish();
							}
						});
					}
				}
				catch (Exception e)
				{
					Utils.show(e);
				}
			}

			@Override
			public void onPreExecute()
			{
				try
				{
					mainViewAnimator.setDisplayedChild(0);
				}
				catch (Exception e)
				{
					Utils.show(e);
				}
			}
		}.start();
	}

	/**
	 * Only a refresh is needed, because getView reads the current font sizes each time it binds a
	 * row.
	 */
	public final void handleFontSizeChanged()
	{
		try
		{
			if (studyPlanListAdapter != null)
			{
				studyPlanListAdapter.notifyDataSetChanged();
			}
		}
		catch (Exception e)
		{
			Utils.show(e);
		}
	}

	public final void loadStudyPlanAndDisplay()
	{
		new MyAsyncTask()
		{
			@Override
			public void onPreExecute()
			{
				try
				{
					mainViewAnimator.setDisplayedChild(0);
				}
				catch (Exception e)
				{
					Utils.show(e);
				}
			}

			@Override
			public void doInBackground()
			{
				loadStudyPlanFromDatabase();
			}

			@Override
			public void onPostExecute()
			{
				try
				{
					studyPlanListAdapter.notifyDataSetChanged();
					mainViewAnimator.setDisplayedChild(1);
					if (studyPlanData.size() <= 0)
					{
						Utils.showAlertMessage(dictionaryActivity, getString(R.string.message_no_data_in_studyplan), getString(R.string.ok), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								finish();
							}
						});
					}
				}
				catch (Exception e)
				{
					Utils.show(e);
				}
			}
		}.start();
	}

	/**
	 * Maps each database row of id, entry, key and time into the six-slot form, with every row
	 * unchecked.
	 */
	public final void loadStudyPlanFromDatabase()
	{
		List<String[]> tempList;
		try
		{
			// The list is only cleared after this call returns, so if it throws, the old rows
			// stay.
			tempList = dictionaryActivity.getDatabaseAccessor().getStudyPlanOtherWidthWord(ordering);
			studyPlanData.clear();
			for (int i = 0; i < tempList.size(); i++)
			{
				String[] sourceEntry = tempList.get(i);
				String[] destinationEntry = new String[6];
				// Row columns: _id, entry, trans, key, time, isSelected
				destinationEntry[0] = sourceEntry[0];
				destinationEntry[1] = sourceEntry[1];
				destinationEntry[3] = sourceEntry[2];
				// A time that is not a number throws here, leaving studyPlanData with just the
				// rows added before it.
				destinationEntry[4] = DATE_FORMAT.format(new Date(Long.parseLong(sourceEntry[3])));
				destinationEntry[5] = "0";
				// The translation is derived from the key in slot 3, so slot 3 must be filled
				// before this line.
				destinationEntry[2] = ((DictionaryActivity) getActivity()).getFormattedString(destinationEntry[3]);
				studyPlanData.add(destinationEntry);
			}
		}
		catch (Exception e)
		{
			Utils.show(e);
		}
	}

	@Override
	public void onResume()
	{
		// The flag is cleared before reloading, so a later broadcast sets it again for the next
		// resume.
		super.onResume();
		try
		{
			Utils.hideKeyboard(getActivity());
			if (isStudyPlanChanged)
			{
				isStudyPlanChanged = false;
				loadStudyPlanAndDisplay();
			}
		}
		catch (Exception e)
		{
			Utils.show(e);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		try
		{
			// Only the two font factor keys cause a refresh; other preference changes are ignored.
			if ("KEY_FONT_FACTOR_ENGLISH".equals(key) || "KEY_FONT_FACTOR_BENGALI".equals(key))
			{
				handleFontSizeChanged();
			}
		}
		catch (Exception e)
		{
			Utils.show(e);
		}
	}

	/**
	 * Share words from study plan List
	 */
	public final void shareWordsFromStudyPlan()
	{
		try
		{
			// The id list serves only to count checked rows; the shared text is built in
			// wordPairs.
			List<String> selectedWordIds = new ArrayList<String>();
			StringBuilder wordPairs = new StringBuilder();

			// Going from the end puts the text in reverse list order: with rows A, B and C and A
			// and C checked, C's line comes before A's.
			for (int index = studyPlanData.size() - 1; index >= 0; index--)
			{
				if ("1".equals(studyPlanData.get(index)[5]))
				{
					// Row columns: _id, entry, trans, key, time, isSelected
					selectedWordIds.add(studyPlanData.get(index)[0]);
					// Each line is the entry, a colon, then the key from slot 3, not the formatted
					// translation.
					wordPairs.append(studyPlanData.get(index)[1]).append(":").append(studyPlanData.get(index)[3]).append("\n");
				}
			}
			// With nothing checked, an alert is shown and no share sheet opens.
			if (selectedWordIds.size() > 0)
			{
				// create sharing intent
				Intent share_this = new Intent(Intent.ACTION_SEND);
				share_this.setType("text/plain");

				share_this.putExtra(Intent.EXTRA_TEXT, wordPairs.toString());
				// Wrapping the send intent in a chooser titled "Share" makes the user pick the
				// target app each time.
				getActivity().startActivity(Intent.createChooser(share_this, "Share"));
			}
			else
			{
				Utils.showAlertMessage(getActivity(), getString(R.string.no_words_selected));
			}
		}
		catch (Exception e)
		{
			Utils.show(e);
		}

	}

}
