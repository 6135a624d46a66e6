/*
 * Moves through the app's screens under Robolectric. Each next screen is built from the intent its
 * parent recorded, so tests see the same extras the app passes. Other helpers read the HTML last
 * loaded into a WebView, a view's background color and a choice's button, and run the main looper
 * so posted work and dialog clicks finish.
 */
package com.bratavan.app.english_abc_quiz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;

import org.robolectric.Robolectric;

/** Drives the app's screens the way a user moves between them. */
final class Screens {

    static MobileLearning launch() {
        return Robolectric.buildActivity(MobileLearning.class).setup().get();
    }

    /** Builds the screen that {@code from} started last, which must be of the given type. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails on the wrong screen; getNextStartedActivity also removes the intent from its
        // queue, so each started screen is taken once.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String html(Activity activity, int webViewId) {
        WebView view = activity.findViewById(webViewId);
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    /** The radio button or check box in the row of the choice with this view id. */
    static CompoundButton choiceButton(Activity activity, int choiceId) {
        // Looks up the view carrying the choice id and takes the first child of its row, which is
        // where the choice rows place their button.
        return (CompoundButton) ((ViewGroup) activity.findViewById(choiceId).getParent()).getChildAt(0);
    }

    static int color(Activity activity, int viewId) {
        View view = activity.findViewById(viewId);
        // Works only on a ColorDrawable background; a view with no background throws.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until {@code from} starts a screen made on a background thread. */
    static Intent awaitStarted(Activity from) throws InterruptedException {
        // Polls up to 1000 times with 10 ms sleeps, about ten seconds, so background work can post
        // its start to the main looper.
        for (int i = 0; i < 1000; i++) {
            idle();
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no screen started");
    }

    /**
     * Stores a test of the given questions as TestSimulator does, then opens its first question
     * with the extras that TestSimulator passes.
     */
    static TestQuestionActivity startTest(int minutes, long... questionIds) {
        DBAdapter db = new DBAdapter(launch());
        // Clears the session, test questions and answers first, so no earlier test's data carries
        // over.
        db.deleteTestSession();
        db.deleteTestQuestions();
        db.deleteTestAnswers();
        for (long id : questionIds) {
            db.createTestQuestion(id);
        }
        db.createTestSession("", minutes, questionIds.length, 0);
        Constants.countQuestion = 1;
        Intent intent = new Intent().setClassName("com.bratavan.app.english_abc_quiz", TestQuestionActivity.class.getName())
                .putExtra("_id", questionIds[0]);
        return Robolectric.buildActivity(TestQuestionActivity.class, intent).setup().get();
    }
}
