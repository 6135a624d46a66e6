/*
 * Drives the TestSimulator setup screen under Robolectric, reached by clicking the Test button on
 * MobileLearning. The tests check that the number fields, their seek bars and the category boxes
 * keep each other in step and within their maximums. A start with no category or a zero count must
 * only show a dialog and store nothing. A good start must store a session of distinct questions
 * from the ticked category and hand the first one to TestQuestionActivity.
 */
package com.bratavan.app.english_abc_quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TestSimulatorTest {

    private static TestSimulator open() {
        MobileLearning launcher = Screens.launch();
        launcher.findViewById(R.id.button_test).performClick();
        return Screens.next(launcher, TestSimulator.class);
    }

    /** The category box at the given place: 0 is "All Categories", 1 Grammar, 2 Vocabulary. */
    private static CheckBox box(TestSimulator activity, int index) {
        LinearLayout layout = activity.findViewById(R.id.layout);
        // Boxes sit at even child places, so each is followed by one other view in the layout.
        return (CheckBox) layout.getChildAt(2 * index);
    }

    private static String text(TestSimulator activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void fieldsBarsAndCategoryBoxesStayInStep() {
        TestSimulator activity = open();
        EditText questions = activity.findViewById(R.id.input_num_questions);
        EditText duration = activity.findViewById(R.id.input_duration);
        SeekBar questionBar = activity.findViewById(R.id.total_questions);
        SeekBar durationBar = activity.findViewById(R.id.test_duration);
        // Defaults on the database these tests run with: 3 of at most 7 questions and 7 of at most
        // 14 minutes, each bar's max equal to the shown max.
        assertEquals("3", questions.getText().toString());
        assertEquals("7", text(activity, R.id.max_questions));
        assertEquals(7, questionBar.getMax());
        assertEquals("7", duration.getText().toString());
        assertEquals("14", text(activity, R.id.max_duration));
        assertEquals(14, durationBar.getMax());

        questions.setText("5");
        assertEquals(5, questionBar.getProgress());
        // Typing above the maximum is clamped: 20 becomes 7 in both the field and the bar.
        questions.setText("20");
        assertEquals("7", questions.getText().toString());
        assertEquals(7, questionBar.getProgress());
        // An empty field sets the bar to 0.
        questions.setText("");
        assertEquals(0, questionBar.getProgress());
        duration.setText("99");
        assertEquals("14", duration.getText().toString());

        // setProgress alone does not stand for the user letting go, so the test fires
        // onStopTrackingTouch itself; the field is expected to take the bar's value from that
        // call.
        durationBar.setProgress(9);
        shadowOf(durationBar).getOnSeekBarChangeListener().onStopTrackingTouch(durationBar);
        assertEquals("9", duration.getText().toString());

        // All Categories drives the others: unticking it clears both, ticking it sets both, and
        // unticking one category also unticks All.
        box(activity, 0).performClick();
        assertFalse(box(activity, 1).isChecked() || box(activity, 2).isChecked());
        box(activity, 0).performClick();
        assertTrue(box(activity, 1).isChecked() && box(activity, 2).isChecked());
        box(activity, 1).performClick();
        assertFalse(box(activity, 0).isChecked());
        assertFalse(box(activity, 1).isChecked());
        assertTrue(box(activity, 2).isChecked());
    }

    @Test
    public void startWarnsWithoutCategoryOrWithZeroCountsAndStoresNoSession() {
        TestSimulator activity = open();
        // With All unticked no category is left, which must give the warn dialog.
        box(activity, 0).performClick();
        activity.findViewById(R.id.button_start).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.warn), shadowOf(dialog).getTitle().toString());

        box(activity, 2).performClick();
        ((EditText) activity.findViewById(R.id.input_duration)).setText("0");
        activity.findViewById(R.id.button_start).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.message_title), shadowOf(dialog).getTitle().toString());

        Screens.idle();
        // Neither dialog may start the question screen or store a session; a session id of 0 is
        // what the test takes to mean none is stored.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, new DBAdapter(activity).fetchTestSessionId());
    }

    @Test
    public void startDrawsDistinctQuestionsFromTheTickedCategory() throws Exception {
        TestSimulator activity = open();
        box(activity, 0).performClick();
        box(activity, 2).performClick(); // Vocabulary alone: questions 4, 5 and 6
        ((EditText) activity.findViewById(R.id.input_num_questions)).setText("5");
        activity.findViewById(R.id.button_start).performClick();

        Intent intent = Screens.awaitStarted(activity);
        assertEquals(TestQuestionActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        DBAdapter db = new DBAdapter(activity);
        TestSession session = db.fetchTestSessionDetails();
        assertEquals(3, session.getTotalQuestions());
        // The duration field was not touched, so the default 7 minutes is stored.
        assertEquals(7, session.getDuration());
        Set<Long> drawn = new HashSet<Long>();
        Cursor c = db.fetchAllTestQuestions();
        while (c.moveToNext()) {
            drawn.add(c.getLong(c.getColumnIndexOrThrow(DBAdapter.TEST_QUESTION_QUESTION_ID)));
        }
        c.close();
        assertEquals(Set.of(4L, 5L, 6L), drawn);
        c = db.fetchAllTestQuestions();
        c.moveToFirst();
        // The first stored test question is the one whose id goes to TestQuestionActivity as the
        // _id extra.
        assertEquals(c.getLong(c.getColumnIndexOrThrow(DBAdapter.TEST_QUESTION_QUESTION_ID)), intent.getLongExtra("_id", 0));
        c.close();
    }
}
