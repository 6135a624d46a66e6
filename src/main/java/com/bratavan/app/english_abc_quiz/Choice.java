/*
 * Holds one answer choice with its id, letter, text and a 1-or-0 correctness flag, renders it as
 * bold-letter HTML for a WebView, and orders choices by letter so a list sorts to A, B, C, D
 * whatever order they were stored in.
 */
package com.bratavan.app.english_abc_quiz;

/**
 * One choice of a question. Choices sort by name, so A, B, C and D come in that order.
 */
public class Choice implements Comparable<Choice> {
	private long mId;
	private String mName;
	private String mDescription;
	private int mAnswer;
	private boolean mChecked;

	public Choice(long id, String name, String description, int answer, boolean checked) {
		mId = id;
		mName = name;
		mDescription = description;
		mAnswer = answer;
		mChecked = checked;
	}

	public long getId() {
		return mId;
	}

	/** 1 when this choice is a correct answer. */
	public int getAnswer() {
		return mAnswer;
	}

	/** The HTML shown for the choice: its letter, then its text. */
	public String getDisplayText() {
		return "<b>" + mName + ".</b> " + mDescription;
	}

	@Override
	public int compareTo(Choice other) {
		return mName.compareTo(other.mName);
	}
}
