/*
 * Robolectric tests of EventSurveyActivity against data seeded for gathering 1: survey 2 with one
 * question of each of the four types, answers for event 3, and one answer for event 9. Each test
 * goes through open(), which builds the activity with the event and survey ids as extras, runs
 * setup() and waits for the loaders before any view is read. field() then reaches into one row of
 * the question list. The tests check the rendered rows, what submit writes to the answer and
 * response providers, the upload service start, and typed input surviving recreation.
 */
package com.zenmebex.android.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;

import com.zenmebex.android.R;
import com.zenmebex.android.Start;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.providers.EventProvider;
import com.zenmebex.android.data.providers.EventSurveryResponseProvider;
import com.zenmebex.android.data.providers.EventSurveyAnswerProvider;
import com.zenmebex.android.services.UserEntityUploadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventSurveyActivityTest {

    @Before
    public void seed() {
        // Questions carry both _id (11–14), which answers reference as survey_question_id, and id
        // (1–4), which orders the list rows. The choice data has spaces around one separator, and
        // the test expects trimmed items. Event 9's answer to question 13 must not show when event
        // 3 is opened.
        Start.exec(1, "INSERT INTO surveys (_id, name) VALUES (2, 'Session feedback');\n"
                + "INSERT INTO survey_questions (_id, id, survey_id, name, question_type, question_data) VALUES"
                + " (11, 1, 2, 'Useful?', 'yes-no', NULL), (12, 2, 2, 'Speaker', 'rating', NULL),"
                + " (13, 3, 2, 'Comments', 'comment', NULL), (14, 4, 2, 'Best part', 'choice', 'Talks | Food|Venue');\n"
                + "INSERT INTO event_survey_answers (event_id, survey_id, survey_question_id, answer) VALUES"
                + " (3, 2, 11, 'no'), (3, 2, 12, '4'), (9, 2, 13, 'other event')");
    }

    /**
     * Always asks for survey 2. It returns the controller rather than the activity so a test can
     * recreate or reopen it. Waiting on the loaders ensures the question rows exist before field()
     * is called.
     */
    private ActivityController<EventSurveyActivity> open(long eventId) throws InterruptedException {
        ActivityController<EventSurveyActivity> controller = Robolectric.buildActivity(EventSurveyActivity.class,
                new Intent().putExtra("event_id", eventId).putExtra("survey_id", 2L)).setup();
        Start.waitForLoaders();
        return controller;
    }

    /**
     * position is the row index in the question list, which follows the questions' id order: row 0
     * is 'Useful?' and row 3 is 'Best part'.
     */
    private static View field(EventSurveyActivity activity, int position, int id) {
        return ((ViewGroup) activity.findViewById(R.id.survey_question_list)).getChildAt(position).findViewById(id);
    }

    @Test
    public void opensWithTheSurveysNameAndEachQuestionWithThisEventsAnswer() throws Exception {
        EventSurveyActivity activity = open(3).get();

        assertEquals("Session feedback", activity.getTitle());
        // With no color set, the content background is expected to be the default "bg" value from
        // ColorMap.
        assertEquals(ColorMap.defaultColorValues.get("bg").intValue(),
                ((ColorDrawable) activity.findViewById(android.R.id.content).getBackground()).getColor());
        // Each row must show only the section matching its question_type (row 0 yes-no, 1 rating,
        // 2 comment, 3 choice), and every other section must be hidden.
        int[] sections = {R.id.yes_no_question, R.id.rating_question, R.id.comment_question, R.id.choice_question};
        for (int position = 0; position < 4; position++) {
            for (int section : sections) {
                assertEquals(section == sections[position], field(activity, position, section).getVisibility() == View.VISIBLE);
            }
        }
        // The stored 'no' is shown as the spinner item "No", and '4' as a rating of 4. The comment
        // row stays empty because 'other event' belongs to event 9.
        assertEquals("No", ((Spinner) field(activity, 0, R.id.yes_no_spinner)).getSelectedItem());
        assertEquals(4f, ((RatingBar) field(activity, 1, R.id.survey_rating_bar)).getRating(), 0);
        assertEquals("", ((EditText) field(activity, 2, R.id.survey_comment_field)).getText().toString());
        Spinner choices = (Spinner) field(activity, 3, R.id.survey_choice_spinner);
        // 'Talks | Food|Venue' yields four items: one leading item, then Talks, Food and Venue, so
        // Food sits at 2. With no stored answer, the leading item stays selected.
        assertEquals(4, choices.getCount());
        assertEquals("Food", choices.getItemAtPosition(2));
        assertEquals(0, choices.getSelectedItemPosition());
    }

    @Test
    public void submitStoresTheAnswersOnceAndMarksTheResponseForUpload() throws Exception {
        EventSurveyActivity activity = open(3).get();
        ((EditText) field(activity, 2, R.id.survey_comment_field)).setText("Great");
        ((Spinner) field(activity, 3, R.id.survey_choice_spinner)).setSelection(2);
        Start.waitForLoaders();
        activity.findViewById(R.id.submit_button).performClick();

        Uri answers = EventSurveyAnswerProvider.getContentUri(1);
        // Rows read as id=survey_question_id=answer. Seeded rows 1–3 are kept and not duplicated.
        // Submit adds row 4 for the comment and row 5 for the choice, stored by its text "Food".
        assertEquals("1=11=no 2=12=4 3=13=other event 4=13=Great 5=14=Food", Start.rows(answers, "id", "survey_question_id", "answer"));
        assertTrue(activity.isFinishing());
        // Submit notifies the URI of event 3 in gathering 1 and starts the upload service.
        assertTrue(shadowOf(activity.getContentResolver()).getNotifiedUris().stream().anyMatch(n -> n.uri.equals(EventProvider.getContentUri(1, 3))));
        assertEquals(UserEntityUploadService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

        ContentValues uploaded = new ContentValues();
        uploaded.put("uploaded_at", "1");
        // Marks every response row uploaded, so the next submit must clear that mark again.
        activity.getContentResolver().update(EventSurveryResponseProvider.getContentUri(1), uploaded, null, null);
        activity = open(3).get();
        ((EditText) field(activity, 2, R.id.survey_comment_field)).setText("Better");
        activity.findViewById(R.id.submit_button).performClick();

        // Resubmitting rewrites row 4 in place ("Great" becomes "Better") instead of adding a row,
        // and row 5 keeps "Food".
        assertEquals("1=11=no 2=12=4 3=13=other event 4=13=Better 5=14=Food", Start.rows(answers, "id", "survey_question_id", "answer"));
        // A single response row for event 3 remains, with uploaded_at back to null, so it is due
        // for upload again.
        assertEquals("3=null", Start.rows(EventSurveryResponseProvider.getContentUri(1), "event_id", "uploaded_at"));
    }

    @Test
    public void submitWithNoAnswersWritesNothingAndCloses() throws Exception {
        // Event 4 has no seeded answers and nothing is entered before submit.
        EventSurveyActivity activity = open(4).get();
        activity.findViewById(R.id.submit_button).performClick();

        assertTrue(activity.isFinishing());
        // An empty string means no response row was written.
        assertEquals("", Start.rows(EventSurveryResponseProvider.getContentUri(1), "id"));
    }

    @Test
    public void answersNotYetSubmittedSurviveRecreation() throws Exception {
        ActivityController<EventSurveyActivity> controller = open(3);
        ((EditText) field(controller.get(), 2, R.id.survey_comment_field)).setText("Kept");
        // recreate() destroys and rebuilds the activity within the same controller. The typed
        // comment must come back instead of the loaded, empty answer.
        controller.recreate();
        Start.waitForLoaders();

        EventSurveyActivity activity = controller.get();
        assertEquals("Kept", ((EditText) field(activity, 2, R.id.survey_comment_field)).getText().toString());
        activity.findViewById(R.id.submit_button).performClick();
        // The restored text is what submit stores.
        assertTrue(Start.rows(EventSurveyAnswerProvider.getContentUri(1), "answer").contains("Kept"));
    }
}
