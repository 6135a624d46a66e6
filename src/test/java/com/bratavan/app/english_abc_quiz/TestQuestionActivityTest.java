/*
 * Drives TestQuestionActivity under Robolectric through a prepared test session. It checks that
 * ticks are written to the database at once and read back when a question screen is rebuilt, that
 * grading counts a question only when its ticks match exactly, and that the countdown updates the
 * screen and grades by itself when time runs out. Going by the assertions, the first argument of
 * Screens.startTest is the minutes allowed and the rest are question ids in the order shown. Every
 * navigation click yields a new activity instance, fetched from the one that started it.
 */
package com.bratavan.app.english_abc_quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TestQuestionActivityTest {

    private static String text(TestQuestionActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns 1 for a ticked choice and 0 otherwise, read from the stored answer; the cursor is
     * never moved, so this depends on fetchTestAnswerByChoiceId handing it back already on its
     * row.
     */
    private static int userAnswer(TestQuestionActivity activity, long choiceId) {
        Cursor c = new DBAdapter(activity).fetchTestAnswerByChoiceId(choiceId);
        int answer = c.getInt(c.getColumnIndexOrThrow(DBAdapter.TEST_ANSWER_USER_ANSWER));
        c.close();
        return answer;
    }

    /**
     * choiceId is the choice's row id, the same id userAnswer looks up, not its place on the
     * screen.
     */
    private static void tap(TestQuestionActivity activity, int choiceId) {
        Screens.choiceButton(activity, choiceId).performClick();
    }

    private static TestQuestionActivity next(TestQuestionActivity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        return Screens.next(activity, TestQuestionActivity.class);
    }

    @Test
    public void answersAreStoredAndRestoredWhileMovingThroughTheTest() {
        // Question 1: single choice, B (id 2) right. Question 3: multiple choice, A (9) and C (11) right.
        TestQuestionActivity first = Screens.startTest(2, 1, 3);
        // Runs main-looper work due within 100 ms so the timer text has been set before it is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("1/2", text(first, R.id.question_remain));
        assertEquals("2 min. left", text(first, R.id.timer));
        assertFalse(first.findViewById(R.id.previous).isEnabled());
        assertTrue(first.findViewById(R.id.next).isEnabled());
        tap(first, 1);
        // Single choice: ticking B after A must clear A both in the database and on screen.
        tap(first, 2);
        assertEquals(0, userAnswer(first, 1));
        assertEquals(1, userAnswer(first, 2));
        assertFalse(Screens.choiceButton(first, 1).isChecked());

        TestQuestionActivity second = next(first, R.id.next);
        assertEquals("2/2", text(second, R.id.question_remain));
        assertTrue(second.findViewById(R.id.previous).isEnabled());
        assertFalse(second.findViewById(R.id.next).isEnabled());
        tap(second, 9);
        tap(second, 11);
        // Multiple choice: a second tap on C unticks it while A stays ticked.
        tap(second, 11);
        assertEquals(1, userAnswer(second, 9));
        assertEquals(0, userAnswer(second, 11));

        // Going back builds a fresh screen, so the checks seen here can only come from the stored
        // answers.
        TestQuestionActivity back = next(second, R.id.previous);
        assertEquals("1/2", text(back, R.id.question_remain));
        assertTrue(Screens.choiceButton(back, 2).isChecked());
        assertFalse(Screens.choiceButton(back, 1).isChecked());
        TestQuestionActivity again = next(back, R.id.next);
        assertTrue(Screens.choiceButton(again, 9).isChecked());
        assertFalse(Screens.choiceButton(again, 11).isChecked());
    }

    @Test
    public void gradeButtonCountsOnlyExactlyRightQuestions() {
        // Order 1, 3, 2: question 2 is never shown, so it counts as wrong, leaving only question 1
        // right.
        TestQuestionActivity first = Screens.startTest(5, 1, 3, 2);
        tap(first, 2);
        TestQuestionActivity second = next(first, R.id.next);
        tap(second, 9);
        tap(second, 10); // a wrong extra tick makes question 3 wrong
        tap(second, 11);
        second.findViewById(R.id.grade).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("1 correct out of 3 total questions", shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        Cursor session = new DBAdapter(second).fetchTestSession();
        session.moveToFirst();
        assertEquals(1, session.getInt(session.getColumnIndexOrThrow(DBAdapter.TEST_SESSION_CORRECT_COUNT)));
        assertEquals(1, session.getInt(session.getColumnIndexOrThrow(DBAdapter.TEST_SESSION_FINISHED)));
        session.close();

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertTrue(second.isFinishing());
        assertEquals(TestPerformanceActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void timerCountsDownAndGradesWhenTimeRunsOut() {
        TestQuestionActivity activity = Screens.startTest(1, 1);
        tap(activity, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("0 min. left", text(activity, R.id.timer));
        assertEquals(0, new DBAdapter(activity).fetchTestSessionDetails().getTimeLeft());

        // No grade click here: the second minute running out must open the result dialog by
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("1 correct out of 1 total questions", shadowOf(dialog).getMessage().toString());
    }
}
