/*
 * Drives study mode from the launcher. study taps a category row and builds the screen it starts,
 * crumb reads the breadcrumb text, and reviewed reads a question's reviewed flag from the
 * database. The tests walk Vocabulary forward and back, check colors and the explanation after
 * wrong and right picks on single- and multiple-choice questions, and open an explanation image in
 * ImageViewActivity.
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
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StudyQuestionActivityTest {

    private static final int GREEN = Color.parseColor("#009E00");
    private static final int RED = Color.parseColor("#CC0000");
    private static final String RETRY = "Incorrect answer. Please try again.";

    /** Taps the launcher's category row and opens the study screen it starts. */
    private static StudyQuestionActivity study(int row) {
        MobileLearning launcher = Screens.launch();
        ListView list = launcher.findViewById(R.id.category_list);
        // Row 0 is the fixed all-categories entry, so 1 is Grammar and 2 is Vocabulary.
        list.performItemClick(null, row, row);
        return Screens.next(launcher, StudyQuestionActivity.class);
    }

    private static String crumb(StudyQuestionActivity activity) {
        return ((TextView) activity.findViewById(R.id.questionID)).getText().toString();
    }

    private static int reviewed(StudyQuestionActivity activity, long questionId) {
        Cursor c = new DBAdapter(activity).fetchQuestion(questionId);
        int reviewed = c.getInt(c.getColumnIndexOrThrow(DBAdapter.QUESTION_REVIEWED));
        c.close();
        return reviewed;
    }

    @Test
    public void nextAndBackWalkTheCategoryAndLastQuestionShowsTheDialog() {
        StudyQuestionActivity first = study(2); // Vocabulary: questions 4, 5 and 6
        assertEquals("English ABC Quiz>Study Mode>Opposites", crumb(first));
        assertTrue(Screens.html(first, R.id.question).contains("opposite of \"hot\""));
        // Opening question 4 marks it reviewed; question 1, not opened, stays 0.
        assertEquals(1, reviewed(first, 4));
        assertEquals(0, reviewed(first, 1));
        RelativeLayout layout = first.findViewById(R.id.main_layout);
        // The last child of the main layout is taken as the banner and must be pinned to the
        // bottom.
        View banner = layout.getChildAt(layout.getChildCount() - 1);
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) banner.getLayoutParams())
                .getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        // The bank stores this question's choices as C, A, D, B; each row is followed by its separator.
        RadioGroup choices = first.findViewById(R.id.choices);
        // Four rows plus four separators make 8 children, with row i at index 2i, and the letters
        // still read A to D because choices sort by name.
        assertEquals(8, choices.getChildCount());
        for (int i = 0; i < 4; i++) {
            LinearLayout row = (LinearLayout) choices.getChildAt(2 * i);
            String html = shadowOf((WebView) row.getChildAt(1)).getLastLoadDataWithBaseURL().data;
            assertTrue(html, html.startsWith("<b>" + "ABCD".charAt(i) + ".</b>"));
        }

        first.findViewById(R.id.next_button).performClick();
        // Next finishes the current screen and starts the next question; recreate rebuilds the
        // second screen from saved state, which must still show Fruits with its 8 children.
        assertTrue(first.isFinishing());
        Intent intent = shadowOf(first).getNextStartedActivity();
        StudyQuestionActivity second = Robolectric.buildActivity(StudyQuestionActivity.class, intent)
                .setup().recreate().get();
        assertEquals("English ABC Quiz>Study Mode>Fruits", crumb(second));
        assertEquals(8, ((ViewGroup) second.findViewById(R.id.choices)).getChildCount());

        second.findViewById(R.id.next_button).performClick();
        StudyQuestionActivity third = Screens.next(second, StudyQuestionActivity.class);
        assertEquals("English ABC Quiz>Study Mode>Vehicles", crumb(third));
        third.findViewById(R.id.next_button).performClick();
        // On the last question, Next starts nothing and shows a dialog; the screen finishes only
        // after its positive button is pressed and the looper runs.
        assertNull(shadowOf(third).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(third.getString(R.string.last_question_notification), shadowOf(dialog).getMessage().toString());
        assertFalse(third.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertTrue(third.isFinishing());

        // Back from the second question starts question 4; back from the first finishes without
        // starting anything.
        second.findViewById(R.id.back_button).performClick();
        assertEquals(4, shadowOf(second).getNextStartedActivity().getLongExtra("_id", 0));
        StudyQuestionActivity again = study(2);
        again.findViewById(R.id.back_button).performClick();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void singleChoiceMarksWrongThenShowsTheExplanation() {
        StudyQuestionActivity activity = study(1); // Grammar: question 1, choice B (id 2) is right
        // Tapping wrong choice 1 paints row 1001 red and shows the retry text.
        activity.findViewById(1).performClick();
        assertEquals(RED, Screens.color(activity, 1001));
        assertTrue(Screens.html(activity, R.id.info_msg).contains(RETRY));

        // Picking the right choice unticks the wrong one, clears its row to transparent, paints
        // its own row green, shows the explanation and the question title, and reveals a gallery
        // with one image.
        activity.findViewById(2).performClick();
        assertFalse(((RadioButton) activity.findViewById(1)).isChecked());
        assertEquals(Color.TRANSPARENT, Screens.color(activity, 1001));
        assertEquals(GREEN, Screens.color(activity, 1002));
        assertTrue(Screens.html(activity, R.id.info_msg).startsWith("<font color=\"blue\">Use \"an\""));
        assertEquals("Articles", activity.getTitle().toString());
        Gallery gallery = activity.findViewById(R.id.imgExplaination);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        assertEquals(1, gallery.getAdapter().getCount());

        // A wrong pick and then the right one again shows the explanation's image once.
        activity.findViewById(1).performClick();
        activity.findViewById(2).performClick();
        assertEquals(1, ((Gallery) activity.findViewById(R.id.imgExplaination)).getAdapter().getCount());
    }

    @Test
    public void multipleChoiceNeedsExactlyTheCorrectBoxes() {
        Screens.launch();
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .setClassName("com.bratavan.app.english_abc_quiz", StudyQuestionActivity.class.getName())
                .putExtra("_id", 3L).putExtra("QUESTION_INDEX", 2)
                .putExtra("category", "Grammar").putExtra("title", "Subject and verb");
        // Built directly with the extras the launcher would pass, after a launch so the bank file
        // is in place.
        StudyQuestionActivity activity = Robolectric.buildActivity(StudyQuestionActivity.class, intent).setup().get();
        // Question 3: A (id 9) and C (id 11) are right, B (id 10) is wrong.
        activity.findViewById(10).performClick();
        assertEquals(RED, Screens.color(activity, 1010));
        assertTrue(Screens.html(activity, R.id.info_msg).contains(RETRY));
        // Unticking a wrong box clears its color to 0; ticking one correct box turns it green but
        // leaves info_msg empty, since not every correct box is ticked yet.
        activity.findViewById(10).performClick();
        assertEquals(0, Screens.color(activity, 1010));
        activity.findViewById(9).performClick();
        assertEquals(GREEN, Screens.color(activity, 1009));
        assertEquals("", Screens.html(activity, R.id.info_msg));

        // With both correct boxes ticked the explanation appears, and the gallery stays invisible.
        activity.findViewById(11).performClick();
        assertTrue(Screens.html(activity, R.id.info_msg).startsWith("<font color=\"blue\">\"He\" takes"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imgExplaination).getVisibility());
    }

    @Test
    public void galleryTapOpensTheImage() {
        StudyQuestionActivity activity = study(1);
        activity.findViewById(2).performClick();
        Gallery gallery = activity.findViewById(R.id.imgExplaination);
        // Tapping the first gallery item starts ImageViewActivity, whose single ImageView must
        // show the apple drawable.
        gallery.performItemClick(null, 0, 0);

        ImageViewActivity image = Screens.next(activity, ImageViewActivity.class);
        ImageView view = (ImageView) ((ViewGroup) image.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(R.drawable.apple, shadowOf(view.getDrawable()).getCreatedFromResId());
    }
}
