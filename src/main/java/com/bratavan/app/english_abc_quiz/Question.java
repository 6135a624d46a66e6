/*
 * Is filled once through the constructor. The number is the 1-based position shown in the results
 * list, so the first question of the test is 1 whatever its id.
 */
package com.bratavan.app.english_abc_quiz;

/**
 * One row of the graded question list: its number in the test, its title and whether it was
 * answered correctly ("Yes" or "No").
 */
public class Question {
	private long mId;
	private int mNumber;
	private String mTitle;
	private String mUserAnswer;
	private boolean mReviewed;

	public Question(long id, int number, String title, String userAnswer) {
		mId = id;
		mNumber = number;
		mTitle = title;
		mUserAnswer = userAnswer;
	}

	public long getId() {
		return mId;
	}

	public int getNumber() {
		return mNumber;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getUserAnswer() {
		return mUserAnswer;
	}

	public void setReviewed(boolean reviewed) {
		mReviewed = reviewed;
	}
}
