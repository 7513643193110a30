/*
 * Opens the questionnaire the way the menu does, by building QuestionnaireActivity from the intent
 * MainActivity started. The tests then check that save appends one line of ratings to the log and
 * closes, and that cancel closes without creating the log.
 */
package edu.zendalix.grafenhorst.tactilevario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.RatingBar;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The questionnaire, opened from the settings menu as the app does. */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireActivityTest {

    private static QuestionnaireActivity openFromMenu(MainActivity main) {
        // Item 0 is the questionnaire.
        AppTestSupport.selectMenuItem(main, 0);
        return Robolectric.buildActivity(QuestionnaireActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static File log(MainActivity main) {
        return main.getFileStreamPath(MainActivity.Constants.getLogFileName());
    }

    @Test
    public void saveAppendsTheRatingsToTheLogAndCloses() throws Exception {
        MainActivity main = AppTestSupport.startApp();
        QuestionnaireActivity questionnaire = openFromMenu(main);
        ViewGroup questions = questionnaire.findViewById(R.id.questionnaire_layout);
        // Three question rows plus two other children. The rows come first, so children 0 to 2
        // hold the rating bars in question order.
        assertEquals(3 + 2, questions.getChildCount());
        ((RatingBar) questions.getChildAt(0).findViewById(R.id.first_rating_stars)).setRating(4);
        ((RatingBar) questions.getChildAt(2).findViewById(R.id.first_rating_stars)).setRating(2);

        questionnaire.findViewById(R.id.save_button).performClick();

        List<String> lines = Files.readAllLines(log(main).toPath());
        String last = lines.get(lines.size() - 1);
        // Ratings 4, unset and 2 give "4 0 2", followed by the twelve-digit timestamp.
        assertTrue(last, last.matches("questionnaire 4 0 2 \\d{12}"));
        assertTrue(questionnaire.isFinishing());
    }

    @Test
    public void cancelClosesWithoutWriting() {
        MainActivity main = AppTestSupport.startApp();
        QuestionnaireActivity questionnaire = openFromMenu(main);

        questionnaire.findViewById(R.id.questionnaire_cancel_button).performClick();

        assertTrue(questionnaire.isFinishing());
        // Nothing was recorded before, so a missing log shows that nothing was written.
        assertFalse(log(main).exists());
    }
}
