/*
 * Wraps an SQLite quiz database that ships as an app asset. open() builds a helper that copies the
 * asset into the app's database folder when the file is missing or its stored version is below
 * DATABASE_VERSION, then opens that file read-write into a static handle. Every query and update
 * method works through that one static handle, so open must run before any of them and close
 * releases it. Question, image, choice, user and app-info rows get plain create, fetch, update and
 * delete calls. A test run sits on top: randomTestQuestions samples question ids into
 * test_question, createTestItem copies a question's choices into test_answer with the pick
 * cleared, update methods record picks and progress in test_answer and test_session, and
 * gradeQuestion, updateTestQuestion and updateGradedTest turn those picks into stored results.
 */
package com.bratavan.app.english_abc_quiz;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * Methods return raw Cursors that the caller must close, except the list, id, count and boolean
 * helpers, which close their own cursors before returning.
 */
public class DBAdapter {

    /**
     * Column names of the question table; the other groups below name the columns of the image,
     * choice, user, app_info, test_question, test_answer and test_session tables. Several groups
     * reuse "_id" and "question_id", so the prefix, not the string, tells which table a constant
     * belongs to.
     */
    public static final String QUESTION_ID = "_id";
    public static final String QUESTION_TYPE = "type";
    public static final String QUESTION_NAME = "name";
    public static final String QUESTION_TITLE = "title";
    public static final String QUESTION_DESCRIPTION = "description";
    public static final String QUESTION_CATEGORY = "category";
    public static final String QUESTION_REVIEWED = "reviewed";
    public static final String QUESTION_TESTED = "tested";
    public static final String QUESTION_EXPLANATION = "explanation";
    
    public static final String IMAGE_ID = "_id";
    public static final String IMAGE_QUESTION_ID = "question_id";
    public static final String IMAGE_SOURCE = "source";
    
    public static final String CHOICE_ID = "_id";
    public static final String CHOICE_QUESTION_ID = "question_id";
    public static final String CHOICE_NAME = "name";
    public static final String CHOICE_DESCRIPTION = "description";
    public static final String CHOICE_ANSWER = "answer";
    
    public static final String USER_ID = "_id";
    public static final String USER_USERNAME = "username";
    public static final String USER_PASSWORD = "password";
    public static final String USER_FIRSTNAME = "firstname";
    public static final String USER_LASTNAME = "lastname";
    
    public static final String APP_INFO_APP_ID = "_id";
    public static final String APP_INFO_APP_NAME = "application_name";
    
    public static final String TEST_QUESTION_ID = "_id";
    public static final String TEST_QUESTION_QUESTION_ID = "question_id";
    public static final String TEST_QUESTION_ANSWERED = "answered";
    public static final String TEST_QUESTION_ANSWERED_CORRECTLY = "answered_correctly";
    
    public static final String TEST_ANSWER_ID = "_id";
    public static final String TEST_ANSWER_QUESTION_ID = "question_id";
    public static final String TEST_ANSWER_CHOICE_ID = "choice_id";
    public static final String TEST_ANSWER_USER_ANSWER = "user_answer";
    public static final String TEST_ANSWER_CORRECT_ANSWER = "correct_answer";
    
    public static final String TEST_SESSION_ID = "_id";
    public static final String TEST_SESSION_CATEGORIES = "categories";
    public static final String TEST_SESSION_DURATION = "duration";
    public static final String TEST_SESSION_TOTAL_QUESTIONS = "total_questions";
    public static final String TEST_SESSION_QUESTION_INDEX = "question_index";
    public static final String TEST_SESSION_TIME_LEFT = "time_left";
    public static final String TEST_SESSION_CORRECT_COUNT = "correct_count";
    public static final String TEST_SESSION_UNANSWERED_COUNT = "unanswered_count";
    public static final String TEST_SESSION_FINISHED = "finished";

    /**
     * Implicit inner join of question and test_question on the question id. It yields one row per
     * test_question row, carrying the question's _id and title and that test row's
     * answered_correctly flag, so questions not drawn into the current test are left out.
     */
    private static final String FETCH_QUESTION_TITLE_SQL = "SELECT q." + QUESTION_ID + "," + 
    		"q." + QUESTION_TITLE + "," + "t." + TEST_QUESTION_ANSWERED_CORRECTLY + " FROM " + 
    		DBAdapter.QUESTION_TABLE + " q, " + DBAdapter.TEST_QUESTION_TABLE + " t WHERE q." + QUESTION_ID + " = " + 
    		"t." + TEST_QUESTION_QUESTION_ID + ";"; 
    
    /**
     * The context, folder path and open handle are static, so every DBAdapter instance shares
     * them. A later constructor replaces mCtx, and a later open replaces mDb, for all instances.
     */
    private static Context mCtx = null;
    private static String mDBPath = null;
    private static SQLiteDatabase mDb = null;
    /**
     * One shared generator for drawing test questions, so successive draws come from a single
     * random sequence.
     */
    private static final Random RAND = new Random();

    private static final String TAG = "DBAdapter";

    private static final String DATABASE_NAME = "questions.db";

    /**
     * Compared with the version stored in the copied file. Raising it makes checkDataBase copy the
     * asset over an existing file on the next open, which replaces every stored row, test progress
     * included.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String QUESTION_TABLE = "question";
    private static final String IMAGE_TABLE = "image";
    private static final String CHOICE_TABLE = "choice";
    private static final String USER_TABLE = "user";
    private static final String APP_INFO_TABLE = "app_info";
    private static final String TEST_SESSION_TABLE = "test_session";
    private static final String TEST_QUESTION_TABLE = "test_question";
    private static final String TEST_ANSWER_TABLE = "test_answer";

    /**
     * Set only by open(); close() dereferences it, so open must run before close.
     */
    private DatabaseHelper mDbHelper;

    /**
     * Helper that does not build the schema with SQL; it copies a prepared database from the
     * assets into place and opens that file itself.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            // Reads the static mCtx, so a DBAdapter must have been constructed before this helper.
            // The path is the app's private databases folder, where getReadableDatabase creates it.
            mDBPath = mCtx.getDatabasePath(DATABASE_NAME).getParent() + "/";
        }

        /**
         * With isCheckNeeded true, an existing file is kept, or refreshed by checkDataBase if its
         * version is old, and a missing file is created and then overwritten from the asset. With
         * false, the asset is copied unconditionally. A copy failure in either branch is turned
         * into an Error, so it escapes callers that catch only IOException.
         */
        public void createDataBase(boolean isCheckNeeded) throws IOException {

            if (isCheckNeeded) {
                boolean dbExist = checkDataBase();
                if (dbExist) {
                } else {
                    // Lets SQLiteOpenHelper create the database file, and its folder, at the path
                    // copyDataBase writes to, before the copy overwrites it.
                    this.getReadableDatabase();
                    try {
                        copyDataBase();
                    } catch (IOException e) {
                        throw new Error("Error copying database");
                    }
                }
            } else {
                this.getReadableDatabase();
                try {
                    copyDataBase();
                } catch (IOException e) {
                    throw new Error("Error copying database");
                }
            }
        }

        /**
         * Returns true when the file at mDBPath can be opened read-write. As a side effect an
         * older file is refreshed: a stored version of 3 against DATABASE_VERSION 4 copies the
         * asset over it and stamps it with 4. An open failure is caught and reported as false,
         * which sends createDataBase to the copy path.
         */
        private boolean checkDataBase() {
            SQLiteDatabase checkDB = null;
            boolean isDatabaseExist = true; // assume database was created previously
            try {
                checkDB = SQLiteDatabase.openDatabase(mDBPath + DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE);
            } catch (Exception e) {
                System.out.println("Database is not exist");
            }
            if (checkDB != null) {
                System.out.println("last version " + checkDB.getVersion());
                System.out.println("current version " + DATABASE_VERSION);
                // Only an older file is recopied; a stored version equal to or above
                // DATABASE_VERSION is left as it is.
                if (checkDB.getVersion() < DATABASE_VERSION)
                    try {
                        copyDataBase();
                        checkDB.setVersion(DATABASE_VERSION);
                    } catch (Exception e) {
                        // A failed refresh is not reported as an existing, current file.
                        checkDB.close();
                        throw new Error("Error copying database");
                    }
                checkDB.close();
            } else {
                isDatabaseExist = false;
            }
            return isDatabaseExist;
        }

        /**
         * Streams the bundled asset of the same name over the file at mDBPath, truncating whatever
         * was there, so every table's rows are replaced by the asset's.
         */
        private void copyDataBase() throws IOException {

            InputStream myInput = mCtx.getAssets().open(DATABASE_NAME);

            String outFileName = mDBPath + DATABASE_NAME;

            OutputStream myOutput = null;
            try {
                myOutput = new FileOutputStream(outFileName);

                byte[] buffer = new byte[1024];
                int length;
                if (myInput != null && outFileName != null) {
                    // Copies in 1024-byte chunks until read returns -1 at the end of the asset;
                    // only the first length bytes of each chunk are written.
                    while ((length = myInput.read(buffer)) > 0) {
                        myOutput.write(buffer, 0, length);
                    }
                }
                myOutput.flush();
            } finally {
                if (myOutput != null)
                    myOutput.close();
                myInput.close();
            }
        }

        /**
         * Opens the copied file directly by path, not through the helper, and stores the handle in
         * the shared static field, closing the handle it replaces.
         */
        public void openDataBase() throws SQLException {
            String myPath = mDBPath + DATABASE_NAME;
            if (mDb != null)
                mDb.close();
            mDb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
        }

        @Override
        public synchronized void close() {
            if (mDb != null)
                mDb.close();
            super.close();
        }

        /**
         * Left empty because the tables come from the copied asset, not from SQL statements here.
         */
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
                    + ", which will destroy all old data");
            try {
                createDataBase(false);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the context in the static field the helper reads; construct an adapter before calling
     * open.
     */
    public DBAdapter(Context ctx) {
        mCtx = ctx;
    }

    /**
     * The order matters: the helper must exist to create or refresh the file, and the file must be
     * in place before openDataBase opens it by path. Returns this so construction and opening can
     * be chained.
     */
    public DBAdapter open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        try {
            mDbHelper.createDataBase(true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mDbHelper.openDataBase();
        return this;
    }

    public void close() {
        mDbHelper.close();
    }


    /**
     * Returns 0 without inserting when name, title and description are all null or empty; any one
     * non-empty is enough. Otherwise the row starts with reviewed and tested at 0 and the new row
     * id is returned, or -1 if SQLite's insert fails.
     */
    public long createQuestion(int type, String name, String title, String description, String category, String explanation) {
        if ((name == null || name.length() == 0) && (title == null || title.length() == 0) &&
                (description == null || description.length() == 0)) {
            return 0;
        } else {
            int reviewed = 0;
            int tested = 0;
            ContentValues initialValues = new ContentValues();
            initialValues.put(QUESTION_TYPE, type);
            initialValues.put(QUESTION_NAME, name);
            initialValues.put(QUESTION_TITLE, title);
            initialValues.put(QUESTION_DESCRIPTION, description);
            initialValues.put(QUESTION_CATEGORY, category);
            initialValues.put(QUESTION_REVIEWED, reviewed);
            initialValues.put(QUESTION_TESTED, tested);
            initialValues.put(QUESTION_EXPLANATION, explanation);
            return mDb.insert(QUESTION_TABLE, null, initialValues);
        }
    }

    /**
     * Returns true when at least one row with that id was removed, false when none matched.
     */
    public boolean deleteQuestion(long rowId) {
        return mDb.delete(QUESTION_TABLE, QUESTION_ID + "=" + rowId, null) > 0;
    }

    /**
     * Groups by category, giving one row per distinct category with its row count: three questions
     * in one category and two in another yield two rows with counts 3 and 2. The _id column is
     * taken from one row of each group.
     */
    public Cursor fetchAllCategories() {
        Cursor cursor = mDb.query(QUESTION_TABLE, new String[] {QUESTION_ID, QUESTION_CATEGORY, "COUNT(" + QUESTION_CATEGORY + ")"},
                null, null, QUESTION_CATEGORY, null, null);

        return cursor;
    }

    public Cursor fetchAllQuestions() {
        Cursor cursor = mDb.query(QUESTION_TABLE, new String[] {QUESTION_ID, QUESTION_TYPE, QUESTION_NAME, QUESTION_TITLE,
                        QUESTION_DESCRIPTION, QUESTION_CATEGORY, QUESTION_REVIEWED, QUESTION_TESTED, QUESTION_EXPLANATION
                        }, null, null, null, null, null);

        return cursor;
    }

    /**
     * The category is bound as a selection argument rather than concatenated into the SQL, so
     * quotes in it need no escaping.
     */
    public Cursor fetchQuestions(String category) {
        Cursor cursor = mDb.query(QUESTION_TABLE, new String[] {QUESTION_ID, QUESTION_TYPE, QUESTION_NAME, QUESTION_TITLE,
                		QUESTION_DESCRIPTION, QUESTION_CATEGORY, QUESTION_REVIEWED, QUESTION_TESTED, QUESTION_EXPLANATION
                		}, QUESTION_CATEGORY + " = ? ", new String[] {category}, null, null, null);

        return cursor;
    }
    
    /**
     * Runs FETCH_QUESTION_TITLE_SQL, so it returns only questions drawn into the current test,
     * each with its answered_correctly flag.
     */
    public Cursor fetchAllQuestionsForTest() throws SQLException {

        Cursor mCursor = mDb.rawQuery(FETCH_QUESTION_TITLE_SQL, null);

        return mCursor;
    }

    /**
     * Unlike fetchAllQuestions, the cursor comes back already moved to its first row when one
     * exists; with no match it stays before the first row and getCount is 0.
     */
    public Cursor fetchQuestion(long rowId) throws SQLException {

        Cursor mCursor = mDb.query(true, QUESTION_TABLE, new String[] {QUESTION_ID, QUESTION_TYPE, QUESTION_NAME, QUESTION_TITLE,
                        QUESTION_DESCRIPTION, QUESTION_CATEGORY, QUESTION_REVIEWED, QUESTION_TESTED, QUESTION_EXPLANATION
                        }, QUESTION_ID + "=" + rowId, null, null, null, null, null);
        
        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    /**
     * Overwrites every column of the row, so callers must pass current values for fields they do
     * not mean to change. Returns true when a row with that id existed.
     */
    public boolean updateQuestion(long rowId, int type, String name, String title, String description, String category, int reviewed, int tested, String explanation) {
        ContentValues args = new ContentValues();
        args.put(QUESTION_TYPE, type);
        args.put(QUESTION_NAME, name);
        args.put(QUESTION_TITLE, title);
        args.put(QUESTION_DESCRIPTION, description);
        args.put(QUESTION_CATEGORY, category);
        args.put(QUESTION_REVIEWED, reviewed);
        args.put(QUESTION_TESTED, tested);
        args.put(QUESTION_EXPLANATION, explanation);

        return mDb.update(QUESTION_TABLE, args, QUESTION_ID + "=" + rowId, null) > 0;
    }

    /**
     * Changes only the reviewed column, leaving the rest of the row as it is.
     */
    public boolean markQuestionReviewed(long rowId, int reviewed) {
        ContentValues args = new ContentValues();
        args.put(QUESTION_REVIEWED, reviewed);

        return mDb.update(QUESTION_TABLE, args, QUESTION_ID + "=" + rowId, null) > 0;
    }

    /**
     * Changes only the tested column, leaving the rest of the row as it is.
     */
    public boolean markQuestionTested(long rowId, int tested) {
        ContentValues args = new ContentValues();
        args.put(QUESTION_TESTED, tested);
        
        return mDb.update(QUESTION_TABLE, args, QUESTION_ID + "=" + rowId, null) > 0;
    }
    
    
    /**
     * Returns 0 without inserting when source is null or empty; otherwise the new row id, or -1 on
     * insert failure.
     */
    public long createImage(long questionId, String source) {
        if (source == null || source.length() == 0) {
            return 0;
        } else {
            ContentValues initialValues = new ContentValues();
            initialValues.put(IMAGE_QUESTION_ID, questionId);
            initialValues.put(IMAGE_SOURCE, source);
            return mDb.insert(IMAGE_TABLE, null, initialValues);
        }
    }

    public boolean deleteImage(long rowId) {
        return mDb.delete(IMAGE_TABLE, IMAGE_ID + "=" + rowId, null) > 0;
    }
    
    /**
     * Same query as fetchAppInfo, but the cursor is returned unpositioned, so the caller must move
     * it before reading.
     */
    public Cursor getAppName() {

        Cursor cursor = mDb.query(APP_INFO_TABLE, new String[] {APP_INFO_APP_ID, APP_INFO_APP_NAME
        }, null, null, null, null, null);

        return cursor;
    }

    public Cursor fetchAllImages() {

        Cursor cursor = mDb.query(IMAGE_TABLE, new String[] {IMAGE_ID, IMAGE_QUESTION_ID, IMAGE_SOURCE
        }, null, null, null, null, null);

        return cursor;
    }

    public Cursor fetchImage(long rowId) throws SQLException {

        Cursor mCursor = mDb.query(true, IMAGE_TABLE, new String[] {IMAGE_ID, IMAGE_QUESTION_ID, IMAGE_SOURCE
        }, IMAGE_ID + "=" + rowId, null, null, null, null, null);
        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Returns all images of one question, unpositioned; callers iterate with moveToNext.
     */
    public Cursor fetchImages(long questionId) throws SQLException {

        Cursor mCursor = mDb.query(true, IMAGE_TABLE, new String[] {IMAGE_ID, IMAGE_QUESTION_ID, IMAGE_SOURCE
        }, IMAGE_QUESTION_ID + "=" + questionId, null, null, null, null, null);

        return mCursor;
    }

    public boolean updateImage(long rowId, long questionId, String source) {
        ContentValues args = new ContentValues();
        args.put(IMAGE_QUESTION_ID, questionId);
        args.put(IMAGE_SOURCE, source);

        return mDb.update(IMAGE_TABLE, args, IMAGE_ID + "=" + rowId, null) > 0;
    }

    /**
     * Returns 0 without inserting when both name and description are null or empty; answer is
     * stored as given and later copied into test_answer as the correct-answer flag.
     */
    public long createChoice(long questionId, String name, String description, int answer) {
        if ((name == null || name.length() == 0) && (description == null || description.length() == 0)) {
            return 0;
        } else {
            ContentValues initialValues = new ContentValues();
            initialValues.put(CHOICE_QUESTION_ID, questionId);
            initialValues.put(CHOICE_NAME, name);
            initialValues.put(CHOICE_DESCRIPTION, description);
            initialValues.put(CHOICE_ANSWER, answer);

            return mDb.insert(CHOICE_TABLE, null, initialValues);
        }
    }

    public boolean deleteChoice(long rowId) {

        return mDb.delete(CHOICE_TABLE, CHOICE_ID + "=" + rowId, null) > 0;
    }

    public Cursor fetchAllChoices() {

        Cursor cursor = mDb.query(CHOICE_TABLE, new String[] {CHOICE_ID, CHOICE_QUESTION_ID, CHOICE_NAME,
                CHOICE_DESCRIPTION, CHOICE_ANSWER}, null, null, null, null, null);

        return cursor;
    }

    /**
     * Returns every choice of one question, unpositioned; createTestItem and getChoiceList both
     * read it with moveToNext from the start.
     */
    public Cursor fetchChoices(long questionId) throws SQLException {

        Cursor mCursor = mDb.query(true, CHOICE_TABLE, new String[] {CHOICE_ID, CHOICE_QUESTION_ID, CHOICE_NAME,
                CHOICE_DESCRIPTION, CHOICE_ANSWER}, CHOICE_QUESTION_ID + "=" + questionId, null, null, null, null, null);

        return mCursor;
    }
    
    /**
     * Builds Choice objects from the question's choice rows, each created with its last flag
     * false, closes the cursor, then sorts the list by Choice's own ordering. A question with no
     * choices yields an empty list.
     */
    public ArrayList<Choice> getChoiceList(long questionId) {
        ArrayList<Choice> choiceList = new ArrayList<Choice>();
        
        Cursor cursor = this.fetchChoices(questionId);
        
        while (cursor.moveToNext()) {
        	long id = cursor.getLong(cursor.getColumnIndexOrThrow(DBAdapter.CHOICE_ID));
        	String name = cursor.getString(cursor.getColumnIndexOrThrow(DBAdapter.CHOICE_NAME));
            String description = cursor.getString(cursor.getColumnIndexOrThrow(DBAdapter.CHOICE_DESCRIPTION));
            int answer = cursor.getInt(cursor.getColumnIndexOrThrow(DBAdapter.CHOICE_ANSWER));
            
            choiceList.add(new Choice(id, name, description, answer, false));
        }
        
        cursor.close();
        
        Collections.sort(choiceList);
        
        return choiceList;
    }

    public Cursor fetchChoice(long rowId) throws SQLException {

        Cursor mCursor = mDb.query(true, CHOICE_TABLE, new String[] {CHOICE_ID, CHOICE_QUESTION_ID, CHOICE_NAME,
                CHOICE_DESCRIPTION, CHOICE_ANSWER}, CHOICE_ID + "=" + rowId, null, null, null, null, null);
        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public boolean updateChoice(long rowId, long questionId, String name, String description, int answer) {
        ContentValues args = new ContentValues();
        args.put(CHOICE_QUESTION_ID, questionId);
        args.put(CHOICE_NAME, name);
        args.put(CHOICE_DESCRIPTION, description);
        args.put(CHOICE_ANSWER, answer);

        return mDb.update(CHOICE_TABLE, args, CHOICE_ID + "=" + rowId, null) > 0;
    }

    /**
     * Returns 0 without inserting when username is null or empty; the other fields may be null.
     */
    public long createUser(String username, String password, String firstname, String lastname) {
        if ((username == null || username.length() == 0)) {
            return 0;
        } else {
            ContentValues initialValues = new ContentValues();
            initialValues.put(USER_USERNAME, username);
            initialValues.put(USER_PASSWORD, password);
            initialValues.put(USER_FIRSTNAME, firstname);
            initialValues.put(USER_LASTNAME, lastname);

            return mDb.insert(USER_TABLE, null, initialValues);
        }
    }

    public boolean deleteUser(long rowId) {

        return mDb.delete(USER_TABLE, USER_ID + "=" + rowId, null) > 0;
    }

    public Cursor fetchAllUsers() {

        Cursor cursor = mDb.query(USER_TABLE, new String[] {USER_ID, USER_PASSWORD,
                USER_FIRSTNAME, USER_LASTNAME}, null, null, null, null, null);

        return cursor;
    }

    public Cursor fetchUser(long rowId) throws SQLException {

        Cursor mCursor = mDb.query(true, USER_TABLE, new String[] {USER_ID, USER_PASSWORD,
                USER_FIRSTNAME, USER_LASTNAME}, USER_ID + "=" + rowId, null, null, null, null, null);
        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public boolean updateUser(long rowId, String username, String password, String firstname, String lastname) {
        ContentValues args = new ContentValues();
        args.put(USER_USERNAME, username);
        args.put(USER_PASSWORD, password);
        args.put(USER_FIRSTNAME, firstname);
        args.put(USER_LASTNAME, lastname);

        return mDb.update(USER_TABLE, args, USER_ID + "=" + rowId, null) > 0;
    }

    /**
     * Returns 0 without inserting when the name is null or empty.
     */
    public long createAppInfo(String applicationName) {
        if (applicationName == null || applicationName.length() == 0) {
            return 0;
        } else {
            ContentValues initialValues = new ContentValues();
            initialValues.put(APP_INFO_APP_NAME, applicationName);

            return mDb.insert(APP_INFO_TABLE, null, initialValues);
        }
    }

    public boolean deleteAppInfo(long rowId) {
        return mDb.delete(APP_INFO_TABLE, APP_INFO_APP_ID + "=" + rowId, null) > 0;
    }

    /**
     * Cursor is positioned on the first row when one exists, so a caller can read the name
     * directly after checking getCount.
     */
    public Cursor fetchAppInfo() {
        Cursor mCursor = mDb.query(APP_INFO_TABLE, new String[] {APP_INFO_APP_ID, APP_INFO_APP_NAME
        }, null, null, null, null, null);
        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public boolean updateAppInfo(long rowId, String applicationName) {
        ContentValues args = new ContentValues();
        args.put(APP_INFO_APP_NAME, applicationName);

        return mDb.update(APP_INFO_TABLE, args, APP_INFO_APP_ID + "=" + rowId, null) > 0;
    }
    
    /**
     * Collects every question id in the table; randomTestQuestions uses it when no category filter
     * is given.
     */
    private ArrayList<Long> fetchAllQuestionIds() {
    	ArrayList<Long> questionIds = new ArrayList<Long>();
        
        Cursor cursor = mDb.query(QUESTION_TABLE, new String[] { QUESTION_ID }, null, null, null, null, null);
        
        while (cursor.moveToNext()) {
        	long questionId = cursor.getLong(cursor.getColumnIndexOrThrow(QUESTION_ID));
        	questionIds.add(questionId);
        }
        
        cursor.close();
        
        return questionIds;
    }
    
    /**
     * Collects the ids of questions whose category equals the argument, with the value bound as a
     * selection argument.
     */
    public ArrayList<Long> fetchQuestionIds(String category) {
    	ArrayList<Long> questionIds = new ArrayList<Long>();
        
        Cursor cursor = mDb.query(QUESTION_TABLE, new String[] { QUESTION_ID }, QUESTION_CATEGORY + " = ?", 
        		new String[] {category}, null, null, null);
        
        while (cursor.moveToNext()) {
        	long questionId = cursor.getLong(cursor.getColumnIndexOrThrow(QUESTION_ID));
        	questionIds.add(questionId);
        }
        
        cursor.close();
        
        return questionIds;
    }
    
    /**
     * Builds one placeholder per category so every value is bound: for ["A", "B"] the placeholder
     * becomes "?, ?" and the selection reads category IN (?, ?) with arguments {"A", "B"}.
     * randomTestQuestions calls it only with a non-empty list.
     */
    public ArrayList<Long> fetchQuestionIds(ArrayList<String> categories) {
    	String placeholder = "";
    	String[] selectionArgs = new String[categories.size()];
    	for (int i = 0; i < categories.size(); i++) {
    		placeholder += placeholder.length() == 0 ? "?" : ", ?";
    		selectionArgs[i] = categories.get(i);
    		
    	}
    	
    	ArrayList<Long> questionIds = new ArrayList<Long>();
        
        Cursor cursor = mDb.query(QUESTION_TABLE, new String[] { QUESTION_ID }, QUESTION_CATEGORY + " IN (" + placeholder + ")", 
        						  selectionArgs, null, null, null);
        
        while (cursor.moveToNext()) {
        	long questionId = cursor.getLong(cursor.getColumnIndexOrThrow(QUESTION_ID));
        	questionIds.add(questionId);
        }
        
        cursor.close();
        
        return questionIds;
    }
       
    /**
     * Seeds test_answer for one question: each of its choices gets a row with user_answer 0 and
     * correct_answer copied from the choice's answer column. gradeQuestion and checkIfAnswered
     * later read only these rows, so a question with no choices has nothing to grade.
     */
    public void createTestItem(long questionId) throws SQLException {
    	Cursor choiceCursor = fetchChoices(questionId);
    	
    	while (choiceCursor.moveToNext()) {
    		long choiceId = choiceCursor.getLong(choiceCursor.getColumnIndexOrThrow(DBAdapter.CHOICE_ID));
    		int correctAnswer = choiceCursor.getInt(choiceCursor.getColumnIndexOrThrow(DBAdapter.CHOICE_ANSWER));
    		
    		createTestAnswer(questionId, choiceId, 0, correctAnswer);
    	}
    	
    	choiceCursor.close();
    }
    
  
    /**
     * Draws up to numberOfQuestions distinct question ids, from the selected categories or from
     * every question when the list is null or empty, and inserts a test_question row for each. It
     * does not create test_answer rows; createTestItem does that per question.
     */
    public int randomTestQuestions(int numberOfQuestions, ArrayList<String> selectedCategories) {
        ArrayList<Long> ids = null;    	
    	if (selectedCategories != null && selectedCategories.size() > 0) {
    		ids = fetchQuestionIds(selectedCategories);
    	} else {
    		ids = fetchAllQuestionIds();
    	}
    	
    	// Caps the request at the pool size: asking for 10 with 7 matching ids draws 7, and the
    	// returned value is this capped count.
    	if (numberOfQuestions > ids.size()) {
    		numberOfQuestions = ids.size();
    	}
        
    	// All inserts share one transaction, so a failure part way through leaves none of them
    	// stored.
    	mDb.beginTransaction();
    	try {
    		for (int i = 0; i < numberOfQuestions; i++) {
    			if (ids.size() > 0) {	    			
	    			// Sampling without replacement: the picked id is removed from the pool, so it
	    			// cannot be drawn twice and the next draw chooses from one fewer.
	    			int index = RAND.nextInt(ids.size());
	    			long questionId = ids.get(index);
	    			ids.remove(index);	    			
	    			createTestQuestion(questionId);
    			}
    		}
    		
    		mDb.setTransactionSuccessful();
    	}catch (Exception e){
    		// On an exception setTransactionSuccessful is skipped, so endTransaction rolls the
    		// inserts back, yet the method still returns the capped count.
    		Log.e("Transaction error: ", e.getMessage());
    	} finally{
    		mDb.endTransaction();
    	}

        return numberOfQuestions;
    }

    /**
     * time_left starts equal to duration and finished at 0; correct_count and unanswered_count are
     * not set here.
     */
    public long createTestSession(String categories, int duration, int totalQuestions, int questionIndex) {
        ContentValues initialValues = new ContentValues();

        initialValues.put(TEST_SESSION_CATEGORIES, categories);
        initialValues.put(TEST_SESSION_DURATION, duration);
        initialValues.put(TEST_SESSION_TOTAL_QUESTIONS, totalQuestions);
        initialValues.put(TEST_SESSION_QUESTION_INDEX, questionIndex);
        initialValues.put(TEST_SESSION_TIME_LEFT, duration);
        initialValues.put(TEST_SESSION_FINISHED, 0);

        return mDb.insert(TEST_SESSION_TABLE, null, initialValues);
    }
    
    /**
     * Changes categories, duration, total and index for the given row, but leaves time_left and
     * finished untouched.
     */
    public boolean updateTestSession(long rowId, String categories, int duration, int totalQuestions, int questionIndex) {
        ContentValues args = new ContentValues();
        args.put(TEST_SESSION_CATEGORIES, categories);
        args.put(TEST_SESSION_DURATION, duration);
        args.put(TEST_SESSION_TOTAL_QUESTIONS, totalQuestions);
        args.put(TEST_SESSION_QUESTION_INDEX, questionIndex);

        return mDb.update(TEST_SESSION_TABLE, args, TEST_SESSION_ID + "=" + rowId, null) > 0;
    }
    
    /**
     * Targets the session whose id fetchTestSessionId returns, the first row in the table. With no
     * session that id is 0, nothing is updated and false is returned.
     */
    public boolean updateTestSession(int questionIndex) {
        boolean success = false;
        
        long rowId = fetchTestSessionId();
        
        if (rowId > 0) {
	        ContentValues args = new ContentValues();
	        args.put(TEST_SESSION_QUESTION_INDEX, questionIndex);
	
	        success = mDb.update(TEST_SESSION_TABLE, args, TEST_SESSION_ID + "=" + rowId, null) > 0;
        }
        
        return success;
    }
    
    /**
     * Does the same update as updateTestSession(int): sets question_index on the first session
     * row, returning false when there is no session.
     */
    public boolean updateTestQuestionIndex(int questionIndex) {
        boolean success = false;
        
        long rowId = fetchTestSessionId();
        
        if (rowId > 0) {
	        ContentValues args = new ContentValues();
	        args.put(TEST_SESSION_QUESTION_INDEX, questionIndex);
	
	        success = mDb.update(TEST_SESSION_TABLE, args, TEST_SESSION_ID + "=" + rowId, null) > 0;
        }
        
        return success;
    }
    
    /**
     * Stores the remaining time on the first session row; false when there is no session.
     */
    public boolean updateTestTimeLeft(int timeLeft) {
        boolean success = false;
        
        long rowId = fetchTestSessionId();
        
        if (rowId > 0) {
	        ContentValues args = new ContentValues();
	        args.put(TEST_SESSION_TIME_LEFT, timeLeft);
	
	        success = mDb.update(TEST_SESSION_TABLE, args, TEST_SESSION_ID + "=" + rowId, null) > 0;
        }
        
        return success;
    }
    
    /**
     * The query has no filter, so the result is total_questions of the last row the cursor
     * returns, whatever testSessionId is; an empty table gives 0.
     */
    public int getTotalQuestion(long testSessionId) {
    	int totalQuestion = 0;
    	
    	Cursor testSessionCursor = mDb.query(TEST_SESSION_TABLE, new String[] { TEST_SESSION_TOTAL_QUESTIONS }, 
    								null, null, null, null, null);
        
        while (testSessionCursor.moveToNext()) {
        	totalQuestion = testSessionCursor.getInt(0);
        }
        
        testSessionCursor.close();
        
        return totalQuestion;
    }
    
    /**
     * Counts test_question rows whose answered_correctly is 1 across the whole table; the
     * testSessionId argument does not narrow the query.
     */
    public int getCorrectAnswers(long testSessionId) {
    	int numberOfCorrectAnswers = 0;
    	
    	Cursor testQuestionCursor = fetchAllTestQuestions();
    	
    	while (testQuestionCursor.moveToNext()) {
    		boolean isCorrect = testQuestionCursor.getInt(testQuestionCursor.getColumnIndexOrThrow(
    								DBAdapter.TEST_QUESTION_ANSWERED_CORRECTLY)) == 1;
    		
    		if (isCorrect) {
    			numberOfCorrectAnswers++;
    		}
    	}
    	
    	testQuestionCursor.close();
    	
    	return numberOfCorrectAnswers;
    }
    
    /**
     * Records the score and sets finished to 1 on the first session row; false when there is no
     * session.
     */
    public boolean updateGradedTest(int numberOfCorrectAnswers) {
        boolean success = false;
        
        long rowId = fetchTestSessionId();
        
        if (rowId > 0) {
	        ContentValues args = new ContentValues();
	        args.put(TEST_SESSION_CORRECT_COUNT, numberOfCorrectAnswers);
	        args.put(TEST_SESSION_FINISHED, 1);
	
	        success = mDb.update(TEST_SESSION_TABLE, args, TEST_SESSION_ID + "=" + rowId, null) > 0;
        }
        
        return success;
    }

    /**
     * Removes every session row; returns true only if at least one existed.
     */
    public boolean deleteTestSession() {
        return mDb.delete(TEST_SESSION_TABLE, null, null) > 0;
    }

    public boolean deleteTestSession(long rowId) {
        return mDb.delete(TEST_SESSION_TABLE, TEST_SESSION_ID + "=" + rowId, null) > 0;
    }

    public Cursor fetchTestSession() {

        Cursor cursor = mDb.query(TEST_SESSION_TABLE, new String[] {
                TEST_SESSION_ID,
                TEST_SESSION_CATEGORIES,
                TEST_SESSION_DURATION,
                TEST_SESSION_TOTAL_QUESTIONS,
                TEST_SESSION_QUESTION_INDEX,
                TEST_SESSION_TIME_LEFT,
                TEST_SESSION_CORRECT_COUNT,
                TEST_SESSION_UNANSWERED_COUNT,
                TEST_SESSION_FINISHED
        }, null, null, null, null, null);

        return cursor;
    }
    
    /**
     * Maps the first session row into a TestSession, copying id, duration, time left, question
     * index and total questions; categories and counts are not copied. Returns null when there is
     * no session row.
     */
    public TestSession fetchTestSessionDetails() {
    	TestSession result = null;
    	
    	Cursor testSessionCursor = fetchTestSession();

        if (testSessionCursor != null && testSessionCursor.moveToFirst()) {
            result = new TestSession();
            
            long id = testSessionCursor.getLong(testSessionCursor.getColumnIndexOrThrow(DBAdapter.TEST_SESSION_ID));
            result.setId(id);
            
            int duration = testSessionCursor.getInt(testSessionCursor.getColumnIndexOrThrow(DBAdapter.TEST_SESSION_DURATION));
            result.setDuration(duration);
            
            int timeLeft = testSessionCursor.getInt(testSessionCursor.getColumnIndexOrThrow(DBAdapter.TEST_SESSION_TIME_LEFT));
            result.setTimeLeft(timeLeft);
            
            int questionIndex = testSessionCursor.getInt(testSessionCursor.getColumnIndexOrThrow(DBAdapter.TEST_SESSION_QUESTION_INDEX));
            result.setQuestionIndex(questionIndex);
            
            int totalQuestions = testSessionCursor.getInt(testSessionCursor.getColumnIndexOrThrow(
            						DBAdapter.TEST_SESSION_TOTAL_QUESTIONS));
            result.setTotalQuestions(totalQuestions);
        }

        testSessionCursor.close();
        
        return result;
    }

    /**
     * Returns the first session row's id, or 0 when the table is empty; the update methods above
     * treat any id not above 0 as no session.
     */
    public long fetchTestSessionId() {
        long ret = 0;
        Cursor c = mDb.query(TEST_SESSION_TABLE, new String[] { TEST_SESSION_ID }, null, null, null, null, null);
        if (c != null && c.moveToFirst()) {
            ret = c.getLong(c.getColumnIndexOrThrow(TEST_SESSION_ID));
        }
        c.close();
        return ret;
    }

    /**
     * The test row starts unanswered and not answered correctly.
     */
    public long createTestQuestion(long questionId) {
        ContentValues initialValues = new ContentValues();

        initialValues.put(TEST_QUESTION_QUESTION_ID, questionId);
        initialValues.put(TEST_QUESTION_ANSWERED, 0);
        initialValues.put(TEST_QUESTION_ANSWERED_CORRECTLY, 0);
        
        return mDb.insert(TEST_QUESTION_TABLE, null, initialValues);
    }
    
    /**
     * Grades the question from its test_answer rows and stores only the answered_correctly flag.
     * The row is matched by question_id, not by the test_question _id.
     */
    public boolean updateTestQuestion(long questionId) {
        GradedQuestion question = gradeQuestion(questionId);
    	
    	ContentValues args = new ContentValues();
        args.put(TEST_QUESTION_ANSWERED_CORRECTLY, question.isAnsweredCorrectly() ? 1 : 0);
        return mDb.update(TEST_QUESTION_TABLE, args, TEST_QUESTION_QUESTION_ID + "=" + questionId, null) > 0;
    }

    /**
     * Stores only the answered flag, again matching the row by question_id.
     */
    public boolean updateTestQuestion(long questionId, boolean isAnswered) {
        ContentValues args = new ContentValues();
        args.put(TEST_QUESTION_ANSWERED, isAnswered ? 1 : 0);
        
        return mDb.update(TEST_QUESTION_TABLE, args, TEST_QUESTION_QUESTION_ID + "=" + questionId, null) > 0;
    }

    public boolean deleteTestQuestions() {

        return mDb.delete(TEST_QUESTION_TABLE, null, null) > 0;
    }

    public Cursor fetchAllTestQuestions() {

        Cursor cursor = mDb.query(TEST_QUESTION_TABLE, new String[] {
                TEST_QUESTION_ID,
                TEST_QUESTION_QUESTION_ID,
                TEST_QUESTION_ANSWERED,
                TEST_QUESTION_ANSWERED_CORRECTLY
        }, null, null, null, null, null);

        return cursor;
    }

    public Cursor fetchTestQuestion(long rowId) throws SQLException {

        Cursor mCursor = mDb.query(true, TEST_QUESTION_TABLE, new String[] {TEST_QUESTION_ID, TEST_QUESTION_QUESTION_ID,
                TEST_QUESTION_ANSWERED, TEST_QUESTION_ANSWERED_CORRECTLY},
                TEST_QUESTION_ID + "=" + rowId, null, null, null, null, null);
        
        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
        }
        
        return mCursor;
    }

    /**
     * True as soon as any answer row of the question has user_answer 1; a question with no answer
     * rows counts as unanswered.
     */
    public boolean checkIfAnswered(long questionId) {	
    	boolean answered = false;
    	
    	Cursor testAnswerCursor = fetchTestAnswers(questionId);
    	
    	while (testAnswerCursor != null && testAnswerCursor.moveToNext()) {
    		int userAnswer = testAnswerCursor.getInt(testAnswerCursor.getColumnIndexOrThrow(TEST_ANSWER_USER_ANSWER));
    		
    		if (userAnswer == 1) {
    			answered = true;
    			break;
    		}
    	}
    	
    	testAnswerCursor.close();
    	
        return answered;
    }
    
    /**
     * A question is graded correct only when at least one choice was picked and every row's pick
     * equals its correct flag. With correct flags 1,0,0,1, picks 1,0,0,1 match all 4 rows and
     * pass; picks 1,0,0,0 match 3 of 4 and fail; no picks leave answered false and fail even if
     * some rows match.
     */
    public GradedQuestion gradeQuestion(long questionId) {
    	GradedQuestion testQuestion = new GradedQuestion(questionId);
    	int count = 0;
    	
    	Cursor testAnswerCursor = fetchTestAnswers(questionId);
    	
    	while (testAnswerCursor != null && testAnswerCursor.moveToNext()) {
    		int userAnswer = testAnswerCursor.getInt(testAnswerCursor.getColumnIndexOrThrow(TEST_ANSWER_USER_ANSWER));
    		int correctAnswer = testAnswerCursor.getInt(testAnswerCursor.getColumnIndexOrThrow(TEST_ANSWER_CORRECT_ANSWER));
    		
    		if (userAnswer == 1) {
    			testQuestion.setAnswered(true);
    		}
    		
    		if (userAnswer == correctAnswer) {
    			count++;
    		}
    	}
    	
    	int numberOfAnswers = testAnswerCursor.getCount();
    	testAnswerCursor.close();
    	
    	// getCount is read before the cursor is closed; requiring answered keeps an untouched
    	// question from passing on questions whose every correct flag is 0.
    	if (testQuestion.isAnswered() && count == numberOfAnswers) {
    		testQuestion.setAnsweredCorrectly(true);
    	}
    	
        return testQuestion;
    }

    /**
     * Inserts one answer row per choice; createTestItem calls it with userAnswer 0.
     */
    public long createTestAnswer(long questionId, long choiceId, int userAnswer, int correctAnswer) {
        ContentValues initialValues = new ContentValues();

        initialValues.put(TEST_ANSWER_QUESTION_ID, questionId);
        initialValues.put(TEST_ANSWER_CHOICE_ID, choiceId);
        initialValues.put(TEST_ANSWER_USER_ANSWER, userAnswer);
        initialValues.put(TEST_ANSWER_CORRECT_ANSWER, correctAnswer);

        return mDb.insert(TEST_ANSWER_TABLE, null, initialValues);
    }

    public boolean deleteTestAnswers() {
        return mDb.delete(TEST_ANSWER_TABLE, null, null) > 0;
    }

    public Cursor fetchAllTestAnswers() {

        Cursor cursor = mDb.query(TEST_ANSWER_TABLE, new String[] {
                TEST_ANSWER_ID,
                TEST_ANSWER_QUESTION_ID,
                TEST_ANSWER_CHOICE_ID,
                TEST_ANSWER_USER_ANSWER,
                TEST_ANSWER_CORRECT_ANSWER
        }, null, null, null, null, null);

        return cursor;
    }
    
    /**
     * Compares the count of all answer rows of the question with the count whose user_answer
     * equals correct_answer. Unlike gradeQuestion it does not require a pick, so a question with
     * no answer rows gives 0 == 0 and returns true.
     */
    public boolean checkIfQuestionAnsweredCorrectly(long questionId) {
    	Cursor allAnswersCursor = mDb.query(TEST_ANSWER_TABLE, new String[] {TEST_ANSWER_ID},
                TEST_ANSWER_QUESTION_ID + "=" + questionId, null, null, null, null);
    	int answerCount = allAnswersCursor.getCount();
    	allAnswersCursor.close();

    	Cursor matchingAnswersCursor = mDb.query(TEST_ANSWER_TABLE, new String[] {TEST_ANSWER_ID, TEST_ANSWER_QUESTION_ID, 
				TEST_ANSWER_CHOICE_ID, TEST_ANSWER_USER_ANSWER, TEST_ANSWER_CORRECT_ANSWER},
                TEST_ANSWER_QUESTION_ID + "=" + questionId + " AND " + TEST_ANSWER_USER_ANSWER + "=" + TEST_ANSWER_CORRECT_ANSWER, 
                null, null, null, null);
    	int matchingCount = matchingAnswersCursor.getCount();
    	matchingAnswersCursor.close();
    	
    	return answerCount == matchingCount;
    }

    public Cursor fetchTestAnswers(long questionId) {

        Cursor mCursor = mDb.query(TEST_ANSWER_TABLE, new String[] {TEST_ANSWER_ID, TEST_ANSWER_QUESTION_ID,
        				 TEST_ANSWER_CHOICE_ID, TEST_ANSWER_USER_ANSWER, TEST_ANSWER_CORRECT_ANSWER},
                TEST_ANSWER_QUESTION_ID + "=" + questionId, null, null, null, null);

        return mCursor;
    }

    /**
     * Cursor is positioned on the first matching row when one exists.
     */
    public Cursor fetchTestAnswerByChoiceId(long choiceId) throws SQLException {

        Cursor mCursor = mDb.query(true, TEST_ANSWER_TABLE, new String[] {TEST_ANSWER_ID, TEST_ANSWER_QUESTION_ID, 
				TEST_ANSWER_CHOICE_ID, TEST_ANSWER_USER_ANSWER, TEST_ANSWER_CORRECT_ANSWER},
                TEST_ANSWER_CHOICE_ID + "=" + choiceId, null, null, null, null, null);
        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    /**
     * Resets every pick of the question to 0, which checkIfAnswered and gradeQuestion then read as
     * unanswered.
     */
    public boolean clearTestAnswers(long questionId) {
    	ContentValues args = new ContentValues();
        args.put(TEST_ANSWER_USER_ANSWER, 0);

        return mDb.update(TEST_ANSWER_TABLE, args, TEST_ANSWER_QUESTION_ID + "=" + questionId, null) > 0;
    }

    /**
     * Matches by choice_id, so every answer row carrying that choice id gets the new pick.
     */
    public boolean updateTestAnswer(long choiceId, int userAnswer) {
        ContentValues args = new ContentValues();
        args.put(TEST_ANSWER_USER_ANSWER, userAnswer);

        return mDb.update(TEST_ANSWER_TABLE, args, TEST_ANSWER_CHOICE_ID + "=" + choiceId, null) > 0;
    }

}
