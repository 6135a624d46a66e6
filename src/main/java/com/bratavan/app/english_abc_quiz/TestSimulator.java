/*
 * Builds the test setup screen: the user picks a question count and a duration, each through a
 * seek bar paired with an editable text field, and ticks the categories to draw questions from.
 * Both limits come from the number of questions in the database: the count goes up to that total
 * and the duration up to twice it. Start first checks that a real category is ticked and that
 * neither bar is at zero. A worker thread then clears the previous test tables, draws random
 * questions and records a session. The handler, back on the UI thread, opens the first drawn
 * question and closes this screen.
 */
package com.bratavan.app.english_abc_quiz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;

public class TestSimulator extends Activity  {

	private static final String TAG = "TestSimulator";
		
    private EditText mInputNumberQuestionsText;
    private EditText mInputDurationText;
    private SeekBar mTotalQuestions;
    private SeekBar mDuration;
    private TextView mMaxQuestionsText;
    private TextView mMaxDurationText;
    private DBAdapter mDbHelper;
    /**
     * Question total read once in onCreate; it is the count bar's maximum and, doubled, the
     * duration bar's maximum.
     */
    private int mMaxQuestions;
    /**
     * Holds one CheckBox followed by one divider View per category; the "All Categories" box is
     * always added first.
     */
    private LinearLayout mLayout;
    /**
     * Shown by startTestSession and dismissed either by mHandler or by the error path of
     * mCreateTestSession.
     */
    private ProgressDialog mProgressDialog;      
    
    // Save checkbox state indicate which category will be used in test session
    private boolean mSelectAllCategories;    
        
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.test_mode);  
        mDbHelper = new DBAdapter(this);

    	// Get max number of questions
    	Cursor c = mDbHelper.fetchAllQuestions();
        mMaxQuestions = c.getCount();
        c.close();
        
        mInputNumberQuestionsText = (EditText) findViewById(R.id.input_num_questions);
        // Starts at half the total by integer division (41 questions give 20), matching the bar's
        // initial progress set below.
        mInputNumberQuestionsText.setText("" + mMaxQuestions/2);

        mInputNumberQuestionsText.setOnClickListener(new View.OnClickListener() {
            
        	@Override
            public void onClick(View v) {
            	// Taking focus here makes the focus listener below open the keyboard.
            	mInputNumberQuestionsText.setFocusable(true);
            	mInputNumberQuestionsText.requestFocus(View.FOCUS_DOWN);
            	mInputNumberQuestionsText.requestFocusFromTouch();
            
        	}          
        }); 
        
        mInputNumberQuestionsText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        	public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                if (hasFocus) {
                    // Forces the soft keyboard open while the field has focus; losing focus hides
                    // it again.
                    if (imm != null) imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_NOT_ALWAYS);                    
                }
                else {
                    if (imm != null) imm.hideSoftInputFromWindow(mInputNumberQuestionsText.getWindowToken(), 0);                     
                }
            }    
        });
        
        // Typing into the field moves the count bar through mTextWatcher.
        mInputNumberQuestionsText.addTextChangedListener(mTextWatcher);  
        
        mMaxQuestionsText = (TextView) findViewById(R.id.max_questions);
        mMaxQuestionsText.setText("" + mMaxQuestions);
                
        mInputDurationText = (EditText) findViewById(R.id.input_duration);
        // The default duration equals the question total, which is half of the duration bar's
        // maximum.
        mInputDurationText.setText("" + mMaxQuestions);
        
        mMaxDurationText = (TextView) findViewById(R.id.max_duration);
        mMaxDurationText.setText("" + mMaxQuestions * 2);
        
        mInputDurationText.addTextChangedListener(mDurationTextWatcher);
        
        mInputDurationText.setOnClickListener(new View.OnClickListener() {
            
        	@Override
            public void onClick(View v) {
            	mInputDurationText.setFocusable(true);
            	mInputDurationText.requestFocus(View.FOCUS_DOWN);
            	mInputDurationText.requestFocusFromTouch();
        	}          
        });
        
        mInputDurationText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
            	// Enter only closes the keyboard; returning false still lets the field handle the
            	// key itself.
            	if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mInputDurationText.getApplicationWindowToken(), 0);
                }
                return false;
            }
        });
        
        mInputDurationText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        	public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                if (hasFocus) {
                    if (imm != null) imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_NOT_ALWAYS);                    
                }
                else {
                    if (imm != null) imm.hideSoftInputFromWindow(mInputDurationText.getWindowToken(), 0);                     
                }
            }    
        });
      
        mTotalQuestions = (SeekBar) findViewById(R.id.total_questions);
        // Range is 0 to the question total; a progress of 0 blocks the start in startTestSession.
        mTotalQuestions.setMax(mMaxQuestions);
        mTotalQuestions.setProgress(mMaxQuestions/2);
        mTotalQuestions.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// The field is rewritten only when the drag ends, using the last value saved
					// when the touch began or in onProgressChanged. Rewriting it on every step
					// would re-enter mTextWatcher while the bar is still moving.
					mInputNumberQuestionsText.setText(mPendingQuestionsText);
				}
			
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					// Seeds the pending text so that a touch that never moves the bar still writes
					// the current value back.
					mPendingQuestionsText = String.valueOf(seekBar.getProgress());
				}
			
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					mPendingQuestionsText = String.valueOf(progress);
					if(progress > mMaxQuestions){
						mPendingQuestionsText = String.valueOf(mMaxQuestions);
					}
				}
			});
           
        mDuration = (SeekBar) findViewById(R.id.test_duration);
        // Range is 0 to twice the question total, e.g. 41 questions give 82.
        mDuration.setMax(mMaxQuestions * 2);
        mDuration.setProgress(mMaxQuestions);        
        mDuration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {			
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// As with the count bar, the field is written once per drag. This runs
					// mDurationTextWatcher, which sets the bar to the value it already has.
					mInputDurationText.setText(mPendingDurationText);
				}
			
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					mPendingDurationText = String.valueOf(seekBar.getProgress());
				}
			
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					mPendingDurationText = String.valueOf(progress);
					if(progress > mMaxQuestions*2){
						mPendingDurationText = String.valueOf(mMaxQuestions*2);
					}
				}
			});
        
        mLayout = (LinearLayout) findViewById(R.id.layout);
        
        // First category is mandatory (All Categories option)
        addCategory("All Categories");
        // Adds one box per row of the "category" column, after the "All Categories" box.
        c = mDbHelper.fetchAllCategories();
        while(c.moveToNext()){
        	String categoryName = c.getString(c.getColumnIndexOrThrow("category"));
        	addCategory(categoryName);
        }        
        c.close();
        
        // Click start button to create testing session
        Button btnStart = (Button) findViewById(R.id.button_start);
        btnStart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            	if(checkSelectedCategories()){
            		// Resets the shared Constants.countQuestion to 1 before each new session.
            		Constants.countQuestion = 1;
            		startTestSession();
            	}
            	else
            		showWarning();
            }
        });
        
        initAdvertise();
    }
    
    private void initAdvertise() {
        // Create the adView
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.main_layout);    	
        // The banner is built in code and pinned to the bottom of main_layout.
        AdView adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_BOTTOM);
        layout.addView(adView, params);
        
        AdRequest request = new AdRequest();
        adView.loadAd(request);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
 
    /**
     * Appends a ticked box tagged with the category name, then a divider. Every call sets
     * mSelectAllCategories to true because every box starts ticked. The listener links the "All
     * Categories" box to the others. Ticking it ticks all the others. Unticking it while the flag
     * is set unticks everything. Unticking any other box while it is ticked unticks it. Ticking a
     * single category changes nothing else.
     */
    protected void addCategory(String name) {
    	
    	CheckBox newCheckBox = new CheckBox(this);
    	newCheckBox.setTag(name);
    	newCheckBox.setText("  " + name);
    	newCheckBox.setChecked(true);
        mSelectAllCategories = true;
    	newCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				String category = (String) buttonView.getTag();
				if(isChecked) {
					if(category.equals("All Categories"))	{						
							mSelectAllCategories = true;
							// setChecked(true) on an unticked box calls back with a non-"All"
							// category and isChecked true, which does nothing, so this loop does
							// not recurse.
							for(int i = 0; i < mLayout.getChildCount(); ++i) {
								if(mLayout.getChildAt(i) instanceof CheckBox){									
									if(!"All Categories".equals(((CheckBox)mLayout.getChildAt(i)).getTag())){
										((CheckBox)mLayout.getChildAt(i)).setChecked(true);
									}
					
								}
							}
							return;
					}
				}
				else{
					if(mSelectAllCategories){
						if(category.equals("All Categories")){
							// The flag stays true during this loop. Each other box's callback
							// therefore finds "All Categories" already unticked and returns
							// without acting.
							for(int i = 0; i < mLayout.getChildCount(); ++i) {
								if(mLayout.getChildAt(i) instanceof CheckBox)
									((CheckBox)mLayout.getChildAt(i)).setChecked(false);
							}
							mSelectAllCategories = false;
							return;
						}
					}
					
					for(int i = 0; i < mLayout.getChildCount(); ++i) {
						if(mLayout.getChildAt(i) instanceof CheckBox){
							CheckBox chk = (CheckBox)mLayout.getChildAt(i);
							if("All Categories".equals(chk.getTag()) && chk.isChecked()){
								// The flag is cleared before the nested callback for the "All
								// Categories" box runs. That callback then skips the clear-all
								// branch, so the other boxes keep their ticks.
								mSelectAllCategories = false;
								chk.setChecked(false);
								return;
							}
						}
					}					
				}				
			}    		
    	});
    	int textSize = getResources().getDimensionPixelSize(R.dimen.test_view_text_size);    	
    	newCheckBox.setTextSize(textSize);
        
    	mLayout.addView(newCheckBox, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    	
    	View view = new View(this);
    	view.setBackgroundResource(R.drawable.white_black_gradient);
    	view.setMinimumHeight(1);    	
    	mLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
	
	/**
	 * True when at least one box other than "All Categories" is ticked; that box alone, or an
	 * empty layout, gives false.
	 */
	private boolean checkSelectedCategories(){

		for(int i = 0; i < mLayout.getChildCount(); ++i) {
			if(mLayout.getChildAt(i) instanceof CheckBox
					&& !"All Categories".equals(((CheckBox)mLayout.getChildAt(i)).getTag())
					&& ((CheckBox)mLayout.getChildAt(i)).isChecked()){
				return true;
			}
		}		
		return false;
	}
    private void showWarning(){
    	TextView message = new TextView(this); 
    	message.setText(getResources().getString(R.string.must_choose_category));	
        message.setTextSize(getResources().getDimension(R.dimen.dialog_text_size));
        message.setTextColor(Color.WHITE);
        
    	AlertDialog alertDialog = new AlertDialog.Builder(this).create();
    	alertDialog.setTitle(getResources().getString(R.string.warn));
    	// The text view is inset 10 pixels on the left and 5 on the right.
    	alertDialog.setView(message, 10, 0 , 5 , 0);
    	alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	
            }
    	});
    	alertDialog.show(); 
    }
    
    // Start a thread to create a test session
    private void startTestSession(){
    	// The progress dialog is indeterminate and can't be cancelled; only the worker's outcome
    	// dismisses it.
    	if(mTotalQuestions.getProgress() != 0 && mDuration.getProgress() != 0)
	       {
	        	mProgressDialog = ProgressDialog.show(TestSimulator.this,  
	        			getString(R.string.load_question), getString(R.string.please_wait), true, false);  
	        	// The database work runs off the UI thread, and the result comes back through
	        	// mHandler or runOnUiThread.
	        	Thread thread = new Thread(mCreateTestSession);
	        	thread.start();
    		}
    		else
    		{
    			TextView message = new TextView(this); 
    	    	message.setText(getResources().getString(R.string.check_zero_question_and_duration));	
    	        message.setTextSize(getResources().getDimension(R.dimen.dialog_text_size));
    	        message.setTextColor(Color.WHITE);
    	        
    	    	AlertDialog alertDialog = new AlertDialog.Builder(this).create();
    	    	alertDialog.setTitle(getResources().getString(R.string.message_title));
    	    	alertDialog.setView(message, 10, 0 , 5 , 0);
    	    	alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
    	            public void onClick(DialogInterface dialog, int which) {            	
    	            }
    	    	});
    	    	alertDialog.show(); 
    		}
    }
    
    /**
     * Last value reported by the count bar, written into the field when a drag ends;
     * mPendingDurationText does the same for duration.
     */
    private String  mPendingQuestionsText = "";
    private String  mPendingDurationText = "";    
    /**
     * Parses the whole field on every change and moves the bar to it. Empty or non-numeric text
     * throws, is caught, and sets the bar to 0. If the value is above the total, the field is
     * rewritten to the total, which runs this watcher again. For example, with 41 questions,
     * typing 50 leaves the field at 41.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        	try{
        		mTotalQuestions.setProgress(Integer.parseInt(s.toString()));
        		if(Integer.parseInt(s.toString()) > mMaxQuestions){
        			mInputNumberQuestionsText.setText(String.valueOf(mMaxQuestions));        			
        		}
        	}
        	catch(Exception ex)
        	{
        		mTotalQuestions.setProgress(0);
        	}
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {}

    };
    
    /**
     * Same rules as mTextWatcher, with twice the question total as the cap; e.g. 41 questions cap
     * the field at 82.
     */
    private TextWatcher mDurationTextWatcher = new TextWatcher() {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        	try{
        		mDuration.setProgress(Integer.parseInt(s.toString()));
        		if(Integer.parseInt(s.toString()) > mMaxQuestions*2){
        			mInputDurationText.setText(String.valueOf(mMaxQuestions*2));                    
        		}
        	}
        	catch(Exception ex)
        	{
        		mDuration.setProgress(0);
        	}

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {}

    };
       
 
    // Thread create test session
    private Runnable mCreateTestSession = new Runnable()
    {   	
    	// Clears the previous session, questions and answers before drawing new ones, so each run
    	// starts from empty test tables.
    	@Override
    	public void run() 
    	{
    		//Delete any test session that stand on before
    		mDbHelper.deleteTestSession();
    		//Delete any test question that stand on before
    		mDbHelper.deleteTestQuestions();
    		mDbHelper.deleteTestAnswers();
    		    		
    		// Both values are read from the bars, so text typed into the fields only counts once a
    		// watcher has applied it.
    		int totalQuestions = mTotalQuestions.getProgress();
    		int duration = mDuration.getProgress();
    		  		
    		try
    		{    			    			
        		String separatedCategories = "";
    			ArrayList<String> selectedCategories = null;
    			// When the flag is cleared, the names of the ticked boxes are collected into a
    			// list and a comma-joined string; "Animals" and "Colors" give "Animals,Colors".
    			// Otherwise the list stays null and the string stays empty.
    			if(!mSelectAllCategories)
        		{
        			selectedCategories = new ArrayList<String>(); 
        			for(int i = 0; i < mLayout.getChildCount(); ++i) {
        				if(mLayout.getChildAt(i) instanceof CheckBox
        					&& !"All Categories".equals(((CheckBox)mLayout.getChildAt(i)).getTag())
        					&& ((CheckBox)mLayout.getChildAt(i)).isChecked()){
        					String category = (String) (((CheckBox)mLayout.getChildAt(i)).getTag());
        					selectedCategories.add(category);
        					separatedCategories = separatedCategories + (separatedCategories.length()==0 ? "" : ",") + category; 
        				}
        			}
        		}
    			// randomTestQuestions returns how many questions it drew. If 30 are asked for and
    			// 12 are drawn, the session records 12. Both branches create the session; only
    			// totalQuestions differs.
    			int numberQuestions = mDbHelper.randomTestQuestions(totalQuestions, selectedCategories);
    			if(numberQuestions < totalQuestions){    				
    				totalQuestions = numberQuestions;
    				mDbHelper.createTestSession(separatedCategories, duration, totalQuestions, 0);
    			}
    			else
    			{
    				mDbHelper.createTestSession(separatedCategories, duration, totalQuestions, 0);

    			}
    		}
    		catch(final IllegalArgumentException iae)
    		{
    			// This runs on the worker thread; the dialog and the toast belong to the UI thread.
    			runOnUiThread(new Runnable() {
    				public void run() {
    					mProgressDialog.dismiss();
    					Toast.makeText(TestSimulator.this, iae.getMessage(), Toast.LENGTH_LONG).show();
    				}
    			});
    			// Returning here skips mHandler, so this screen stays open after the toast.
    			return;
    		}
    		// The Handler was created with the activity on the UI thread, so handleMessage runs
    		// there.
    		mHandler.sendEmptyMessage(0);
    	}
    };
    
    private Handler mHandler = new Handler()
    {  
         // Dismisses the dialog and reads question_id from the first test question. It then
         // finishes this screen and opens TestQuestionActivity with that id under "_id". With no
         // test questions, the cursor is closed and this screen stays.
         public void handleMessage(Message msg)
         {  
        	 //Remove progress bar when done
        	 mProgressDialog.dismiss();
     		 
        	 //Create intent to start activity TestQuestionActivity
        	 Cursor cursor = mDbHelper.fetchAllTestQuestions();    	
    		 if(cursor.moveToFirst()){
    			long questionID = cursor.getLong(cursor.getColumnIndexOrThrow("question_id"));
    			cursor.close();
    			finish();
    			Bundle bundle = new Bundle();
    			bundle.putLong("_id", questionID);  		
	    		Intent i = new Intent(TestSimulator.this, TestQuestionActivity.class);
	    		i.putExtras(bundle);
	    		startActivity(i);
    		}
    		else
    			cursor.close();
         }
    };
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);   
    }
}
