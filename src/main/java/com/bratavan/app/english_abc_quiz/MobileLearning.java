/*
 * Builds the start screen. It records the display width, opens the database handle, lists a fixed
 * "All Categories" entry followed by one entry per category row, and wires list taps to study mode
 * and the test button to TestSimulator. startStudy chooses the question cursor from the tapped
 * label and passes the first question's id, index 0, the category and the question's title as
 * extras.
 */
package com.bratavan.app.english_abc_quiz;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * The launcher. It opens the shared database handle that every other screen uses, then lists
 * "All Categories" and each category for study mode, with a button into the test.
 */
public class MobileLearning extends Activity {

	/** The display's width in pixels, which TestPerformanceActivity's pie sizes itself from. */
	public static int SCREEN_WIDTH;

	private DBAdapter mDbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SCREEN_WIDTH = getWindowManager().getDefaultDisplay().getWidth();
		setContentView(R.layout.main);

		mDbHelper = new DBAdapter(this).open();

		// Final so the click listener can read it; the fixed entry sits at position 0, so a list
		// position indexes this list directly.
		final ArrayList<String> categories = new ArrayList<String>();
		categories.add("All Categories");
		Cursor c = mDbHelper.fetchAllCategories();
		while (c.moveToNext()) {
			categories.add(c.getString(c.getColumnIndexOrThrow(DBAdapter.QUESTION_CATEGORY)));
		}
		c.close();

		ListView list = (ListView) findViewById(R.id.category_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, categories));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				startStudy(categories.get(position));
			}
		});

		findViewById(R.id.button_test).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				startActivity(new Intent(MobileLearning.this, TestSimulator.class));
			}
		});
	}

	/** Opens study mode on the first question of the category. */
	private void startStudy(String category) {
		// Only the exact fixed label selects every question; any other text is taken as a category
		// name.
		Cursor questions = category.equals("All Categories") ? mDbHelper.fetchAllQuestions()
				: mDbHelper.fetchQuestions(category);
		// An empty category starts nothing, and the cursor is closed either way.
		if (questions.moveToFirst()) {
			Intent i = new Intent(this, StudyQuestionActivity.class);
			i.putExtra("_id", questions.getLong(questions.getColumnIndexOrThrow(DBAdapter.QUESTION_ID)));
			i.putExtra("QUESTION_INDEX", 0);
			i.putExtra("category", category);
			i.putExtra("title", questions.getString(questions.getColumnIndexOrThrow(DBAdapter.QUESTION_TITLE)));
			startActivity(i);
		}
		questions.close();
	}
}
