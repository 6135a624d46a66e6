/*
 * Renders a graded test question for review. QuestionActivity loads the question and layout, then
 * createChoiceList adds, for each choice, a disabled button ticked as the stored test answer says,
 * a colored row and a separator, and finally loads the question's explanation into info_msg. The
 * answer hooks are empty, so this screen writes nothing back.
 */
package com.bratavan.app.english_abc_quiz;

import android.database.Cursor;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * Shows a graded test question read-only: each choice ticked as the user left it, the correct
 * choices in green, the user's wrong picks in red, then the explanation.
 */
public class GradedQuestionActivity extends QuestionActivity {

	@Override
	protected void initContentView() {
		setContentView(R.layout.graded_question);
	}

	@Override
	protected void createChoiceList() {
		for (Choice choice : mDbHelper.getChoiceList(mQuestionId)) {
			Cursor testAnswer = mDbHelper.fetchTestAnswerByChoiceId(choice.getId());
			// A choice counts as picked only when a test-answer row exists and its user-answer
			// column is 1; with no row, the getCount check skips the read.
			boolean picked = testAnswer.getCount() > 0
					&& testAnswer.getInt(testAnswer.getColumnIndexOrThrow(DBAdapter.TEST_ANSWER_USER_ANSWER)) == 1;
			testAnswer.close();

			LinearLayout root = new LinearLayout(this);
			root.setOrientation(LinearLayout.HORIZONTAL);
			root.setGravity(Gravity.CENTER);
			root.setPadding(30, 0, 0, 0);
			// The row takes the choice id plus 1000 and the button takes the choice id itself, so
			// choice 9 gives button 9 in row 1009.
			root.setId((int)choice.getId() + 1000);
			// Correct choices are green whether picked or not; only a picked wrong choice turns
			// red, and an unpicked wrong one keeps no background.
			if (choice.getAnswer() == 1) {
				root.setBackgroundColor(Color.parseColor("#009E00"));
			} else if (picked) {
				root.setBackgroundColor(Color.parseColor("#CC0000"));
			}

			// Type 1 gets check boxes and any other type radio buttons; disabling keeps the stored
			// ticks from changing.
			CompoundButton button = (mQuestionType == 1) ? new CheckBox(this) : new RadioButton(this);
			button.setId((int)choice.getId());
			button.setChecked(picked);
			button.setEnabled(false);

			WebView wView = new WebView(this);
			wView.setBackgroundColor(Color.TRANSPARENT);
			wView.loadDataWithBaseURL(null, choice.getDisplayText(), "text/html", "utf-8", "about:blank");

			root.addView(button);
			root.addView(wView);
			mLayout.addView(root, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			View view = new View(this);
			view.setBackgroundResource(R.drawable.gradient);
			view.setMinimumHeight(1);
			mLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		Cursor question = mDbHelper.fetchQuestion(mQuestionId);
		String explanation = question.getString(question.getColumnIndexOrThrow(DBAdapter.QUESTION_EXPLANATION));
		question.close();
		WebView txtMsg = (WebView) findViewById(R.id.info_msg);
		txtMsg.setBackgroundColor(Color.TRANSPARENT);
		txtMsg.loadDataWithBaseURL(null, "<font color=\"blue\">" + explanation + "</font>", "text/html", "utf-8", "about:blank");
	}

	/** The review changes no stored answer. */
	@Override
	protected void processSingleAnswer(long choiceId) {
	}

	@Override
	protected void processMultipleAnswers(long choiceId, boolean isChecked) {
	}
}
