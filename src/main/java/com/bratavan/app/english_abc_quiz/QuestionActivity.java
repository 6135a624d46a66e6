/*
 * Loads one question and runs its subclass through a fixed order in onCreate. The id comes from
 * saved state first and the launch extras second, and the question row supplies the type and HTML
 * text. Then initContentView sets the layout, the shared views are found and padded, and
 * createChoiceList fills them. onSaveInstanceState stores the id, so a recreated screen shows the
 * same question.
 */
package com.bratavan.app.english_abc_quiz;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

/**
 * Base of the screens that show one question. The layout that initContentView sets holds the
 * question view "question" and the choice container "choices", a RadioGroup for single-choice
 * questions and a plain LinearLayout otherwise.
 */
public abstract class QuestionActivity extends Activity {

	protected DBAdapter mDbHelper;
	protected Long mQuestionId;
	/** 1 for a multiple-choice question, anything else for single choice. */
	protected Integer mQuestionType;
	protected LinearLayout mLayout;
	protected RadioGroup mRadioGroup;
	protected int mScreenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDbHelper = new DBAdapter(this);

		// Saved state wins over the intent, so a recreated screen keeps its question.
		mQuestionId = (savedInstanceState != null) ? (Long) savedInstanceState.getSerializable(DBAdapter.QUESTION_ID) : null;
		if (mQuestionId == null) {
			Bundle extras = getIntent().getExtras();
			mQuestionId = (extras != null) ? extras.getLong(DBAdapter.QUESTION_ID) : null;
		}

		Cursor question = mDbHelper.fetchQuestion(mQuestionId);
		mQuestionType = question.getInt(question.getColumnIndexOrThrow(DBAdapter.QUESTION_TYPE));
		String description = question.getString(question.getColumnIndexOrThrow(DBAdapter.QUESTION_DESCRIPTION));
		question.close();
		mScreenHeight = Util.getScreenHeight(this);

		// Comes after the type lookup because the layout depends on mQuestionType, and before any
		// findViewById because the views live in that layout.
		initContentView();

		WebView questionView = (WebView) findViewById(R.id.question);
		questionView.setBackgroundColor(Color.TRANSPARENT);
		questionView.loadDataWithBaseURL(null, description, "text/html", "utf-8", "about:blank");

		mLayout = (LinearLayout) findViewById(R.id.choices);
		// mRadioGroup stays null when the container is a plain LinearLayout.
		if (mLayout instanceof RadioGroup) {
			mRadioGroup = (RadioGroup) mLayout;
		}
		Util.setLinearLayoutPadding(mLayout, mScreenHeight);

		createChoiceList();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(DBAdapter.QUESTION_ID, mQuestionId);
	}

	/** Sets the layout for mQuestionType. mDbHelper, mQuestionId and mQuestionType are set. */
	protected abstract void initContentView();

	/** Adds one row per choice to mLayout or mRadioGroup. */
	protected abstract void createChoiceList();

	protected abstract void processSingleAnswer(long choiceId);

	protected abstract void processMultipleAnswers(long choiceId, boolean isChecked);
}
