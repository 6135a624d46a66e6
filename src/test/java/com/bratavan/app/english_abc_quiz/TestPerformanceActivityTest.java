/*
 * Checks the results screen after a scripted test. gradedTest answers question 1 correctly, ticks
 * one right and one wrong box on question 3, grades from there and opens the results. One test
 * draws the pie into a recording Canvas and reads the list rows; the other opens a row's review
 * screen and checks ticks, colors and the explanation.
 */
package com.bratavan.app.english_abc_quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TestPerformanceActivityTest {

    /**
     * Takes a test of questions 1, 3 and 2: question 1 right, question 3 with A (right) and B
     * (wrong) ticked, question 2 never opened; grades it and opens the results.
     */
    private static TestPerformanceActivity gradedTest() {
        TestQuestionActivity first = Screens.startTest(5, 1, 3, 2);
        // Choice 2 is question 1's right answer, so question 1 scores correct.
        first.findViewById(2).performClick();
        first.findViewById(R.id.next).performClick();
        TestQuestionActivity second = Screens.next(first, TestQuestionActivity.class);
        for (int choiceId : new int[] {9, 10}) {
            Screens.choiceButton(second, choiceId).performClick();
        }
        second.findViewById(R.id.grade).performClick();
        // Grading asks for confirmation; pressing the positive button and running the looper lets
        // the results screen start.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        return Screens.next(second, TestPerformanceActivity.class);
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void resultsShowTheScoreAndOneRowPerQuestion() {
        TestPerformanceActivity activity = gradedTest();

        final List<String> drawn = new ArrayList<String>();
        // The Canvas subclass records drawText calls instead of drawing, so the test can compare
        // the pie's labels in order.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        };
        ((LinearLayout) activity.findViewById(R.id.pie_layout)).getChildAt(0).draw(canvas);
        // 1 correct of 3 gives Correct 33% and Wrong 67%, which together make 100.
        assertEquals(List.of("Correct: 33%", "Wrong: 67%", "1 correct out of", "3 total questions"), drawn);

        ListView list = activity.findViewById(R.id.graded_question_list);
        assertEquals(3, list.getAdapter().getCount());
        // Rows follow the test order 1, 3, 2 and are numbered 1 to 3; only question 1 shows Yes,
        // and the unopened question 2 counts as No.
        String[][] rows = {{"1.", "Articles", "Yes"}, {"2.", "Subject and verb", "No"}, {"3.", "Present simple", "No"}};
        for (int i = 0; i < rows.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(rows[i][0], rowText(row, R.id.question_order_text));
            assertEquals(rows[i][1], rowText(row, R.id.question_title_text));
            assertEquals(rows[i][2], rowText(row, R.id.question_correct_answer_text));
        }
        ViewGroup main = activity.findViewById(R.id.main_layout);
        // The ad banner must be the main layout's last child.
        assertTrue(main.getChildAt(main.getChildCount() - 1) instanceof AdView);
    }

    @Test
    public void rowOpensItsQuestionWithTheUsersAndTheCorrectAnswers() {
        TestPerformanceActivity results = gradedTest();
        ListView list = results.findViewById(R.id.graded_question_list);
        // Tapping row 1 stores question index 1 in the session before opening the review.
        list.performItemClick(null, 1, 1);
        DBAdapter db = new DBAdapter(results);
        assertEquals(1, db.fetchTestSessionDetails().getQuestionIndex());

        GradedQuestionActivity review = Screens.next(results, GradedQuestionActivity.class);
        assertTrue(Screens.html(review, R.id.question).contains("Which sentences are correct?"));
        // Boxes 9 to 12 are question 3's choices; only 9 and 10 were ticked, and all are disabled.
        boolean[] ticked = {true, true, false, false};
        for (int i = 0; i < 4; i++) {
            CompoundButton box = review.findViewById(9 + i);
            assertEquals(ticked[i], box.isChecked());
            assertFalse(box.isEnabled());
        }
        // Choices 9 and 11 are correct, so green; 10 was a wrong pick, so red; and 12 is wrong and
        // unpicked, so it has no background.
        assertEquals(Color.parseColor("#009E00"), Screens.color(review, 1009));
        assertEquals(Color.parseColor("#CC0000"), Screens.color(review, 1010));
        assertEquals(Color.parseColor("#009E00"), Screens.color(review, 1011));
        assertNull(review.findViewById(1012).getBackground());
        assertTrue(Screens.html(review, R.id.info_msg).contains("\"He\" takes \"doesn't\""));
        // The review writes nothing, so question 3 still counts as answered and wrong.
        assertTrue(db.gradeQuestion(3).isAnswered());
        assertFalse(db.gradeQuestion(3).isAnsweredCorrectly());
    }
}
