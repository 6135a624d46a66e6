/*
 * Carries the two grade flags for one test question, whether any choice was ticked and whether the
 * ticks matched the correct choices exactly, which DBAdapter.gradeQuestion sets through the
 * setters.
 */
package com.bratavan.app.english_abc_quiz;

/**
 * The grade of one test question, as DBAdapter.gradeQuestion works it out.
 */
public class GradedQuestion {
	private long mQuestionId;
	private boolean mAnswered;
	private boolean mAnsweredCorrectly;

	public GradedQuestion(long questionId) {
		mQuestionId = questionId;
	}

	public boolean isAnswered() {
		return mAnswered;
	}

	public void setAnswered(boolean answered) {
		mAnswered = answered;
	}

	public boolean isAnsweredCorrectly() {
		return mAnsweredCorrectly;
	}

	public void setAnsweredCorrectly(boolean answeredCorrectly) {
		mAnsweredCorrectly = answeredCorrectly;
	}
}
