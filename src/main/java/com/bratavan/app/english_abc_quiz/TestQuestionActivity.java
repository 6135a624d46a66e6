/*
 * Runs one question of a timed test, with each question shown by a fresh instance of this activity
 * that receives the question id and the running millisecond count in its extras. onCreate loads
 * the test session from the database, wires the previous, grade and next buttons, and starts a
 * Handler tick that runs once a second and writes the minutes left back every 60 seconds. Choices
 * are built as check boxes or radio buttons beside WebViews, and each selection is stored through
 * mDbHelper at once. Navigation goes through startQuestionActivity, which saves the new index
 * before launching. Grading, moving past the last question or the time running out shows a dialog
 * that computes the score and opens the performance screen.
 */
package com.bratavan.app.english_abc_quiz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class TestQuestionActivity extends QuestionActivity {
	/**
	 * Radio buttons of this question; each sits in its own row layout, so the RadioGroup does not
	 * make them exclusive and the click handlers uncheck the others through this list.
	 */
	protected ArrayList<RadioButton> mRadioButtons = new ArrayList<RadioButton>();

	private TextView mQuestionRemain;
	private TestSession mTestSession;
	private TextView mTimer;
	private static final int TEST_RESULT_NOTIFICATION = 0;
	/**
	 * Set in onPause so that onResume knows the timer was stopped and must be restarted.
	 */
	private boolean isPausing = false;

	private Handler mHandler = null;
	/**
	 * Milliseconds counted toward the next whole minute, from 0 up to 60000; it is passed to the
	 * next question and kept in saved state, so moving between questions does not restart the
	 * minute.
	 */
	private long mCurrentMillis = 0;
	
	/**
	 * Each tick adds 1000 ms, and at 60000 it takes one minute off the session and stores it; for
	 * example, timeLeft 5 with 59000 counted becomes 4 on this tick. "0 min. left" therefore shows
	 * for a full minute, and only at -1 does the loop stop rescheduling and show the result.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			mCurrentMillis += 1000;
			if (mCurrentMillis >= 60000) { // update timeLeft in database every minute
				int timeLeft = mTestSession.getTimeLeft() - 1;
				mTestSession.setTimeLeft(timeLeft);
				mDbHelper.updateTestTimeLeft(timeLeft);
				mCurrentMillis = 0;
			}
			
			if (mTestSession.getTimeLeft() >= 0) { // time is running
				mTimer.setTextColor(Color.BLACK);
				mTimer.setText(mTestSession.getTimeLeft() + " min. left");			
				// Reschedules this same runnable one second ahead, which keeps the loop going.
				mHandler.postAtTime(this, SystemClock.uptimeMillis() + 1000);
			} else { // time is up
				showDialog(TEST_RESULT_NOTIFICATION);
			}
		}
	};
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		
		// Saved state comes first; if it holds no count, the count handed over by the previous
		// question's extras is used.
		mCurrentMillis = (savedInstanceState != null) ? savedInstanceState.getLong("CURRENT_MILLIS") : 0;
		if (mCurrentMillis == 0) {
			mCurrentMillis = (extras != null) ? extras.getLong("CURRENT_MILLIS") : 0;
		}
		
		mTimer = (TextView) findViewById(R.id.timer);		
		
		if (mQuestionId != null) {
			mTestSession = mDbHelper.fetchTestSessionDetails();
		}
		
		mQuestionRemain = (TextView) findViewById(R.id.question_remain);
		// Constants.countQuestion is a static, 1-based question number shared across instances,
		// shown for example as "3/20".
		String questionRemain = Constants.countQuestion + "/" + mTestSession.getTotalQuestions();
		
		mQuestionRemain.setText(questionRemain);
		
		Button prevButton = (Button) findViewById(R.id.previous);
		prevButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				try {
					startPreviousQuestionActivity();
				} catch (Exception e) {
					
				}
				// This runs after startActivity returns but before the new instance's onCreate
				// reads the counter, so that instance shows the lowered number.
				Constants.countQuestion--;
			}
		});
		// On the first question, previous is disabled and the shared counter is set back to 1.
		if (mTestSession.getQuestionIndex() == 0) {
			prevButton.setEnabled(false);
			Constants.countQuestion = 1;
			prevButton.setTextColor(Color.rgb(0, 102, 0));
		}
		Button gradeButton = (Button) findViewById(R.id.grade);
		gradeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Resets the shared counter so that the next test starts at 1.
				Constants.countQuestion = 1;
				showDialog(TEST_RESULT_NOTIFICATION);
			}
		});
		Button nextButton = (Button) findViewById(R.id.next);
		if (mTestSession.getQuestionIndex() == mTestSession.getTotalQuestions() - 1) {
			nextButton.setEnabled(false);
		}
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				try{
					startNextQuestionActivity();
				} catch (Exception e) {
					
				}
				Constants.countQuestion++;
			}
		});
		// The first tick comes 100 ms from now; see startTimer.
		startTimer();
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {	      
	      // Stops the tick before the back key closes this question.
	      mHandler.removeCallbacks(mUpdateTimeTask);
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override 
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A zero count is not stored, because reading a missing key gives 0 anyway.
		if (mCurrentMillis != 0) {
			outState.putLong("CURRENT_MILLIS", mCurrentMillis);
		}
	}
	@Override
	protected void initContentView() {
		// On the first visit to a question, its test item is created and the question is marked;
		// on later visits the stored answers are kept.
		if(!mDbHelper.checkIfAnswered(mQuestionId)){
			mDbHelper.createTestItem(mQuestionId);
			mDbHelper.updateTestQuestion(mQuestionId, true);
		}
		// Type 1 uses the check-box layout; any other type uses radio buttons.
		if(mQuestionType == 1){
			setContentView(R.layout.question_multiple_choice);
		} else {
			setContentView(R.layout.question_single_choice);
		}
	}
	
	@Override
	protected void createChoiceList() {
		// For each choice, the stored user_answer (1 means selected) restores the control's state
		// before any listener is attached.
		ArrayList<Choice> choiceList=mDbHelper.getChoiceList(mQuestionId);
		if (choiceList!=null){			
			for (Choice choice : choiceList) {
				Cursor testAnswerCursor = mDbHelper.fetchTestAnswerByChoiceId(choice.getId()); 
				int userAnswer = testAnswerCursor.getInt(testAnswerCursor.getColumnIndexOrThrow("user_answer"));
				testAnswerCursor.close();
				if(mQuestionType == 1){
					LinearLayout root = new LinearLayout(this);
					root.setOrientation(LinearLayout.HORIZONTAL);
					root.setGravity(Gravity.CENTER);
					root.setPadding(30, 0, 0, 0);
					final WebView wView = new WebView(this);
					wView.loadDataWithBaseURL(null, choice.getDisplayText(), "text/html", "utf-8", "about:blank");
					wView.setBackgroundColor(Color.TRANSPARENT);				
					wView.getSettings().setDefaultFontSize((int)getResources().getDimension(R.dimen.main_screen_text_size));
					final CheckBox newCheckBox = new CheckBox(this); 
					// The choice id is kept as the tag (a Long) so the listener can store changes
					// for the right choice.
					newCheckBox.setTag(choice.getId());					
					newCheckBox.setChecked(userAnswer == 1);
					newCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							long choiceId = (Long)buttonView.getTag();
							processMultipleAnswers(choiceId, isChecked);
						}
					});
					wView.setId((int)choice.getId());
					// Touching the choice text toggles the box on ACTION_DOWN, and the toggle
					// fires onCheckedChanged, which saves the answer; returning true keeps the
					// WebView from handling the touch.
					wView.setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, final MotionEvent event)
						{
							boolean consumed = false;
							switch(event.getAction()) {
								case MotionEvent.ACTION_DOWN:
									newCheckBox.toggle();
									consumed = true;
									break;
							}
							return consumed;
						}
					 });
					RelativeLayout.LayoutParams layoutbtnCheckbox = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					newCheckBox.setLayoutParams(layoutbtnCheckbox);		
					RelativeLayout.LayoutParams layoutwView = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					wView.setLayoutParams(layoutwView);
					root.addView(newCheckBox);
					root.addView(wView);					
					newCheckBox.setChecked(userAnswer == 1);
					newCheckBox.setTextAppearance(this, android.R.style.TextAppearance);
					newCheckBox.setGravity(Gravity.CENTER);					
					Util.setCheckBoxPadding(newCheckBox, mScreenHeight);
					mLayout.addView(root,new LinearLayout.LayoutParams(
			                LinearLayout.LayoutParams.FILL_PARENT,
			                LinearLayout.LayoutParams.WRAP_CONTENT));
					View viewGap = new View(this);
					viewGap.setBackgroundResource(R.drawable.gradient);
					viewGap.setMinimumHeight(1);
					mLayout.addView(viewGap,new LinearLayout.LayoutParams(
			                LinearLayout.LayoutParams.FILL_PARENT,
			                LinearLayout.LayoutParams.WRAP_CONTENT));
				}
				else{
					LinearLayout root = new LinearLayout(this);
					root.setOrientation(LinearLayout.HORIZONTAL);
					root.setGravity(Gravity.CENTER);
					root.setPadding(30, 0, 0, 0);
					final WebView wView = new WebView(this);
					wView.loadDataWithBaseURL(null, choice.getDisplayText(), "text/html", "utf-8", "about:blank");
					wView.setBackgroundColor(Color.TRANSPARENT);				
					wView.getSettings().setDefaultFontSize((int)getResources().getDimension(R.dimen.main_screen_text_size));
					final RadioButton newRadioButton = new RadioButton(this);  
					// The choice id, cast to int, is the view id; it is used to find the button
					// and passed as the choice id when saving.
					newRadioButton.setId((int)choice.getId());     
					newRadioButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v)
						{
							// Unchecks every other radio button by hand, since each one lives in a
							// separate row.
							for (int i = 0; i < mRadioButtons.size(); i++)
							{
								if (mRadioButtons.get(i).getId() != newRadioButton.getId())
								{
									RadioButton radioButton = (RadioButton)findViewById(mRadioButtons.get(i).getId());
									radioButton.setChecked(false);
								}
							}
							processSingleAnswer(newRadioButton.getId());
						}
					});						     
					// The WebView shares the radio's id, but findViewById still returns the radio
					// button because it is added to the row before the WebView.
					wView.setId((int)choice.getId());
					// Touching the text checks the matching radio, unchecks the rest and saves the
					// choice; this runs for every touch action, and returning false lets the
					// WebView handle the touch as well.
					wView.setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, final MotionEvent event)
						{
							for (int i = 0; i < mRadioButtons.size(); i++)
							{
								RadioButton radioButton = (RadioButton)findViewById(mRadioButtons.get(i).getId());
								if (mRadioButtons.get(i).getId() != wView.getId())
								{									
									radioButton.setChecked(false);
								}
								else
								{
									radioButton.setChecked(true);
								}								
							}
							processSingleAnswer(wView.getId());
							return false;
						}
					 });
					RelativeLayout.LayoutParams layoutbtnRadio = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					newRadioButton.setLayoutParams(layoutbtnRadio);		
					RelativeLayout.LayoutParams layoutwView = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					wView.setLayoutParams(layoutwView);
					root.addView(newRadioButton);
					root.addView(wView);
					newRadioButton.setChecked(userAnswer == 1);
					newRadioButton.setTextAppearance(this, android.R.style.TextAppearance);
					newRadioButton.setGravity(Gravity.CENTER);					
					Util.setRadioPadding(newRadioButton, mScreenHeight);
					RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
							RadioGroup.LayoutParams.WRAP_CONTENT,
							RadioGroup.LayoutParams.WRAP_CONTENT);				
					// The layoutParams object is reused for the gap view added below.
					mRadioGroup.addView(root, layoutParams);
					
					View viewGap = new View(this);
					viewGap.setBackgroundResource(R.drawable.gradient);
					viewGap.setMinimumHeight(1);
					mRadioGroup.addView(viewGap,layoutParams);
					mRadioButtons.add(newRadioButton);
				}
			}
		}
	}

	/**
	 * Stores 1 or 0 for this one choice only, leaving the other choices of the question as they
	 * are.
	 */
	protected void processMultipleAnswers(long choiceId,boolean isChecked){
		if (isChecked) {
			mDbHelper.updateTestAnswer(choiceId, 1);
		} else {
			mDbHelper.updateTestAnswer(choiceId, 0);
		}	
	}

	@Override 
	protected void onResume(){
		super.onResume();
		// Restarts only after a pause, because onCreate has already started the first tick;
		// mHandler is cleared so that startTimer builds a new one.
		if (isPausing) {
			isPausing = false;
			mHandler = null;
			startTimer();
		}
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		
		isPausing = true;		
		if (mHandler != null) {
			mHandler.removeCallbacks(mUpdateTimeTask);
		}
	}
	
	@Override
	protected void processSingleAnswer(long choiceId){
		mDbHelper.clearTestAnswers(mQuestionId);
		mDbHelper.updateTestAnswer(choiceId, 1);
	}

	/**
	 * Does nothing while a handler exists. It adds the 100 ms of the first delay and takes off a
	 * second when the total passes 1000: 0 gives 100, while 30000 handed over gives 30100 and then
	 * 29100.
	 */
	private void startTimer() {
		if (mHandler == null) {
			mHandler = new Handler();
			mCurrentMillis += 100L;
			if (mCurrentMillis > 1000L) {
				mCurrentMillis -= 1000;
			}
			mHandler.removeCallbacks(mUpdateTimeTask);
			mHandler.postDelayed(mUpdateTimeTask, 100L);
		}
	}
	private void startNextQuestionActivity() {
		int newQuestionIndex = mTestSession.getQuestionIndex() + 1;
		Cursor testQuestionCursor = mDbHelper.fetchAllTestQuestions();
		// Past the last index, or if the cursor cannot move there, the result dialog is shown
		// instead.
		if(newQuestionIndex<testQuestionCursor.getCount() && testQuestionCursor.moveToPosition(newQuestionIndex)){
			long newQuestionId = testQuestionCursor.getLong(testQuestionCursor.getColumnIndexOrThrow("question_id"));
			testQuestionCursor.close();
			startQuestionActivity(newQuestionId, newQuestionIndex);
		}else{
			showDialog(TEST_RESULT_NOTIFICATION);
		}
	}
	
	/**
	 * Does nothing on the first question (index 0).
	 */
	private void startPreviousQuestionActivity() {
		int newQuestionIndex = mTestSession.getQuestionIndex() - 1;
		Cursor testQuestionCursor = mDbHelper.fetchAllTestQuestions();
		
		if(newQuestionIndex>=0){
			if (testQuestionCursor.moveToPosition(newQuestionIndex)) {
				long newQuestionId = testQuestionCursor.getLong(testQuestionCursor.getColumnIndexOrThrow("question_id"));
				
				testQuestionCursor.close();
				
				startQuestionActivity(newQuestionId, newQuestionIndex);
			}
		}
	}
	
	/**
	 * Relaunches the same index so the question is built again from scratch.
	 */
	private void startCurrentQuestionActivity() {
		int newQuestionIndex = mTestSession.getQuestionIndex();
		Cursor testQuestionCursor = mDbHelper.fetchAllTestQuestions();
		
		if(newQuestionIndex>=0){
			if (testQuestionCursor.moveToPosition(newQuestionIndex)) {
				long newQuestionId = testQuestionCursor.getLong(testQuestionCursor.getColumnIndexOrThrow("question_id"));
				
				testQuestionCursor.close();
				
				startQuestionActivity(newQuestionId, newQuestionIndex);
			}
		}
	}

	private void startQuestionActivity(long newQuestionId, int newQuestionIndex) {
		// Stores the new index first, so the new instance's fetchTestSessionDetails reads it;
		// mCurrentMillis carries the minute in progress over.
		mDbHelper.updateTestSession(newQuestionIndex);
		
		Bundle bundle = new Bundle();
		bundle.putLong("_id", newQuestionId);
		bundle.putLong("CURRENT_MILLIS", mCurrentMillis);
		Intent nextQuestionActivity = new Intent(TestQuestionActivity.this, TestQuestionActivity.class);
		nextQuestionActivity.putExtras(bundle);
		// CLEAR_TOP on this same class finishes the existing instance and starts a new one, so
		// questions do not pile up in the back stack.
		nextQuestionActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(nextQuestionActivity);
		mDbHelper.updateTestQuestion(mQuestionId);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
	       Dialog dialog;
	       switch(id) {
	       case TEST_RESULT_NOTIFICATION:
	    	   mDbHelper.updateTestQuestion(mQuestionId);
	    	   
	    	   int correctAnswers = mDbHelper.getCorrectAnswers(mTestSession.getId());
	    	   
	           // Stops the tick so it cannot show the result again or keep counting.
	           mHandler.removeCallbacks(mUpdateTimeTask);
	           
	           mDbHelper.updateGradedTest(correctAnswers);
	    	   dialog = new AlertDialog.Builder(this)
	               .setTitle(getString(R.string.message_title))
	               .setMessage(correctAnswers + " correct out of " + mTestSession.getTotalQuestions() + " total questions")
	               .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
	                                      public void onClick(DialogInterface dialog, int whichButton) {	                                         
	    	   									startActivity(new Intent(TestQuestionActivity.this, TestPerformanceActivity.class));
	    	   									finish();	                                         
	                                         }
	                                      })                           
	               .setCancelable(false)
	               .create();
	           break;
	       default:
	           dialog = null;
	       }
	       return dialog;
	    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Relaunches the current question so its layout is rebuilt for the new configuration.
		startCurrentQuestionActivity();
	}
}
