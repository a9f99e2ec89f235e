/*
 * Robolectric test of the help screen MCHelperActivity, run without the SDK test base. It checks
 * the header title and clicks each question in the question list. After each click the ScrollView
 * must sit at the top of the matching answer layout. Answer and question are paired by resource
 * name: a question whose id name is X expects an answer with id name X_answer. Finally, pressing
 * the header back button must finish the activity.
 */
package com.weldatra.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.weldatra.paysdk.activity.MCHelperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HelperScreenTest {

    @Test
    public void eachQuestionScrollsToItsOwnAnswer() {
        ActivityController<MCHelperActivity> controller = Robolectric.buildActivity(MCHelperActivity.class).setup();
        MCHelperActivity activity = controller.get();
        TextView title = activity.findViewById(id(activity, "tv_mch_header_title"));
        assertEquals("帮助", title.getText().toString());
        ScrollView scrollView = activity.findViewById(id(activity, "scrollView"));
        LinearLayout questions = activity.findViewById(id(activity, "mch_helper_question"));
        // At least four questions must be present, so an empty or truncated list fails here.
        assertTrue(questions.getChildCount() >= 4);
        // Walks the questions from last to first, so each check follows a scroll already made by a
        // previous click.
        for (int i = questions.getChildCount() - 1; i >= 0; i--) {
            TextView question = (TextView) questions.getChildAt(i);
            question.performClick();
            String name = activity.getResources().getResourceEntryName(question.getId());
            LinearLayout answer = activity.findViewById(id(activity, name + "_answer"));
            // A top of 0 would also match an unscrolled view, so it is rejected to make the next
            // equality meaningful.
            assertTrue(answer.getTop() > 0);
            assertEquals(answer.getTop(), scrollView.getScrollY());
        }
        activity.findViewById(id(activity, "iv_mch_header_back")).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * getIdentifier returns 0 for an unknown name, so a renamed view makes findViewById return
     * null and the test fail.
     */
    private static int id(MCHelperActivity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}
