/*
 * Exercises DBAdapter under Robolectric against the question bank the app ships, which
 * openShippedBank opens before each test. The helpers read a cursor's count or one column and then
 * close it, collect the question ids of the current test, and open the copied file directly to
 * read or change its stored version. The tests cover copying and replacing the file on open, round
 * trips, refusal of empty text, random drawing, grading and session updates without a session.
 */
package com.bratavan.app.english_abc_quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {

    private Application app;
    private DBAdapter db;

    @Before
    public void openShippedBank() {
        app = RuntimeEnvironment.getApplication();
        db = new DBAdapter(app).open();
    }

    private static int count(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Reads without moving the cursor, so it is used only on single-row fetches that come back
     * already positioned on their row.
     */
    private static String string(Cursor c, String column) {
        String value = c.getString(c.getColumnIndexOrThrow(column));
        c.close();
        return value;
    }

    private List<Long> testQuestionIds() {
        List<Long> ids = new ArrayList<Long>();
        Cursor c = db.fetchAllTestQuestions();
        while (c.moveToNext()) {
            ids.add(c.getLong(c.getColumnIndexOrThrow(DBAdapter.TEST_QUESTION_QUESTION_ID)));
        }
        c.close();
        return ids;
    }

    /** The app's copy of the bank, opened directly. */
    private SQLiteDatabase openFile() {
        // Opens the same file DBAdapter copies the bank to, read-write so a test can stamp an
        // older version on it.
        return SQLiteDatabase.openDatabase(app.getDatabasePath("questions.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
    }

    private int fileVersion() {
        SQLiteDatabase file = openFile();
        int version = file.getVersion();
        file.close();
        return version;
    }

    @Test
    public void firstOpenCopiesTheBankAndALaterOpenKeepsTheFile() {
        // A fresh open holds the bank's 7 questions at version 4; the session survives a close and
        // reopen, so a second open keeps the file instead of copying the bank again.
        assertEquals(7, count(db.fetchAllQuestions()));
        assertEquals(4, fileVersion());
        long session = db.createTestSession("Grammar", 5, 2, 0);

        db.close();
        db = new DBAdapter(app).open();
        assertEquals(session, db.fetchTestSessionId());
    }

    @Test
    public void anOutdatedFileIsReplacedByTheBankAndStamped() {
        db.createTestSession("Grammar", 5, 2, 0);
        db.close();
        SQLiteDatabase file = openFile();
        // Dropping the stored version to 3 makes the next open replace the file: the session is
        // gone (id 0), the 7 questions are back and the version reads 4 again.
        file.setVersion(3);
        file.close();

        db = new DBAdapter(app).open();
        assertEquals(0, db.fetchTestSessionId());
        assertEquals(7, count(db.fetchAllQuestions()));
        assertEquals(4, fileVersion());
    }

    @Test
    public void questionsChoicesAndImagesRoundTrip() {
        Cursor categories = db.fetchAllCategories();
        assertEquals(2, categories.getCount());
        categories.moveToFirst();
        // Grammar sorts first with 4 questions in column 2; the rest of the 7 are the 3 Vocabulary
        // questions, ids 4 to 6.
        assertEquals("Grammar", categories.getString(1));
        assertEquals(4, categories.getInt(2));
        categories.close();
        assertEquals(3, count(db.fetchQuestions("Vocabulary")));
        assertEquals(List.of(4L, 5L, 6L), db.fetchQuestionIds("Vocabulary"));

        long id = db.createQuestion(0, "Question 8", "Plurals", "One child, two ___.", "Grammar", "Child becomes children.");
        assertEquals("Plurals", string(db.fetchQuestion(id), DBAdapter.QUESTION_TITLE));
        assertTrue(db.updateQuestion(id, 0, "Question 8", "Plural nouns", "One child, two ___.", "Grammar", 0, 0, "x"));
        assertEquals("Plural nouns", string(db.fetchQuestion(id), DBAdapter.QUESTION_TITLE));
        assertTrue(db.markQuestionReviewed(id, 1));
        assertTrue(db.markQuestionTested(id, 1));
        assertEquals("1", string(db.fetchQuestion(id), DBAdapter.QUESTION_TESTED));

        // B is created before A, yet getChoiceList returns A first because choices sort by name.
        long choiceB = db.createChoice(id, "B", "children", 1);
        long choiceA = db.createChoice(id, "A", "childs", 0);
        assertEquals(List.of(choiceA, choiceB), List.of(db.getChoiceList(id).get(0).getId(), db.getChoiceList(id).get(1).getId()));
        assertTrue(db.updateChoice(choiceA, id, "A", "childes", 0));
        assertEquals("childes", string(db.fetchChoice(choiceA), DBAdapter.CHOICE_DESCRIPTION));
        assertTrue(db.deleteChoice(choiceA));
        assertEquals(1, count(db.fetchChoices(id)));

        long image = db.createImage(id, "apple.png");
        assertTrue(db.updateImage(image, id, "bicycle.png"));
        assertEquals("bicycle.png", string(db.fetchImage(image), DBAdapter.IMAGE_SOURCE));
        assertEquals(1, count(db.fetchImages(id)));
        assertTrue(db.deleteImage(image));
        assertEquals(0, count(db.fetchImages(id)));

        // After the delete, fetchQuestion gives an empty cursor rather than throwing.
        assertTrue(db.deleteQuestion(id));
        assertEquals(0, count(db.fetchQuestion(id)));
    }

    @Test
    public void usersAndAppInfoRoundTrip() {
        long user = db.createUser("ann", "secret", "Ann", "Lee");
        assertEquals("Ann", string(db.fetchUser(user), DBAdapter.USER_FIRSTNAME));
        assertTrue(db.updateUser(user, "ann", "secret", "Anna", "Lee"));
        assertEquals("Anna", string(db.fetchUser(user), DBAdapter.USER_FIRSTNAME));
        // The bank ships no users, so deleting the one created leaves the table empty.
        assertTrue(db.deleteUser(user));
        assertEquals(0, count(db.fetchAllUsers()));

        assertEquals("English ABC Quiz", string(db.fetchAppInfo(), DBAdapter.APP_INFO_APP_NAME));
        long info = db.createAppInfo("Quiz");
        assertTrue(db.updateAppInfo(info, "Quiz 2"));
        // The bank ships one app-info row; getAppName counts every row, giving 2 after the insert
        // and 1 after the delete.
        assertEquals(2, count(db.getAppName()));
        assertTrue(db.deleteAppInfo(info));
        assertEquals(1, count(db.getAppName()));
    }

    @Test
    public void createCallsWithEmptyTextStoreNothing() {
        // Each create with an empty or null text argument returns 0; the counts afterwards are
        // exactly the bank's 7 questions, 28 choices, 2 images, no users and 1 app-info row.
        assertEquals(0, db.createQuestion(0, "", null, "", "Grammar", "e"));
        assertEquals(0, db.createChoice(1, null, "", 1));
        assertEquals(0, db.createImage(1, ""));
        assertEquals(0, db.createUser(null, "p", "f", "l"));
        assertEquals(0, db.createAppInfo(""));
        assertEquals(7, count(db.fetchAllQuestions()));
        assertEquals(28, count(db.fetchAllChoices()));
        assertEquals(2, count(db.fetchAllImages()));
        assertEquals(0, count(db.fetchAllUsers()));
        assertEquals(1, count(db.fetchAppInfo()));
    }

    @Test
    public void randomTestQuestionsDrawsDistinctlyFromTheGivenCategoriesOnly() {
        // Asking for 3 from Vocabulary returns 3 and stores exactly ids 4, 5 and 6, with none from
        // Grammar and none repeated.
        assertEquals(3, db.randomTestQuestions(3, new ArrayList<String>(List.of("Vocabulary"))));
        assertEquals(Set.of(4L, 5L, 6L), new HashSet<Long>(testQuestionIds()));
    }

    @Test
    public void randomTestQuestionsClampsTheCountToWhatExists() {
        // A request for 20 with a null category list is cut to the 7 that exist, all distinct.
        assertEquals(7, db.randomTestQuestions(20, null));
        List<Long> ids = testQuestionIds();
        assertEquals(7, ids.size());
        assertEquals(7, new HashSet<Long>(ids).size());
    }

    @Test
    public void gradingNeedsATickAndExactlyTheCorrectChoices() {
        db.createTestQuestion(3);
        db.createTestItem(3); // choices 9 and 11 are right, 10 and 12 wrong
        // Before any tick, the question is unanswered and not correct.
        assertFalse(db.checkIfAnswered(3));
        assertFalse(db.gradeQuestion(3).isAnswered());
        assertFalse(db.checkIfQuestionAnsweredCorrectly(3));

        db.updateTestAnswer(9, 1);
        db.updateTestAnswer(11, 1);
        assertTrue(db.checkIfAnswered(3));
        assertTrue(db.gradeQuestion(3).isAnsweredCorrectly());
        assertTrue(db.checkIfQuestionAnsweredCorrectly(3));

        // Adding wrong choice 10 to both correct ticks makes the grade wrong, since the ticks must
        // match the correct set exactly.
        db.updateTestAnswer(10, 1);
        assertFalse(db.gradeQuestion(3).isAnsweredCorrectly());
        assertFalse(db.checkIfQuestionAnsweredCorrectly(3));
        assertTrue(db.updateTestQuestion(3));
        assertEquals(0, db.getCorrectAnswers(0));

        db.clearTestAnswers(3);
        assertFalse(db.checkIfAnswered(3));
        // Clearing the answers makes question 3 unanswered again, while question 99, which has no
        // answer rows, counts as answered correctly.
        assertTrue(db.checkIfQuestionAnsweredCorrectly(99));
    }

    @Test
    public void sessionUpdatesWithoutASessionWriteNothing() {
        // With no session stored, each session update returns false, the details come back null
        // and the session cursor is empty.
        assertFalse(db.updateTestSession(2));
        assertFalse(db.updateTestTimeLeft(3));
        assertFalse(db.updateGradedTest(1));
        assertNull(db.fetchTestSessionDetails());
        assertEquals(0, count(db.fetchTestSession()));
    }
}
