/*
 * Shows the result of a test: a pie chart of correct versus wrong answers read from the test
 * session row, and a list of the test's questions marked Yes or No. onCreate builds the views,
 * then fillPie and fillData read through one DBAdapter and hand their data to the Pie view and the
 * list adapter. Both run inside one try block, so an exception in fillPie also skips fillData.
 * Tapping a row stores its position through updateTestSession and opens GradedQuestionActivity
 * with that question's _id. A banner ad view is added to the main layout last.
 */
package com.bratavan.app.english_abc_quiz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class TestPerformanceActivity extends Activity 
{
	private Pie mPie;
	private LinearLayout mLayout;
	private DBAdapter mDbHelper;
	private ListView mGradedQuestionList;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.performance);
        
        // One DBAdapter serves fillPie, fillData and the row click handler.
        mDbHelper = new DBAdapter(this); 
        
        mLayout = (LinearLayout) findViewById(R.id.pie_layout);
        mLayout.setBackgroundColor(Color.TRANSPARENT);
		// Pie is added at index 0 so it sits before any children the layout already holds.
		mPie = new Pie(this);
		mLayout.addView(mPie, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
																LinearLayout.LayoutParams.FILL_PARENT));
        
        mGradedQuestionList = (ListView) findViewById(R.id.graded_question_list);
        // The position received here indexes the adapter's mItems directly, and getItemId returns
        // the same value.
        mGradedQuestionList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
			{
				try
				{
					startQuestionActivity(position);
				}
				catch(Exception ex)
				{
					
				}
			}
			
		});  
        // With child focus off, each row is clicked as a whole instead of its TextViews taking
        // focus.
        mGradedQuestionList.setItemsCanFocus(false);
         
        try
        {
        	fillPie();
        	fillData(); 
        }
        catch(Exception ex)
        {
        	
        }         
       
        initAdvertise(); 
    }
 
	private void initAdvertise()
	{
      	RelativeLayout layout = (RelativeLayout) findViewById(R.id.main_layout);
		
		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		// No RelativeLayout rules are set, so the banner is placed at the layout's top-left, full
		// width and as tall as its content.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		adView.setLayoutParams(params);
		layout.addView(adView);
		AdRequest request = new AdRequest();
		adView.loadAd(request);
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
	}
	
	private void fillPie()
	{
		int totalQuestions = 0;
		int numberOfCorrectAnswers = 0;
		// Only the first session row is read, and its counts are used only when finished equals 1;
		// otherwise both stay 0 and the pie gets {0, 0}.
		Cursor c = mDbHelper.fetchTestSession();
		if(c.moveToFirst())
		{
			if(c.getInt(c.getColumnIndexOrThrow("finished")) == 1)
			{
				numberOfCorrectAnswers = c.getInt(c.getColumnIndexOrThrow("correct_count"));
				totalQuestions = c.getInt(c.getColumnIndexOrThrow("total_questions"));
			}
		}
		c.close();
		
		// For 7 correct out of 10 this gives {7, 3}; summing the array gives back the total of 10.
		int[] data = { numberOfCorrectAnswers, totalQuestions - numberOfCorrectAnswers};
		String[] labels = { "Correct", "Wrong"};
		mPie.setData(data, labels);
	}
	
	private void fillData() 
	{
		Cursor questionsCursor = mDbHelper.fetchAllQuestionsForTest();		
		
		GradedTestListAdapter adapter = new GradedTestListAdapter(this);
		// Display numbers start at 1, in cursor order.
		int i = 1;
		while ( questionsCursor != null && questionsCursor.moveToNext())
		{
			long id = questionsCursor.getLong(questionsCursor.getColumnIndexOrThrow("_id"));
			String title = questionsCursor.getString(questionsCursor.getColumnIndexOrThrow("title"));
			int userAnswer = questionsCursor.getInt(questionsCursor.getColumnIndexOrThrow("answered_correctly"));
			// An answered_correctly value of 1 shows "Yes"; any other value shows " No".
			Question q = new Question(id, i++, title, (userAnswer == 1) ? "Yes" : " No");
			adapter.addItem(q);				
		}
		questionsCursor.close();
		
		mGradedQuestionList.setAdapter(adapter);		
	}
	
	/**
	 * Returns the question at the given position.
	 */
	private Question getModel(int position) 
	{
		
		return (Question) mGradedQuestionList.getAdapter().getItem(position);
	}
	
	private void startQuestionActivity(int position)
	{ 
		// store the position
		mDbHelper.updateTestSession(position);
			    
        long id = getModel(position).getId();
               				 
        Bundle bundle = new Bundle();
        // "_id" is the key under which GradedQuestionActivity receives the question id.
        bundle.putLong("_id", id);
        
        Intent i = new Intent(this, GradedQuestionActivity.class);
        i.putExtras(bundle);
         
        startActivity(i);
	}
	
	private static class Pie extends View 
	{
        private Paint[] mPaints;
        private Paint[] mTextPaints;
        private int[] mValues;
        private String[] mLabels;
        /**
         * The pie is drawn in a square from (6, 6) to a third of the screen width. For a width of
         * 480, x_max and y_max are 160.
         */
        private int x_max = MobileLearning.SCREEN_WIDTH / 3;
        private int x_min = 6;
        private int y_max = x_max;
        private int y_min = 6;
        /**
         * These constants are computed once, when the Pie class is first initialised, from the
         * width value at that moment. For a width of 480, ITEM_WIDTH is 32 and TEXT_SIZE is 20.
         */
        private static final int ITEM_WIDTH = MobileLearning.SCREEN_WIDTH / 15;
        private static final int ITEM_HEIGHT = Pie.ITEM_WIDTH;
        private static final int TEXT_SIZE = MobileLearning.SCREEN_WIDTH / 23;

        public Pie(Context context) 
        {
                super(context);
                initView();
        }

        public Pie(Context context, AttributeSet attrs) 
        {
                super(context, attrs);
                initView();
        }
        
        public void setData(int[] values, String[] labels)
        {
        	mValues = values;
        	mLabels = labels;
        	
        	// requestLayout makes the view measure again and invalidate redraws it with the new
        	// values.
        	requestLayout();
        	invalidate();
        }
        
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
        {
        	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        	
        	int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        	int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        	
        	int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        	int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        	
        	int width;
        	int height;
        	
        	// Unless the parent fixes the height, the view asks for the pie's height plus its top
        	// margin, y_max + y_min.
        	if(heightSpecMode == MeasureSpec.EXACTLY)
        		height = heightSpecSize;
        	else
        		height = y_max + y_min;//AT_MOST OR UNSPECIFIED
        	
        	if(widthSpecMode == MeasureSpec.EXACTLY)
        		width = widthSpecSize;
        	else
            	width = 318;//AT_MOST OR UNSPECIFIED
        	
        	setMeasuredDimension(width, height);
        }

        @Override
        protected void onDraw(Canvas canvas) 
        {
                super.onDraw(canvas);

                canvas.drawColor(Color.WHITE);

                float start = 0;
                float sweep;

                int percent = 0;
                int i;
                
                for(i=0; i<mValues.length; ++i)
                {
                        // The sweep is a fraction of the total, and a zero total gives a zero
                        // sweep instead of a division by zero.
                        int total = sum(mValues);
                        sweep = total == 0 ? 0 : (float) mValues[i] / total;
                        // an empty result has no percentages to divide out
                        percent = total == 0 ? 0 : (i==0)?(mValues[i]*100/total):(100 - percent);
                        sweep *= 360;
                        RectF oval = new RectF(x_min, y_min, x_max, y_max);
                        // Colours are picked by i modulo the paint count, so a third value would
                        // reuse the first colour.
                        canvas.drawArc(oval, start, sweep, true, mPaints[i % mPaints.length]);

                        //draw the legend
                        oval.set(x_max+ITEM_WIDTH, y_min + i * (ITEM_HEIGHT + 2), x_max + ITEM_WIDTH * 2, y_min+ITEM_HEIGHT + i * ITEM_HEIGHT);
                        canvas.drawRect(oval, mPaints[i % mPaints.length]);
                        canvas.drawText(mLabels[i]+": " + percent + "%", x_max + ITEM_WIDTH * 3, y_min + ITEM_HEIGHT - 6 + i * (ITEM_HEIGHT + 2), mPaints[i % mPaints.length]);
                        
                        // With two values the first arc starts at 0, so the second arc begins
                        // where the first ended. For {7, 3} the first arc spans 252 degrees and
                        // the second starts at 252.
                        start = sweep;
                }
                
                // After the loop, i equals mValues.length, so the two summary lines go on the rows
                // below the legend, and each i++ moves down one row. The second line's sum equals
                // total_questions because the second value is the total minus the correct count.
                canvas.drawText(mValues[0] + " correct out of", x_max + ITEM_WIDTH, y_min + ITEM_HEIGHT - 4 + i++ * (ITEM_HEIGHT + 2), mTextPaints[2]);
                canvas.drawText(sum(mValues) + " total questions", x_max + ITEM_WIDTH, y_min + ITEM_HEIGHT - 4 + i++ * (ITEM_HEIGHT + 2), mTextPaints[2]);
        }

        private final void initView() 
        {
                mPaints = new Paint[2];
                mTextPaints = new Paint[3];
                
                mPaints[0] = new Paint();
                mPaints[0].setAntiAlias(true);
                mPaints[0].setStyle(Paint.Style.FILL);
                mPaints[0].setColor(Color.parseColor("#32FF32"));
                mPaints[0].setTextSize(TEXT_SIZE);
                mPaints[0].setTypeface(Typeface.SERIF);

                // The Paint copy constructor takes over every setting, so mPaints[1] differs from
                // mPaints[0] only in colour. mPaints[0] colours the correct slice and mPaints[1]
                // the wrong slice.
                mPaints[1] = new Paint(mPaints[0]);
                mPaints[1].setColor(Color.parseColor("#d71821"));
                
                mTextPaints[0] = new Paint();
                mTextPaints[0].setAntiAlias(true);
                mTextPaints[0].setColor(Color.BLACK);
                mTextPaints[0].setTextSize(TEXT_SIZE);
                mTextPaints[0].setTypeface(Typeface.SERIF);  
                
                mTextPaints[1] = new Paint(mPaints[0]);
                mTextPaints[1].setColor(Color.BLACK);
                
                // mTextPaints[2] is the paint used for the two summary lines in onDraw, drawn
                // black and slightly larger.
                mTextPaints[2] = new Paint(mPaints[1]);
                mTextPaints[2].setColor(Color.BLACK);
                mTextPaints[2].setTextSize(TEXT_SIZE + 2);
        }

        private static int sum(int[] array) 
        {
                int result = 0;

                for(int i=0; i< array.length; ++i)
                        result += array[i];

                return result;
        }

	} 
	
	/**
	 * Caches a row's three TextViews in the row's tag, so recycled rows skip findViewById.
	 */
	private class ViewHolder
	{
		TextView orderText;
		TextView titleText;
		TextView answerText;
	}

	private class GradedTestListAdapter extends BaseAdapter
	{
		private List<Question> mItems = new ArrayList<Question>();
		private LayoutInflater mInflater;
			
		public GradedTestListAdapter(Context context) 
		{
			mInflater = LayoutInflater.from(context);
		}
		
		public void addItem(Question item)
	 	{
	 		mItems.add(item);
	 	}

		@Override
		public int getCount() 
		{				
			return mItems.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mItems.get(position);
		}
		
		public void setChecked(boolean value, int position)
		{
			mItems.get(position).setReviewed(value);
		}

		@Override
		public long getItemId(int position) 
		{										
			// The position doubles as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder; //cache view 		
			
			// A row layout is inflated only when the list has no recycled view to reuse; a reused
			// row's holder comes from its tag.
			if(convertView == null)
			{
				convertView = mInflater.inflate(R.layout.graded_question_item, null);
				
				holder = new ViewHolder();
				holder.orderText = (TextView) convertView.findViewById(R.id.question_order_text);
				holder.titleText = (TextView) convertView.findViewById(R.id.question_title_text);
				holder.answerText = (TextView) convertView.findViewById(R.id.question_correct_answer_text);
				
				convertView.setTag(holder);
			}
			else
				holder = (ViewHolder) convertView.getTag();
			
			//store the position in the tag of each view
			holder.orderText.setText(mItems.get(position).getNumber() + ".");
			// Each TextView's tag is set again on every bind, because a recycled row may have held
			// another position before.
			holder.orderText.setTag(position);
			
			holder.titleText.setText(mItems.get(position).getTitle());
			holder.titleText.setTag(position);
			
			holder.answerText.setTag(position);
			holder.answerText.setText(mItems.get(position).getUserAnswer());
			return convertView;
		}
		
	}
}
