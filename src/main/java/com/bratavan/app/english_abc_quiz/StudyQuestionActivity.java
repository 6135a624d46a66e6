/*
 * Shows one quiz question in study mode, lets the user try choices until the right one is picked,
 * then shows the explanation and its images. The question's position and category come from saved
 * state first, then from the launching intent. Choices are built as checkbox rows when
 * mQuestionType is 1 and as radio rows otherwise; each pick colors its row and, once the selection
 * is right, fills the explanation area and image gallery. Back and Next re-query the category's
 * question list and start a fresh instance for the neighbouring position while finishing this one.
 * The picked-answer list, the last radio pick and the isOnClick flag are shared between the
 * listeners and the answer checks.
 */
package com.bratavan.app.english_abc_quiz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class StudyQuestionActivity extends QuestionActivity {

	/**
	 * Position of the shown question within the cursor returned for mCategory, so Next and Back
	 * can step to index plus or minus one.
	 */
	private Integer mQuestionIndex;
	/**
	 * The literal "All Categories" selects every question; any other value is passed to the
	 * category query.
	 */
	private String mCategory;

	/**
	 * Choice id of the currently picked radio button, or -1 before the first pick; used to uncheck
	 * and un-highlight the previous row.
	 */
	private long oldId = -1;
	/**
	 * Choice ids the user has ticked on a multiple-choice question, kept without duplicates and
	 * saved across recreation.
	 */
	private ArrayList<Integer> mUserAnswers;

	/**
	 * Dialog id passed to showDialog when Next runs past the last question.
	 */
	private static final int LAST_QUESTION_NOTIFICATION = 0;
	private static final int msg_mul_choice = 112233;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();

        // Ticked answers are restored from saved state so the answer checks still see earlier
        // picks after recreation; a fresh list starts with room for 10.
        mUserAnswers = (savedInstanceState != null) ? savedInstanceState.getIntegerArrayList("USER_ANSWERS") : null;
        if (mUserAnswers == null) {
        	mUserAnswers = new ArrayList<Integer>(10);
        }

        mQuestionIndex = (savedInstanceState != null) ? savedInstanceState.getInt("QUESTION_INDEX") : null;
        if (mQuestionIndex == null) {
        	mQuestionIndex = (extras != null) ? extras.getInt("QUESTION_INDEX") : null;
        }
        
        // Saved state wins over the intent, so a recreated activity keeps the category it was
        // showing.
        mCategory = (savedInstanceState != null) ? savedInstanceState.getString("category") : null;
        if (mCategory == null) {
        	mCategory = (extras != null) ? extras.getString("category") : null;
        }
        
		TextView questionID = (TextView) findViewById(R.id.questionID);
		questionID.setText("English ABC Quiz>Study Mode>" + extras.getString("title"));
		
		// Advertisement
		initAdvertise();
		
		// Marks the shown question, by its _id, as reviewed.
		mDbHelper.markQuestionReviewed(mQuestionId, 1);
	}

	/**
	 * Adds a full-width banner ad at the bottom of main_layout and requests an ad at once; the
	 * string literal is passed through as the ad unit id.
	 */
	private void initAdvertise() {
		// Find the RelativeLayout.
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.main_layout);
		// Create the adView.
		AdView adView = new AdView(this, AdSize.BANNER, "ADMOB_PUBLISHER_ID");

		// Create layout parameters for the ad view.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);        
        params.addRule(RelativeLayout.ALIGN_BOTTOM);       
		
		// Add the adView to it.
   		layout.addView(adView, params);

        AdRequest request = new AdRequest();
        adView.loadAd(request);
	}
    
	/**
	 * Stores the three values onCreate reads back; a null value is simply not written.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        if (mUserAnswers != null) {
			outState.putIntegerArrayList("USER_ANSWERS", mUserAnswers);
        }
        if (mQuestionIndex != null) {
			outState.putInt("QUESTION_INDEX", mQuestionIndex);
        }
        if (mCategory != null) {
			outState.putString("category", mCategory);
        }
	}

	/**
	 * Must use the same mQuestionType test as createChoiceList, since one layout is filled with
	 * checkboxes and the other with radio buttons.
	 */
	protected void initContentView() {
		// Single/ Multiple choice question
		if (mQuestionType == 1) {
			setContentView(R.layout.study_question_multiple_choice);
		} else {
			setContentView(R.layout.study_question_single_choice);
		}
	}

	/**
	 * False until the user clicks a choice button or touches choice text; the multiple-choice
	 * check needs it true before it shows the explanation, so a check change made with no click or
	 * touch never reveals it.
	 */
	private boolean isOnClick;
	@Override
	protected void createChoiceList() {
		ArrayList<Choice> choiceList = mDbHelper.getChoiceList(mQuestionId);
		isOnClick = false;
		View.OnClickListener onClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				isOnClick = true;
			}
		};
		for (Choice choice : choiceList) {

			LinearLayout root = new LinearLayout(this);
			root.setOrientation(LinearLayout.HORIZONTAL);
			root.setGravity(Gravity.CENTER);
			root.setPadding(30, 0, 0, 0);
			// Row id is the choice id plus 1000 and the button id is the choice id itself, e.g.
			// choice 7 gives button 7 and row 1007; the answer checks find the row to color with
			// the same offset.
			root.setId((int)choice.getId() + 1000);

			if (mQuestionType == 1) {
				final CheckBox newCheckBox = new CheckBox(this);
				// The tag holds the choice id as a Long, which the checked-change listener casts
				// back.
				newCheckBox.setTag(choice.getId());
				newCheckBox.setId((int)choice.getId());
				
				newCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						long choiceId = (Long)buttonView.getTag();
						try {
							processMultipleAnswers(choiceId, isChecked);
						} catch (Exception ex) {
						}
					}
				});

				newCheckBox.setGravity(Gravity.CENTER);
				//set padding Checkbox
				Util.setCheckBoxPadding(newCheckBox, mScreenHeight);
				
				// The code below initializes the webview.
				WebView wView = new WebView(this);	
				wView.setBackgroundColor(Color.TRANSPARENT);

				// The choice text is rendered as HTML with no base URL, and about:blank is the
				// history URL.
				wView.loadDataWithBaseURL(null, choice.getDisplayText(), "text/html", "utf-8", "about:blank");

				wView.getSettings().setDefaultFontSize((int)getResources().getDimension(R.dimen.main_screen_text_size));
				wView.setBackgroundColor(Color.TRANSPARENT);
				
				LinearLayout.LayoutParams layoutbtnCheckbox = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				newCheckBox.setLayoutParams(layoutbtnCheckbox);
				
				LinearLayout.LayoutParams layoutwView = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				wView.setLayoutParams(layoutwView);							
				
				// creating onTouch Area for WORD.
				wView.setOnTouchListener(new WebView.OnTouchListener() {
					public boolean onTouch(View arg0, MotionEvent event) {
						int action = event.getAction();
						switch (action) {
						case MotionEvent.ACTION_DOWN:
							isOnClick = true;
							newCheckBox.toggle();

							break;
						}
						return false;
					}
				});
				
				newCheckBox.setOnClickListener(onClickListener);
				
				root.addView(newCheckBox);
				root.addView(wView);		
				mLayout.addView(root, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

				// Creates separator lines between choices.
				View view = new View(this);
				view.setBackgroundResource(R.drawable.gradient);
				view.setMinimumHeight(1);
				mLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));				
			} else {
				// Radio buttons sit inside their row layouts rather than directly in mRadioGroup,
				// so the group does not uncheck siblings; processSingleAnswer does that itself
				// through oldId.
				final RadioButton newRadioButton = new RadioButton(this);
				newRadioButton.setId((int)choice.getId());
				// Fires on both check and uncheck; an uncheck arrives for the previous pick, whose
				// id equals oldId, so processSingleAnswer returns at once for it.
				newRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						/* Check answer */
						processSingleAnswer(newRadioButton.getId());
					}
				});

				// The code below initializes the webview.
				WebView wView = new WebView(this);	
				wView.setBackgroundColor(Color.TRANSPARENT);

				wView.loadDataWithBaseURL(null, choice.getDisplayText(), "text/html", "utf-8", "about:blank");

				wView.setBackgroundColor(Color.TRANSPARENT);
				wView.getSettings().setDefaultFontSize((int)getResources().getDimension(R.dimen.main_screen_text_size));
				
				// Unlike the checkbox case the touch is consumed on ACTION_DOWN, so the WebView
				// does not also handle it.
				wView.setOnTouchListener(new WebView.OnTouchListener() {
					public boolean onTouch(View arg0, MotionEvent event) {
						boolean consumed = false;

						int action = event.getAction();
						switch (action) {
						case MotionEvent.ACTION_DOWN:
							consumed = true;
							isOnClick = true;
							newRadioButton.toggle();

							break;
						}
						return consumed;
					}
				});
				
				newRadioButton.setOnClickListener(onClickListener);
				newRadioButton.setTextAppearance(this, android.R.style.TextAppearance);
				newRadioButton.setGravity(Gravity.CENTER);
				
				//set padding radioButton
				Util.setRadioPadding(newRadioButton, mScreenHeight);
				RelativeLayout.LayoutParams layoutbtnRadio = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				newRadioButton.setLayoutParams(layoutbtnRadio);
				RelativeLayout.LayoutParams layoutwView = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				wView.setLayoutParams(layoutwView);

				// RadioGroup params are used because the row goes into mRadioGroup, not mLayout.
				LinearLayout.LayoutParams layoutParams = new RadioGroup.LayoutParams(
						RadioGroup.LayoutParams.WRAP_CONTENT,
						RadioGroup.LayoutParams.WRAP_CONTENT);

				root.addView(newRadioButton);
				root.addView(wView);
				mRadioGroup.addView(root, layoutParams);								
				View view = new View(this);
				view.setBackgroundResource(R.drawable.gradient);
				view.setMinimumHeight(1);
				LinearLayout.LayoutParams layoutBg = new RadioGroup.LayoutParams(
						RadioGroup.LayoutParams.WRAP_CONTENT,
						RadioGroup.LayoutParams.WRAP_CONTENT);								
				mRadioGroup.addView(view, layoutBg);
			}
		}

		Button btnBack = (Button) findViewById(R.id.back_button);
		Button btnNext = (Button) findViewById(R.id.next_button);

		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				try {
					startPreviousQuestionActivity();
				} catch (Exception e) {
				}
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				try {
					startNextQuestionActivity();
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Re-runs the category query on each press and opens the row after the current one; with 10
	 * questions, index 4 opens position 5, while index 9 gives 10, which is not below the count,
	 * so the last-question dialog shows instead.
	 */
	private void startNextQuestionActivity() {
		int nextQuestionIndex = mQuestionIndex + 1;

		Cursor questions;
		if (mCategory.equals("All Categories")) {
			questions = mDbHelper.fetchAllQuestions();
		} else {
			questions = mDbHelper.fetchQuestions(mCategory);
		}

		if (nextQuestionIndex < questions.getCount() && questions.moveToPosition(nextQuestionIndex)) {
			long questionId = questions.getLong(questions.getColumnIndexOrThrow("_id"));

			Bundle params = new Bundle();
			params.putLong("_id", questionId);

			params.putInt("QUESTION_INDEX", nextQuestionIndex);
			params.putString("category", mCategory);
			params.putString("title", questions.getString(questions.getColumnIndexOrThrow("title")));

			// CLEAR_TOP plus finish replaces this screen rather than stacking a new one per
			// question; the extras carry the id, position, category and title that the new
			// instance reads.
			Intent i = new Intent(this, StudyQuestionActivity.class);

			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtras(params);
			startActivity(i);
			finish();			
		} else {
			showDialog(LAST_QUESTION_NOTIFICATION);
		}
		// Runs after startActivity and finish as well, since finish does not end this method.
		questions.close();
	}

	/**
	 * Same lookup one position back; at index 0 the target is -1, moveToPosition fails and this
	 * screen just finishes.
	 */
	private void startPreviousQuestionActivity() {
		int previousQuestionIndex = mQuestionIndex - 1;

		Cursor questions;
		if (mCategory.equals("All Categories")) {
			questions = mDbHelper.fetchAllQuestions();
		} else {
			questions = mDbHelper.fetchQuestions(mCategory);
		}

		if (previousQuestionIndex < questions.getCount() && questions.moveToPosition(previousQuestionIndex)) {
			long questionId = questions.getLong(questions.getColumnIndexOrThrow("_id"));

			Bundle params = new Bundle();
			params.putLong("_id", questionId);
			params.putInt("QUESTION_INDEX", previousQuestionIndex);
			params.putString("category", mCategory);
			params.putString("title", questions.getString(questions.getColumnIndexOrThrow("title")));

			Intent i = new Intent(this, StudyQuestionActivity.class);

			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtras(params);
			startActivity(i);
			finish();
		} else {
			finish();
		}
		questions.close();
	}

	/**
	 * Only LAST_QUESTION_NOTIFICATION builds a dialog; its OK button finishes the activity, and
	 * any other id yields null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case LAST_QUESTION_NOTIFICATION:
			dialog = new AlertDialog.Builder(this)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle(getString(R.string.message_title))
				.setMessage(R.string.last_question_notification)
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				}).create();
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	
	/* Multiple choice question */
	protected void processMultipleAnswers(long choiceId, boolean isChecked) {
		if (isChecked) {
			if (!mUserAnswers.contains(Integer.valueOf((int)choiceId))) {
				mUserAnswers.add(Integer.valueOf((int)choiceId));
			}
		} else {
			if (mUserAnswers.contains(Integer.valueOf((int)choiceId))) {
				mUserAnswers.remove(Integer.valueOf((int)choiceId));
			}
		}

		int totalCorrectAnswers = 0;
		int correctAnswers = 0;
		// Unchecking clears the row highlight.
		int checkBoxColor = Color.TRANSPARENT;
		
		boolean isCorrectAnswer = false;
		boolean isContentIncorrectAns = false;
		
		Cursor choices = mDbHelper.fetchChoices(mQuestionId);
		while (choices != null && choices.moveToNext()) {
			long choice = choices.getLong(choices.getColumnIndexOrThrow("_id"));
			if (choices.getInt(choices.getColumnIndexOrThrow("answer")) == 1) {
				totalCorrectAnswers += 1;

				if (mUserAnswers.contains(Integer.valueOf((int)choice))) {
					correctAnswers += 1;
				}
				if (choice == choiceId) {
					isCorrectAnswer = true;
				}
			} else {
				if (mUserAnswers.contains(Integer.valueOf((int)choice))) {
					isContentIncorrectAns = true;
				}
			}
		}
		choices.close();

		/* Check answer */
		if (!isChecked) {
			/* Reset layout color */ 
			checkBoxColor = Color.TRANSPARENT;
		} else {
			if (isCorrectAnswer) {
				checkBoxColor = Color.parseColor("#009E00");
			} else {
				checkBoxColor = Color.parseColor("#CC0000");
			}
		}

		/* Highlight answer */
		LinearLayout checkBoxLayout = (LinearLayout)mLayout.findViewById((int)(1000 + choiceId));
		checkBoxLayout.setBackgroundColor(checkBoxColor);

		WebView txtMsg = (WebView) findViewById(R.id.info_msg);
		txtMsg.setBackgroundColor(Color.TRANSPARENT);
		txtMsg.loadDataWithBaseURL(null, "", "text/html", "utf-8", "about:blank");

		// Right only when every correct choice is ticked and nothing else is; with correct choices
		// 3 and 5, ticking 3 and 5 gives 2 of 2 with size 2, while also ticking wrong choice 4
		// makes the size 3.
		if (correctAnswers == totalCorrectAnswers && mUserAnswers.size() == totalCorrectAnswers && isOnClick) {
			/* Correct */
			try {	
				populateFields();
			} catch (Exception ex) {

			}
		} else {
			/* Incorrect */
			if (isContentIncorrectAns) {
				txtMsg.loadDataWithBaseURL(null, "<font color=\"red\"><b>Incorrect answer. Please try again.</b></font>", "text/html", "utf-8", "about:blank");
			}
		}
	}

	/* Single choice question */
	protected void processSingleAnswer(long choiceId) {
		// Reads whether the picked choice is correct before any layout changes, so the row can be
		// colored green or red below.
		Cursor choice = mDbHelper.fetchChoice(choiceId);
		int answer = choice.getInt(choice.getColumnIndexOrThrow("answer"));
		choice.close();

		LinearLayout rootLayout;
		// Picking B after A unchecks A, which calls back here with A; since oldId is still A that
		// call returns at once, then A's row is cleared and oldId becomes B.
		if (oldId != -1) {
			if (oldId == choiceId) {
				return;
			} else {
				RadioButton oldRadioButton = (RadioButton)mRadioGroup.findViewById((int)oldId);
				oldRadioButton.setChecked(false);

				rootLayout = (LinearLayout)mRadioGroup.findViewById((int)(oldId + 1000));
				rootLayout.setBackgroundColor(Color.TRANSPARENT);
			}
		} else {
			// The first pick is treated as a user action so a correct first pick can show the
			// explanation.
			isOnClick = true;
		}
		oldId = choiceId;

		rootLayout = (LinearLayout)mRadioGroup.findViewById((int)(1000 + choiceId));
		
		WebView txtMsg = (WebView) findViewById(R.id.info_msg);
		txtMsg.setBackgroundColor(Color.TRANSPARENT);

		// A correct pick clears any earlier error text before the explanation is loaded.
		if (answer == 1) {
			txtMsg.loadDataWithBaseURL(null, "", "text/html", "utf-8", "about:blank");
			rootLayout.setBackgroundColor(Color.parseColor("#009E00"));

			/* Correct */
			if(isOnClick) {
				try {
					populateFields();
				} catch (Exception ex) {

				}
			}
		} else {
			/* Incorrect */
			rootLayout.setBackgroundColor(Color.parseColor("#CC0000"));
			txtMsg.loadDataWithBaseURL(null, "<font color=\"red\"><b>Incorrect answer. Please try again.</b></font>", "text/html", "utf-8", "about:blank");
		}
	}

	/**
	 * Loads the question's title into the window title, shows its explanation in blue, then
	 * rebuilds the image gallery; it does nothing unless mQuestionId is positive.
	 */
	private void populateFields() {
        if (mQuestionId != null && mQuestionId > 0) {
			WebView txtMsg = (WebView) findViewById(R.id.info_msg);

            Cursor question = mDbHelper.fetchQuestion(mQuestionId);
            String title = question.getString(question.getColumnIndexOrThrow("title"));
            setTitle(title);

			String text = question.getString(question.getColumnIndexOrThrow("explanation"));
			txtMsg.loadDataWithBaseURL(null, "<font color=\"blue\">" + text + "</font>", "text/html", "utf-8", "about:blank");

            question.close();

	        Gallery gallery = (Gallery) findViewById(R.id.imgExplaination);

	        // Tapping a gallery image opens it in ImageViewActivity, passing the drawable resource
	        // id kept at that position.
	        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					Bundle params = new Bundle();
					params.putInt("image", mImageItems.get(position));
					
					Intent i = new Intent(StudyQuestionActivity.this, ImageViewActivity.class);
					i.putExtras(params);
					startActivity(i);
				}
	        }); 
	        
			ImageAdapter imgAdapter = new ImageAdapter(this);
			// Each correct pick rebuilds the gallery, so the shared list starts empty again.
			mImageItems.clear();
			Cursor images = mDbHelper.fetchImages(mQuestionId);
			if ((images != null) && (images.getCount() != 0)) {
				while (images.moveToNext()) {
					String source = images.getString(images.getColumnIndexOrThrow("source"));

					// Strip the file extension to get the drawable name
					int extensionPos = source.indexOf('.');
					if (extensionPos != -1) {
						source = source.substring(0, extensionPos);
					}

					int imageId = getResources().getIdentifier(source, "drawable", getPackageName());				

					imgAdapter.addItem(imageId);
				}						
				images.close();

				gallery.setAdapter(imgAdapter);
			} else {
				gallery.setAdapter(imgAdapter);
				// With no images the gallery is hidden but still takes up its space in the layout.
				gallery.setVisibility(ImageView.INVISIBLE);
				images.close();												
			}
        }
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}
	
	
	/**
	 * Drawable resource ids shown in the gallery, shared by the adapter and the click listener
	 * that opens an image.
	 */
	private List<Integer> mImageItems = new ArrayList<Integer>();

	/**
	 * Every accessor and addItem works on the activity's mImageItems list rather than a list of
	 * its own.
	 */
	private class ImageAdapter extends BaseAdapter { 

		private Context mContext;
		private int mGalleryItemBackground;

		public ImageAdapter(Context c) {
			mContext = c;

			// The first attribute of Gallery1 gives each item's background; the TypedArray is
			// recycled as soon as that id is read.
			TypedArray a = obtainStyledAttributes(R.styleable.Gallery1);
			mGalleryItemBackground = a.getResourceId(0, 0);

			a.recycle(); 
		} 

		public void addItem(Integer imageId) {
			mImageItems.add(imageId);			
		}

		public int getCount() { 
			return mImageItems.size();
		} 

		public Object getItem(int position) {
			return mImageItems.get(position);
		} 

		public long getItemId(int position) {
			return position;
		} 

		/**
		 * A new ImageView is made for each call without reusing convertView, stretched to a fixed
		 * 136 by 88 pixel cell.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {         
			ImageView imgView = new ImageView(mContext); 
			imgView.setImageResource(mImageItems.get(position));

			imgView.setScaleType(ImageView.ScaleType.FIT_XY); 
			imgView.setLayoutParams(new Gallery.LayoutParams(136, 88)); 
			// The preferred Gallery item background
			imgView.setBackgroundResource(mGalleryItemBackground); 

			return imgView; 
		} 
	} 

}
