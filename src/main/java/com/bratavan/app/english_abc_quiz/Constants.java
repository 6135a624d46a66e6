/*
 * Holds a static counter shared by the test screens; Screens.startTest resets it to 1.
 */
package com.bratavan.app.english_abc_quiz;

public class Constants {
	/** The "n" of the test's "n/total" counter. */
	public static int countQuestion = 1;
}
