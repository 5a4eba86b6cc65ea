/*
 * Robolectric tests of the content providers through the application's ContentResolver. They cover
 * the common insert, bulk insert, query, update and delete paths on collection and item URIs. They
 * also check that each gathering's number in the URI keeps its rows apart. Two providers get their
 * own checks: the answer provider's update by id, and the list that joins a survey's questions
 * with one event's answers.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.zenmebex.android.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Stores every value as a string, so ids go in as text such as "4".
     */
    private static ContentValues values(String key, Object value) {
        ContentValues values = new ContentValues();
        values.put(key, value.toString());
        return values;
    }

    @Test
    public void eachProviderServesItsTableByCollectionAndItemUriPerGathering() {
        Uri[] collections = {EventProvider.getContentUri(1), SurveyProvider.getContentUri(1), SiteMapProvider.getContentUri(1),
                LocationProvider.getContentUri(1), EventSurveryResponseProvider.getContentUri(1)};
        for (Uri collection : collections) {
            // The response provider's key column is id; the other four use _id.
            String key = collection == collections[4] ? "id" : "_id";
            // insert returns an item URI, which is then used to query and update that one row.
            Uri item = resolver.insert(collection, values(key, 4));
            assertEquals(2, resolver.bulkInsert(collection, new ContentValues[]{values(key, 5), values(key, 6)}));
            assertEquals("4 5 6", Start.rows(collection, key));
            assertEquals("4", Start.rows(item, key));

            assertEquals(1, resolver.update(item, values(key, 7), null, null));
            // Deletes work both through an item URI, made by appending the key to the collection,
            // and through a selection on the collection; each removes one row.
            assertEquals(1, resolver.delete(Uri.withAppendedPath(collection, "5"), null, null));
            assertEquals(1, resolver.delete(collection, key + " = ?", new String[]{"6"}));
            assertEquals("7", Start.rows(collection, key));
            // Replacing "/1/" with "/2/" addresses gathering 2, which must see none of gathering
            // 1's rows.
            assertEquals("", Start.rows(Uri.parse(collection.toString().replace("/1/", "/2/")), key));
        }
    }

    @Test
    public void answersAreUpdatedByTheIdInTheirValuesAndRefusedWithoutIt() {
        Uri answers = EventSurveyAnswerProvider.getContentUri(1);
        // Rows inserted without an id get ids 1 and 2 in insert order.
        resolver.bulkInsert(answers, new ContentValues[]{values("answer", "a"), values("answer", "b")});
        ContentValues update = values("id", 2);
        update.put("answer", "c");
        // On the collection URI, the row to update is chosen by the id inside the values.
        assertEquals(1, resolver.update(answers, update, null, null));
        assertEquals("1=a 2=c", Start.rows(answers, "id", "answer"));

        try {
            // Without an id in the values, update throws UnsupportedOperationException.
            resolver.update(answers, values("answer", "d"), null, null);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        try {
            // An item URI is refused with IllegalArgumentException, even for a query.
            resolver.query(Uri.withAppendedPath(answers, "1"), null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void eventSurveyAnswersListEveryQuestionOfTheSurveyWithThatEventsAnswer() {
        // Question _id 11 has id 2, and _id 12 has id 1. The answer for event 9 must not leak into
        // event 3's list.
        Start.exec(1, "INSERT INTO survey_questions (_id, id, survey_id) VALUES (11, 2, 2), (12, 1, 2);\n"
                + "INSERT INTO event_survey_answers (event_id, survey_id, survey_question_id, answer) VALUES (3, 2, 11, 'yes'), (9, 2, 12, 'no')");
        assertEquals("1=12=null 2=11=yes",
                Start.rows(SurveyQuestionProvider.getEventSurveyAnswersUri(1, 3), "survey_questions.id", "survey_questions._id", "sa.answer"));
    }
}
