/*
 * Launches the start screen under Robolectric and checks what onCreate leaves behind: a non-empty
 * copied bank file, a recorded screen width, and a list of the fixed entry followed by the bank's
 * two categories in order.
 */
package com.bratavan.app.english_abc_quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MobileLearningTest {

    @Test
    public void launchCopiesTheBankAndListsCategories() {
        MobileLearning activity = Robolectric.buildActivity(MobileLearning.class).setup().get();

        assertTrue(activity.getDatabasePath("questions.db").length() > 0);
        assertTrue(MobileLearning.SCREEN_WIDTH > 0);
        ListView list = activity.findViewById(R.id.category_list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("All Categories", list.getAdapter().getItem(0));
        assertEquals("Grammar", list.getAdapter().getItem(1));
        assertEquals("Vocabulary", list.getAdapter().getItem(2));
    }
}
