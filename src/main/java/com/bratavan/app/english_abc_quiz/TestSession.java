/*
 * Plain holder for one test session, as returned by fetchTestSessionDetails: id, category,
 * duration, question count, current index, minutes left and a finished flag.
 */
package com.bratavan.app.english_abc_quiz;

public class TestSession {
	private long mId;
	private String mCategory;
	private int mDuration;
	private int mTotalQuestions;
	/**
	 * Zero-based index of the current question; 0 disables previous, and total minus one disables
	 * next.
	 */
	private int mQuestionIndex;
	/**
	 * Minutes left; the timer takes one off each minute, and a value below zero ends the test.
	 */
	private int mTimeLeft;
	private int mFinished; 
	
	public long getId() {
		return mId;
	}
	public void setId(long id) {
		mId = id;
	}
	public String getCategory() {
		return mCategory;
	}
	public void setCategory(String category) {
		mCategory = category;
	}
	public int getDuration() {
		return mDuration;
	}
	public void setDuration(int duration) {
		mDuration = duration;
	}
	public int getTotalQuestions() {
		return mTotalQuestions;
	}
	public void setTotalQuestions(int totalQuestions) {
		mTotalQuestions = totalQuestions;
	}
	public int getQuestionIndex() {
		return mQuestionIndex;
	}
	public void setQuestionIndex(int questionIndex) {
		mQuestionIndex = questionIndex;
	}
	public int getTimeLeft() {
		return mTimeLeft;
	}
	public void setTimeLeft(int timeLeft) {
		mTimeLeft = timeLeft;
	}
	public int getFinished() {
		return mFinished;
	}
	public void setFinished(int finished) {
		mFinished = finished;
	}
}
