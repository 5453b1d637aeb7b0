/*
 * Runs a four-option vocabulary quiz inside a tab. The constructor styles the screen, wires the
 * listeners and calls loadMcqData, which fetches a list of question id arrays and the first
 * question on a background task. showData places the correct answer in a random one of four check
 * boxes. Ticking one goes through onCheckedChanged to optionPressed, which colours the result,
 * updates the counters and prefetches the next question. showNext then shows that question or
 * switches to the score-saving page. isEnabled gates input, and currentIndex, mcqIds and mcqData
 * are shared between the UI-thread and background steps of each task.
 */
package com.zalnotor.viewcontroller;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.appcompat.widget.AppCompatEditText;

import com.zalnotor.db.McqData;
import com.zalnotor.utils.MyAsyncTask;
import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.galdavia.mr.DictionaryActivity;
import com.galdavia.mr.R;

import java.util.ArrayList;
import java.util.List;

public class McqViewController extends AbstractViewController implements OnClickListener, OnCheckedChangeListener {
	/**
	 * Containers whose backgrounds are set through setBackgroundResources in the constructor.
	 */
	public static final int[]  VIEW_IDS = {
			R.id.cont_1,
			R.id.cont_2,
			R.id.cont_3,
			R.id.cont_4
	};
	/**
	 * Buttons styled through the small-padding background variant.
	 */
	public static final int[]  VIEW_IDS_SMALL_PADDING = {
			R.id.button_save,
			R.id.button_cancel,
			R.id.button_pronunce,
			R.id.button_add_to_studyplan,
			R.id.button_next
	};
	
	public Typeface toTypeface;
	public int gravity;
	public float englishFontSize;
	public float otherFontSize;	
	
	public DictionaryActivity dictionaryActivity;
	public ViewAnimator mainViewAnimator;
	
	public AppCompatEditText usernameField;
	public TextView scoreSavingOptionView;
	public TextView scoreView;
	public TextView topTextView;
	public Button buttonPronunce;
	public Button showNextButton;
	public Button addToStudyPlanButton;

	public CheckBox mcq1;
	public CheckBox mcq2;
	public CheckBox mcq3;
	public CheckBox mcq4;	
	
	/**
	 * Input gate: while false, check changes and clicks are ignored. The constructor clears it,
	 * showData sets it only after a question is fully laid out, and optionPressed clears it again
	 * once an answer is picked.
	 */
	public boolean isEnabled = true;
	/**
	 * successCount plus errorCount is the number of answered questions and the divisor of the
	 * saved percentage.
	 */
	public int successCount = 0;
	public int errorCount = 0;

	/**
	 * Each element is cast to String[] and handed to getMcqData to load one question.
	 */
	public List mcqIds;
	public McqData mcqData;
	
	/**
	 * Position in mcqIds of the question held in mcqData. optionPressed advances it before the
	 * user presses next, so showNext already sees the prefetched question.
	 */
	public int currentIndex;
	/**
	 * Which of the four boxes, 0 to 3, holds the correct answer for the current question.
	 */
	public int correctIndex = 0;
	
	public boolean isEnToOther;
	public int wordType;
	public String currentSerial;
	public String currentWord;
	public int testTypeID;
	
	/**
	 * The four option texts in display order, rebuilt by showData for every question.
	 */
	public final List answers = new ArrayList();

	public McqViewController(AbstractTabRootManager tabRootManager, Bundle bundle) {
		super(tabRootManager, R.layout.mcq_mode);		
		
		try {
			dictionaryActivity = (DictionaryActivity) getActivity();
			View view = getView();		
			
			// Portrait is locked for the quiz; onDestroy puts back the user orientation and the
			// tab widget.
			dictionaryActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			dictionaryActivity.hideTabWidget();
			dictionaryActivity.setBackgroundResources(view, VIEW_IDS);
			dictionaryActivity.setBackgroundResourcesSmallPadding(view, VIEW_IDS_SMALL_PADDING);
			dictionaryActivity.setTextViewCompoundButtonsAndSeekBarTextAndTintColor(view);
			
			mainViewAnimator = findViewById(R.id.main_view_flipper);	

			// When the key is missing, the quiz runs in the English-to-other direction.
			isEnToOther = bundle.getBoolean("KEY_IS_EN_TO_OTHER", true);
			wordType = bundle.getInt("KEY_WORDS_TYPE");
			testTypeID = bundle.getInt("KEY_TEST_TYPE_ID");
			currentIndex = 0;			
			
			usernameField = findViewById(R.id.username_field);
			
			scoreSavingOptionView = findViewById(R.id.score_showing_view);
			scoreView = findViewById(R.id.score_view);
			
			topTextView = findViewById(R.id.top_text_view);
			buttonPronunce = findViewById(R.id.button_pronunce);
			showNextButton = findViewById(R.id.button_next);
			addToStudyPlanButton = findViewById(R.id.button_add_to_studyplan);
			// The toggle chooses add or remove from the button's current text, so showData must
			// set that text to match the stored study-plan state.
			addToStudyPlanButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						String buttonText = addToStudyPlanButton.getText().toString();
						if (buttonText.equals(getString(R.string.add_to_study_plan))) {
							addToStudyPlanButton.setText(getString(R.string.remove_from_study_plan));
							dictionaryActivity.getDatabaseAccessor().addToStudyPlan(currentSerial, currentWord, System.currentTimeMillis());							
						} else {					
							addToStudyPlanButton.setText(getString(R.string.add_to_study_plan));
							dictionaryActivity.getDatabaseAccessor().removeFromStudyPlan(currentSerial);							
						}
						
						// Other parts of the tab root are notified that study-plan data changed.
						getTabRootManager().sendBroadcastMessage("KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME", null);						
					} catch (Exception e) {
						Utils.show(e);
					}					
				}
			});
			
			// Stays disabled until optionPressed has prefetched the next question or reached the
			// end.
			showNextButton.setEnabled(false);
			showNextButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					showNext();					
				}
			});			
			
			// The button speaks topTextView, so it is shown only when speech exists for the
			// language of the question side.
			if (isEnToOther) {
				if (!dictionaryActivity.getTtsUtils().isFromLanguageTTSAvailable()) {
					buttonPronunce.setVisibility(View.GONE);
				} else {
					buttonPronunce.setVisibility(View.VISIBLE);
					buttonPronunce.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {							
							dictionaryActivity.getTtsUtils().speak(topTextView.getText().toString(), isEnToOther);
						}
					});
				}
			} else {
				if (!dictionaryActivity.getTtsUtils().isToLanguageTTSAvailable()) {
					buttonPronunce.setVisibility(View.GONE);
				} else {
					buttonPronunce.setVisibility(View.VISIBLE);
					buttonPronunce.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							// Availability is checked again at click time before speaking.
							if (dictionaryActivity.getTtsUtils().isToLanguageTTSAvailable()) {
								dictionaryActivity.getTtsUtils().speak(topTextView.getText().toString(), isEnToOther);
							}							
						}
					});
				}
			}			
			
			mcq1 = findViewById(R.id.option_one);
			mcq2 = findViewById(R.id.option_two);
			mcq3 = findViewById(R.id.option_three);	
			mcq4 = findViewById(R.id.option_four);
			
			// All four boxes share one listener, which maps the box id to an option index.
			mcq1.setOnCheckedChangeListener(this);
			mcq2.setOnCheckedChangeListener(this);
			mcq3.setOnCheckedChangeListener(this);	
			mcq4.setOnCheckedChangeListener(this);
			
			toTypeface = dictionaryActivity.getToTypeface();
			gravity = dictionaryActivity.getGravity();
			englishFontSize = dictionaryActivity.getEnglishFontSize();
			otherFontSize = dictionaryActivity.getOtherFontSize();			

			// The typeface and gravity of the other language go to whichever side shows it: the
			// options in this direction, the top text otherwise.
			if (isEnToOther) {
				mcq1.setTypeface(toTypeface);
				mcq2.setTypeface(toTypeface);
				mcq3.setTypeface(toTypeface);
				mcq4.setTypeface(toTypeface);				
				
				topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishFontSize);
				mcq1.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherFontSize);
				mcq2.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherFontSize);
				mcq3.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherFontSize);
				mcq4.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherFontSize);
				
				mcq1.setGravity(gravity | Gravity.CENTER_VERTICAL);
				mcq2.setGravity(gravity | Gravity.CENTER_VERTICAL);
				mcq3.setGravity(gravity | Gravity.CENTER_VERTICAL);	
				mcq4.setGravity(gravity | Gravity.CENTER_VERTICAL);					
			} else {
				topTextView.setTypeface(toTypeface);
				topTextView.setGravity(gravity | Gravity.CENTER_VERTICAL);
				topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherFontSize);

				mcq1.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishFontSize);
				mcq2.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishFontSize);
				mcq3.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishFontSize);
				mcq4.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishFontSize);
			}
			
			// Input stays off until showData has filled in the first question.
			isEnabled = false;
			
			findViewById(R.id.button_save).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// A non-empty name is required before saveScore runs.
					if (usernameField.getText().toString().length() > 0) {
						Utils.hideKeyboard(getActivity());
						saveScore();
					} else {
						Utils.showAlertMessage(getActivity(), getString(R.string.message_please_enter_your_name));
					}				
				}
			});
			
			findViewById(R.id.button_cancel).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Utils.hideKeyboard(getActivity());
					finish(); // finish this view controller
				}
			});	
			
			// Loading runs asynchronously, so the styling below is applied before any question
			// arrives.
			loadMcqData();
			
			topTextView.setTextColor(dictionaryActivity.getMainTextColor());
			int bgResId = R.drawable.bg_rounded_corners_clear_5dp;
			int shadowResId = R.drawable.shadow_inner_clear_background;
			
			findViewById(R.id.container_outer_top).setBackgroundResource(bgResId);
			findViewById(R.id.container_inner_top).setBackgroundResource(shadowResId);
			
			findViewById(R.id.mcq_outer_layout).setBackgroundResource(bgResId);
			findViewById(R.id.mcq_inner_layout).setBackgroundResource(shadowResId);
		} catch (Exception e) {
			Utils.show(e);
		}		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		try {
			// This also swallows the programmatic unchecking in showData, which happens while the
			// gate is closed.
			if (!isEnabled) {
				return;
			}
			
			// Unchecking is ignored. Disabling all four boxes lets only one answer count per
			// question.
			if (isChecked) {
				mcq1.setEnabled(false);
				mcq2.setEnabled(false);
				mcq3.setEnabled(false);
				mcq4.setEnabled(false);
				
				int id = buttonView.getId();
				if (id == R.id.option_one) {
					optionPressed(0);
				} else if (id == R.id.option_two) {
					optionPressed(1);
				} else if (id == R.id.option_three) {
					optionPressed(2);
				} else if (id == R.id.option_four) {
					optionPressed(3);
				}				
			}
		} catch (Exception exception) {
			Utils.show(exception);
		}		
	}
	
	@Override
	public void onClick(View view) {
		// Maps a click on an option view to index 0 to 3 and ignores any other view id.
		if (!isEnabled) {
			return;
		}
		
		int index = -1;
		
		int id = view.getId();
		
		if (id == R.id.option_one) {
			index = 0;
		} else if (id == R.id.option_two) {
			index = 1;
		} else if (id == R.id.option_three) {
			index = 2;
		} else if (id == R.id.option_four) {
			index = 3;
		} else {
			return;
		}
		
		optionPressed(index);
	}

	@Override
	public void onDestroy() {	
		try {
			// restore orientation and show tab widget
			DictionaryActivity dictionaryActivity = (DictionaryActivity) getActivity();
			if (dictionaryActivity != null) {
				dictionaryActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				dictionaryActivity.showTabWidget();
			}
		} catch (Exception exception) {
			Utils.show(exception);
		}		
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			Utils.hideKeyboard(getActivity());
		} catch (Exception exception) {
			Utils.show(exception);
		}
	}

	public final void loadMcqData() {
		new MyAsyncTask() {
			public boolean hasSufficientData;
			
			@Override
			public void onPreExecute() {
				try {
					mainViewAnimator.setDisplayedChild(0);
				} catch (Exception exception) {
					Utils.show(exception);
				}
			}

			@Override
			public void doInBackground() {
				try {
					// Both values are reset so a reload starts at the first question.
					currentIndex = 0;
					hasSufficientData = false;
					// The quiz length comes from preferences, defaulting to 20.
					int numberOfQuestions = getSharedPreferences().getInt("KEY_NUMBER_OF_QUESTIONS_IN_TEST", 20);
					mcqIds = dictionaryActivity.getDatabaseAccessor().getMcqData(wordType, numberOfQuestions);
					
					// Fewer ids than requested means no quiz. For example, 18 returned for 20
					// requested gives false and showNoSufficientData. An exception before this
					// line also leaves it false.
					hasSufficientData = mcqIds.size() >= numberOfQuestions;
					
					if (hasSufficientData) {
						// Only the first question is fetched here; optionPressed fetches the rest
						// one at a time.
						mcqData = dictionaryActivity.getDatabaseAccessor().getMcqData((String[]) mcqIds.get(currentIndex), isEnToOther, wordType);
					}
				} catch (Exception exception) {
					Utils.show(exception);
				}
			}
			
			@Override
			public void onPostExecute() {
				try {
					if (hasSufficientData) {
						// Child 1 of the animator is the quiz page; child 0 is shown while the
						// task works.
						mainViewAnimator.setDisplayedChild(1);
						showScore();					
						showData();
					} else {
						showNoSufficientData();
					}
				} catch (Exception exception) {
					Utils.show(exception);
				}
			}
		}.start();
	}
	
	public final void optionPressed(final int index) {
		try {
			new MyAsyncTask() {
				
				@Override
				public void onPreExecute() {
					try {
						// Closed before any colouring so a second pick during this task is
						// ignored.
						isEnabled = false;						

						// The correct option is always coloured, so a wrong pick shows both right
						// and wrong answers.
						switch (correctIndex) {
							case 0:
								mcq1.setTextColor(dictionaryActivity.getCorrenctTextColor());
								break;
								
							case 1:
								mcq2.setTextColor(dictionaryActivity.getCorrenctTextColor());
								break;
								
							case 2:
								mcq3.setTextColor(dictionaryActivity.getCorrenctTextColor());
								break;	
								
							case 3:
								mcq4.setTextColor(dictionaryActivity.getCorrenctTextColor());
								break;									
						}						

						// handle success and error
						if (correctIndex == index) {
							successCount++;
						} else {
							errorCount++;
							
							switch (index) {
								case 0:
									mcq1.setTextColor(dictionaryActivity.getWrongTextColor());
									break;
									
								case 1:
									mcq2.setTextColor(dictionaryActivity.getWrongTextColor());
									break;
									
								case 2:
									mcq3.setTextColor(dictionaryActivity.getWrongTextColor());
									break;
					
								case 3:
									mcq4.setTextColor(dictionaryActivity.getWrongTextColor());
									break;	
							}
						}
						
						showScore();
					} catch (Exception exception) {
						Utils.show(exception);
					}
				}

				@Override
				public void doInBackground() {
					try {
						// Advances and prefetches the next question. Once the index reaches the
						// list size, mcqData still holds the last question.
						currentIndex++;
						
						if (currentIndex < mcqIds.size()) {						
							mcqData = dictionaryActivity.getDatabaseAccessor().getMcqData((String[]) mcqIds.get(currentIndex), isEnToOther, wordType);							
						}						
					} catch (Exception exception) {
						Utils.show(exception);
					}
				}
				
				@Override
				public void onPostExecute() {
					try {
						// After the last answer the button reads OK, and showNext then opens the
						// score-saving page instead of another question.
						if (currentIndex < mcqIds.size()) {
							showNextButton.setText(getString(R.string.next));
						} else {
							showNextButton.setText(getString(R.string.ok));
						}
						
						showNextButton.setEnabled(true);
					} catch (Exception exception) {
						Utils.show(exception);
					}					
				}
			}.start();
		} catch (Exception exception) {
			Utils.show(exception);
		}		
	}

	public final void saveScore() {	
		new MyAsyncTask() {
			public String userName;
			
			@Override
			public void onPreExecute() {
				try {
					mainViewAnimator.setDisplayedChild(0);
					
					// The name is read on the UI thread before the background step uses it.
					userName = usernameField.getText().toString();
				} catch (Exception exception) {
					Utils.show(exception);
				}
			}
			
			@Override
			public void doInBackground() {
				try {
					// Integer percentage that truncates: 7 right and 3 wrong give 700 / 10 = 70; 2
					// of 3 gives 66.
					dictionaryActivity.getDatabaseAccessor().saveScore(
							userName,
							(successCount * 100) / (successCount + errorCount), 
							testTypeID, 
							System.currentTimeMillis()
					);					
				} catch (Exception exception) {
					Utils.show(exception);
				}
			}

			@Override
			public void onPostExecute() {
				try {
					// Stored so showScoreSavingOption can prefill the name next time.
					getSharedPreferences().edit().putString("KEY_USERNAME", userName).commit();
					
					finish();
					Utils.showAlertMessage(getActivity(), getString(R.string.saved));					
				} catch (Exception exception) {
					Utils.show(exception);
				}
			}
		}.start();		
	}
	
	public final void showData() {
		try {
			// Math.random is in [0, 1), so multiplying by 4 and truncating gives 0 to 3.
			correctIndex = (int) (Math.random() * 4);
			
			answers.clear();
			
			// Unchecking happens while isEnabled is still false, so onCheckedChanged returns early
			// instead of scoring.
			mcq1.setChecked(false);
			mcq2.setChecked(false);
			mcq3.setChecked(false);
			mcq4.setChecked(false);
			
			mcq1.setEnabled(true);
			mcq2.setEnabled(true);
			mcq3.setEnabled(true);
			mcq4.setEnabled(true);
			
			mcq1.setTextColor(dictionaryActivity.getMainTextColor());
			mcq2.setTextColor(dictionaryActivity.getMainTextColor());
			mcq3.setTextColor(dictionaryActivity.getMainTextColor());
			mcq4.setTextColor(dictionaryActivity.getMainTextColor());
			
			answers.add(mcqData.getWrongAnswer1());
			answers.add(mcqData.getWrongAnswer2());
			answers.add(mcqData.getWrongAnswer3());
			// Inserting at correctIndex shifts the wrong answers right: with correctIndex 1 the
			// order is wrong1, answer, wrong2, wrong3.
			answers.add(correctIndex, mcqData.getAnswer());
			
			currentSerial = mcqData.getSerial();
			
			// getFormattedString is applied to the other-language side: the options in this
			// direction, the question in the other.
			if (isEnToOther) {
				currentWord = mcqData.getQuestion();
				
				topTextView.setText(mcqData.getQuestion());
				
				mcq1.setText(dictionaryActivity.getFormattedString((String) answers.get(0)));
				mcq2.setText(dictionaryActivity.getFormattedString((String) answers.get(1)));
				mcq3.setText(dictionaryActivity.getFormattedString((String) answers.get(2)));
				mcq4.setText(dictionaryActivity.getFormattedString((String) answers.get(3)));
			} else {
				// currentWord is the text shown at the English font size in both directions, and
				// it is what the study-plan toggle stores.
				currentWord = mcqData.getAnswer();
				
				topTextView.setText(dictionaryActivity.getFormattedString(mcqData.getQuestion()));
				
				mcq1.setText((CharSequence) answers.get(0));
				mcq2.setText((CharSequence) answers.get(1));
				mcq3.setText((CharSequence) answers.get(2));
				mcq4.setText((CharSequence) answers.get(3));
			}

			// Sets the label from stored state, which the study-plan toggle relies on.
			addToStudyPlanButton.setText(getString(mcqData.isInStudyPlan() ? R.string.remove_from_study_plan : R.string.add_to_study_plan));
			
			// Input reopens only after every box and text is set.
			isEnabled = true;
		} catch (Exception exception) {
			Utils.show(exception);
		}
	}
	
	public final void showNext() {
		try {
			showNextButton.setEnabled(false);
			
			// currentIndex was already advanced in optionPressed, so reaching the size means every
			// question is answered.
			if (currentIndex < mcqIds.size()) {
				showData();
			} else {
				showScoreSavingOption();
			}			
		} catch (Exception exception) {
			Utils.show(exception);
		}
	}
	
	public void showNoSufficientData() {
		String alertMessage = "";
		
		// Types 2 and 4 get the study-plan message and 3 and 5 the history message; any other type
		// leaves the message empty.
		switch (wordType) {
			case 2:
			case 4:
				alertMessage = getString(R.string.message_please_add_more_words_in_studyplan);
			break;
			
			case 3:
			case 5:
				alertMessage = getString(R.string.message_no_sufficient_words_in_history);
			break;
		}
		
		Utils.showAlertMessage(dictionaryActivity, alertMessage, getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Closing the alert closes this controller, since there is nothing to quiz.
				finish();					
			}
		});
	}
	
	public final void showScore() {
		try {
			// With two-digit counts the text is seven characters. For 3 right and 12 wrong it
			// reads "03   12", so offsets 0 to 2 colour the successes and 5 to 7 the errors.
			String score = String.format("%02d   %02d", successCount, errorCount);
			Spannable spannable = new SpannableString(score);
			// SPAN_EXCLUSIVE_EXCLUSIVE, so the colour does not spread to text inserted at
			// either edge.
			spannable.setSpan(new TextAppearanceSpan(getActivity(), R.style.text_view_span_green), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(new TextAppearanceSpan(getActivity(), R.style.text_view_span_red), 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			scoreView.setText(spannable);			
		} catch (Exception exception) {
			Utils.show(exception);
		}
	}
	
	public final void showScoreSavingOption() {
		try {
			// Prefills the name saved by an earlier saveScore, or empty on first use.
			String userName = getSharedPreferences().getString("KEY_USERNAME", "");
			
			usernameField.setText(userName);
			
			// Same truncating percentage that saveScore stores.
			String message = String.format(getString(R.string.message_your_score), ((successCount * 100) / (successCount + errorCount)));
			scoreSavingOptionView.setText(message);
			// Child 2 is the page with the name field and the save and cancel buttons.
			mainViewAnimator.setDisplayedChild(2);
		} catch (Exception exception) {
			Utils.show(exception);
		}
	}
}
