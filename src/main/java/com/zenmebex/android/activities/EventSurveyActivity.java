/*
 * Shows one survey for an event as a list of questions and saves the user's answers when they
 * submit. Loader 0 fetches the survey's name for the title and triggers view tracking. Loader 1
 * fetches the survey's questions with each one's stored answer into SurveyQuestionCursorAdapter,
 * which shows a yes/no spinner, rating bar, comment field or choice spinner depending on the
 * question type. Edits collect in the adapter's AnswerMap, which is saved into instance state and
 * read back into currentAnswers. On submit, the listener makes sure a survey response row exists
 * or is flagged for re-upload, creates or updates one answer row per question, starts the upload
 * service and leaves the screen.
 */
package com.zenmebex.android.activities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.loaders.CursorAdapterLoader;
import com.zenmebex.android.data.providers.EventProvider;
import com.zenmebex.android.data.providers.EventSurveryResponseProvider;
import com.zenmebex.android.data.providers.EventSurveyAnswerProvider;
import com.zenmebex.android.data.providers.SurveyProvider;
import com.zenmebex.android.data.providers.SurveyQuestionProvider;
import com.zenmebex.android.services.UserEntityUploadService;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.SimpleTextWatcher;
import com.zenmebex.android.widget.StaticListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventSurveyActivity extends FeatureActivity implements LoaderManager.LoaderCallbacks<Cursor> {
  /**
   * Read from the intent extras in onCreate and defaults to 0 when the extra is missing; the
   * tracking path uses surveyId.
   */
  private long eventId;
  private long surveyId;

  /**
   * Loader id 1. It also owns the adapter that the list shows, which the submit listener and
   * onSaveInstanceState both use.
   */
  SurveyQuestionListLoader surveyQuestionListLoader;
  /**
   * Answers restored from instance state, keyed by question id. It is null on a fresh start, and
   * bindView prefers these answers over the stored ones.
   */
  Bundle currentAnswers;

  public EventSurveyActivity() {
    super("events", false);
  }

  @Override
  protected void applyDesignCustomizations() {
    super.applyDesignCustomizations();

    // Paints the whole content area with the "bg" default color after the superclass
    // customizations run.
    findViewById(android.R.id.content).setBackgroundColor(ColorMap.defaultColorValues.get("bg"));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.event_survey_view);

    eventId = getIntent().getLongExtra("event_id", 0);
    surveyId = getIntent().getLongExtra("survey_id", 0);

    StaticListView surveyQuestionListView = findViewById(R.id.survey_question_list);
    // The question query is scoped by the active gathering and this event id, while the survey
    // filter comes later from the loader args.
    surveyQuestionListLoader = new SurveyQuestionListLoader(this, eventId);
    surveyQuestionListView.setAdapter(surveyQuestionListLoader.getAdapter());

    // The listener gets the same adapter instance the list shows, so it reads exactly the answers
    // the user entered.
    findViewById(R.id.submit_button).setOnClickListener(
        new SurveyResponseSubmissionListener((SurveyQuestionCursorAdapter) surveyQuestionListLoader.getAdapter()));

    // This must be set before the loaders start, because bindView reads currentAnswers when the
    // question rows are first bound.
    if (savedInstanceState != null) {
      currentAnswers = savedInstanceState.getBundle("current_answers");
    }

    // Both loaders get the intent extras as args, so each one reads "survey_id" from them. Loader
    // 0 reports back to this activity and loader 1 to the question loader.
    getSupportLoaderManager().initLoader(0, getIntent().getExtras(), this);
    getSupportLoaderManager().initLoader(1, getIntent().getExtras(), surveyQuestionListLoader);
  }

  @Override
  String getTrackingScreen() {
    return "surveys/edit";
  }

  @Override
  String getTrackingTitle() {
    return String.format("Survey - %s", getTitle());
  }

  @Override
  String getTrackingPath() {
    // For example, gathering id 7 and surveyId 3 give "/apps/901/gatherings/7/surveys/3".
    return String.format("/apps/%d/gatherings/%d/surveys/%d", 901, getActiveGathering().getId(), surveyId);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Stores only the in-progress AnswerMap as a Bundle of question id to answer string. onCreate
    // reads it back under the same key.
    outState.putBundle("current_answers", ((SurveyQuestionCursorAdapter)surveyQuestionListLoader.getAdapter()).getAnswers().getBundle());
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // onLoadFinished reads the name by its position, index 1, so the order here matters.
    String[] projection = {"_id", "name"};

    return new CursorLoader(
        this,
        SurveyProvider.getContentUri(getActiveGathering().getId(), args.getLong("survey_id")),
        projection,
        null,
        null,
        null
        );
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    // Only the first row is used. An empty cursor leaves the title unchanged, but the view is
    // still tracked.
    if (cursor.moveToFirst()) {
      setTitle(cursor.getString(1));
    }

    // This runs after setTitle so that getTrackingTitle picks up the survey name.
    trackView();
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // Do nothing
  }

  /**
   * Persists the adapter's answers when the submit view is clicked. The event and survey ids are
   * read from the intent again rather than from the activity's fields.
   */
  private class SurveyResponseSubmissionListener implements View.OnClickListener {
    SurveyQuestionCursorAdapter adapter;

    public SurveyResponseSubmissionListener(SurveyQuestionCursorAdapter adapter) {
      this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {

      // size() also counts questions whose answer was cleared to null, so those still trigger a
      // save. With no entries at all, nothing is written and the screen simply closes.
      AnswerMap answers = adapter.getAnswers();
      if (answers.size() > 0) {
        long eventId = getIntent().getLongExtra("event_id", 0);
        long surveyId = getIntent().getLongExtra("survey_id", 0);

        // The response row is handled first, then the answer rows, and only after both does the
        // upload service start.
        findOrCreateSurveyResponse(eventId, surveyId );
        createOrUpdateSurveyAnswers(eventId, surveyId, answers.toContentValues(eventId, surveyId));
        UserEntityUploadService.uploadSurveyResponses(EventSurveyActivity.this, getActiveGathering());
      }

      onBackPressed();
    }

    /**
     * Splits answers into updates, where a stored row exists for the same survey_question_id under
     * this event and survey, and creates for everything else. For example, with stored rows for
     * questions "4" and "9" and answers for "4" and "12", "4" is updated and "12" is inserted.
     */
    void createOrUpdateSurveyAnswers(long eventId, long surveyId, Collection<ContentValues> answers) {
      Uri surveyAnswersUri = EventSurveyAnswerProvider.getContentUri(getActiveGathering().getId());
      // Starts as a copy of every answer, and matched entries are removed after the scan.
      ArrayList<ContentValues> creates = new ArrayList<ContentValues>(answers);
      ArrayList<ContentValues> updates = new ArrayList<ContentValues>();

      Cursor existingAnswers = getContentResolver().query(
          surveyAnswersUri,
          new String[]{"id", "survey_question_id"},
          "event_id = ? AND survey_id = ?",
          new String[]{String.valueOf(eventId), String.valueOf(surveyId)},
          null );

      for (int row = 0; row < existingAnswers.getCount(); row++) {
        existingAnswers.moveToPosition(row);
        // Read as a string because the answer values hold the question id as a String key, and
        // equals would fail against a number.
        String questionId = existingAnswers.getString(1);

        for (ContentValues values : answers) {
          if (values.get("survey_question_id").equals(questionId)) {
            // updateRecords passes no selection, so the stored row's id travels only inside these
            // values.
            values.put("id", existingAnswers.getInt(0));
            updates.add(values);
          }
        }
      }

      existingAnswers.close();

      // The entries added to updates are the same objects held in creates, so removeAll leaves
      // only new answers.
      creates.removeAll(updates);
      // All updates are issued one by one before a single bulk insert for the new rows.
      updateRecords(surveyAnswersUri, updates);
      createRecords(surveyAnswersUri, creates);
    }

    /**
     * Looks up the response row for this event and survey by its id column. Only the first match
     * is used.
     */
    void findOrCreateSurveyResponse(long eventId, long surveyId) {
      long surveyResponseId = 0;
      Cursor eventSurveyResponses = getContentResolver().query(
          EventSurveryResponseProvider.getContentUri(getActiveGathering().getId()),
          new String[]{"id"},
          "event_id = ? AND survey_id = ?",
          new String[]{String.valueOf(eventId), String.valueOf(surveyId)},
          null
          );

      if (eventSurveyResponses.moveToFirst()) {
        surveyResponseId = eventSurveyResponses.getLong(0);
      }

      eventSurveyResponses.close();

      // If no row was found the id stays 0, and a new response row is inserted.
      if (surveyResponseId == 0) {
        ContentValues surveyResponse = new ContentValues();
        surveyResponse.put("event_id", eventId);
        surveyResponse.put("survey_id", surveyId);

        getContentResolver().insert(
            EventSurveryResponseProvider.getContentUri(getActiveGathering().getId()),
            surveyResponse
            );

        // Notifies observers of this event's URI that a new response row exists.
        getContentResolver().notifyChange(EventProvider.getContentUri(getActiveGathering().getId(), eventId), null);
      } else {
        // Clearing the upload time marks the existing response for upload again
        ContentValues surveyResponse = new ContentValues();
        surveyResponse.putNull("uploaded_at");

        getContentResolver().update(
            EventSurveryResponseProvider.getContentUri(getActiveGathering().getId()),
            surveyResponse,
            "id = ?",
            new String[]{ String.valueOf(surveyResponseId) }
            );
      }
    }

    /**
     * Copies the values into an array for one bulkInsert call; an empty collection gives a
     * zero-length array.
     */
    void createRecords(Uri uri, Collection<ContentValues> values) {
      ContentValues[] contentValues = new ContentValues[values.size()];
      values.toArray(contentValues);
      getContentResolver().bulkInsert(uri, contentValues);
    }

    /**
     * Issues one update per record with a null selection and null arguments.
     */
    void updateRecords(Uri uri, ArrayList<ContentValues> values) {
      for (ContentValues recordValues : values) {
        getContentResolver().update(uri, recordValues, null, null);
      }
    }
  }

  /**
   * Fills in CursorAdapterLoader's hooks for one event's survey questions: the adapter,
   * projection, selection on survey_id and sort order.
   */
  private class SurveyQuestionListLoader extends CursorAdapterLoader {

    Bundle savedInstanceState;

    SurveyQuestionListLoader(Context context, long eventId) {
      initializeLoader(
          context,
          R.layout.survey_question_list_item,
          SurveyQuestionProvider.getEventSurveyAnswersUri(getActiveGathering().getId(), eventId)
          );
    }

    @Override
    protected CursorAdapter createAdapter(Context context, int listItemResourceId) {
      return new SurveyQuestionCursorAdapter(context);
    }

    @Override
    protected String[] createProjection(Bundle loaderArgs) {
      // The id is aliased to _id because CursorAdapter requires that column. bindView reads the
      // answer column under the name "answer".
      return new String[]{"survey_questions._id as _id", "name", "question_type", "question_data", "sa.answer"};
    }

    @Override
    protected void prepareLoaderSelection(Bundle loaderArgs, String[] projection, List<String> selection,
        List<String> selectionArgs) {
      // The survey id comes from the loader args, which are the intent extras.
      selection.add("survey_questions.survey_id = ?");
      selectionArgs.add(String.valueOf(loaderArgs.getLong("survey_id")));
    }

    @Override
    protected String createSortOrder(Bundle loaderArgs) {
      return "survey_questions.id";
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
      super.onLoadFinished(loader, cursor);
      // Stopping the loader after the first delivery keeps later content changes from reloading
      // the cursor and rebinding rows over the user's edits.
      loader.stopLoading();
    }
  }

  private class SurveyQuestionCursorAdapter extends CursorAdapter {

    /**
     * Holds only questions the user changed or that were restored from saved state, keyed by
     * question id. A null value means a cleared answer.
     */
    AnswerMap answers = new AnswerMap();

    public SurveyQuestionCursorAdapter(Context context) {
      // Starts with no cursor; the loader delivers the cursor later.
      super(context, null, 0);
    }

    public AnswerMap getAnswers() {
      return answers;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
      CursorHelper c = new CursorHelper(cursor);

      final String questionId = c.getString("_id");
      String questionName = c.getString("name");
      String questionType = c.getString("question_type");
      String questionData = c.getString("question_data");
      String answer = c.getString("answer");

      View yesNoQuestionView = view.findViewById(R.id.yes_no_question);
      View ratingQuestionView = view.findViewById(R.id.rating_question);
      View commentQuestionView = view.findViewById(R.id.comment_question);
      View choiceQuestionView = view.findViewById(R.id.choice_question);

      // All four question views are hidden first, and at most one is shown below by type. An
      // unknown type leaves the row empty.
      yesNoQuestionView.setVisibility(View.GONE);
      ratingQuestionView.setVisibility(View.GONE);
      commentQuestionView.setVisibility(View.GONE);
      choiceQuestionView.setVisibility(View.GONE);

      // A restored answer overrides the stored one and is copied into the map, so it is submitted
      // even if the user doesn't touch it again.
      if (currentAnswers != null && currentAnswers.containsKey(questionId)) {
        answer = currentAnswers.getString(questionId);
        answers.put(questionId, answer);
      }

      if (questionType.equals("yes-no")) {
        ((TextView)yesNoQuestionView.findViewById(R.id.survey_question_label)).setText(questionName);

        Spinner spinner = yesNoQuestionView.findViewById(R.id.yes_no_spinner);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(EventSurveyActivity.this, R.array.yes_no_answers, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        if (answer != null) {
          // Position 0 is left for no answer, matching the position > 0 check below. Any non-null
          // answer other than "yes" selects position 2.
          spinner.setSelection(answer.equals("yes") ? 1 : 2);
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

          @Override
          public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position > 0) {
              // The item text is lowercased, so "Yes" would be stored as "yes", the form the check
              // above compares with.
              answers.put(questionId, ((String)parent.getItemAtPosition(position)).toLowerCase());
            } else if (answers.containsKey(questionId)) {
              // The spinner reports its first placeholder selection too; only a real change clears.
              onNothingSelected(parent);
            }
          }

          @Override
          public void onNothingSelected(AdapterView<?> parent) {
            // The entry is kept with a null value rather than removed, so the cleared answer is
            // still written on submit.
            answers.put(questionId, null);
          }
        });

        yesNoQuestionView.setVisibility(View.VISIBLE);
      } else if (questionType.equals("rating")) {
        ((TextView)ratingQuestionView.findViewById(R.id.survey_question_label)).setText(questionName);

        RatingBar ratingBar = ratingQuestionView.findViewById(R.id.survey_rating_bar);

        if (answer != null) {
          // A stored answer that is not a number makes Float.valueOf throw.
          ratingBar.setRating(Float.valueOf(answer));
        }

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

          @Override
          public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            // The rating is truncated to a whole number before storing, so 3.5 becomes "3". The
            // listener is attached after the stored rating is set, so restoring a value records
            // nothing.
            answers.put(questionId, String.valueOf((int)rating));
          }
        });

        ratingQuestionView.setVisibility(View.VISIBLE);
      } else if (questionType.equals("comment")) {
        ((TextView)commentQuestionView.findViewById(R.id.survey_question_label)).setText(questionName);
        EditText editText = commentQuestionView.findViewById(R.id.survey_comment_field);

        // The watcher is added after this setText, so showing the stored text doesn't enter the
        // answer map.
        if (answer != null) {
          editText.setText(answer);
        }

        editText.addTextChangedListener(new SimpleTextWatcher() {

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Stores the whole text on every change. Deleting everything stores "" rather than
            // null.
            answers.put(questionId, s.toString());
          }
        });

        commentQuestionView.setVisibility(View.VISIBLE);
      } else if (questionType.equals("choice")) {
        ((TextView)choiceQuestionView.findViewById(R.id.survey_question_label)).setText(questionName);
        Spinner spinner = choiceQuestionView.findViewById(R.id.survey_choice_spinner);

        // Splits on "|" and trims the spaces around it, so "Red | Green|Blue" becomes Red, Green
        // and Blue.
        final List<String> options = new ArrayList<String>(Arrays.asList(questionData.split("\\s*\\|\\s*")));
        // The placeholder at index 0 shifts every option up by one, which is why only position > 0
        // counts as an answer.
        options.add(0, getResources().getString(R.string.please_select));

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(EventSurveyActivity.this, android.R.layout.simple_spinner_item, options);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        if (answer != null) {
          // The stored answer is matched against the options by its exact text.
          spinner.setSelection(options.indexOf(answer));
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

          @Override
          public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position > 0) {
              // Choice answers are stored exactly as the option text, without the lowercasing used
              // for yes/no.
              answers.put(questionId, (String)parent.getItemAtPosition(position));
            } else if (answers.containsKey(questionId)) {
              onNothingSelected(parent);
            }
          }

          @Override
          public void onNothingSelected(AdapterView<?> parent) {
            answers.put(questionId, null);
          }
        });

        choiceQuestionView.setVisibility(View.VISIBLE);
      }

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
      // Binds immediately after inflating the row layout without attaching it to the parent.
      View v = LayoutInflater.from(context).inflate(R.layout.survey_question_list_item, parent, false);
      bindView(v, context, cursor);
      return v;
    }
  }

  /**
   * Question id to answer text. It converts to provider rows for saving and to a Bundle for
   * instance state.
   */
  @SuppressWarnings("serial")
  private class AnswerMap extends HashMap<String, String> {
    /**
     * Builds one row per entry with survey_question_id, event_id, survey_id and answer, including
     * entries whose answer is null.
     */
    public List<ContentValues> toContentValues(long eventId, long surveyId ) {
      List<ContentValues> answers = new ArrayList<ContentValues>(size());
      ContentValues contentValues;

      for (Map.Entry<String, String> entry : entrySet()) {
        // There is room for five values: the four put here plus the id that
        // createOrUpdateSurveyAnswers adds for existing rows.
        contentValues = new ContentValues(5);
        contentValues.put("survey_question_id", entry.getKey());
        contentValues.put("event_id", eventId);
        contentValues.put("survey_id", surveyId);
        contentValues.put("answer", entry.getValue());
        answers.add(contentValues);
      }

      return answers;
    }

    /**
     * Null answers are kept as null strings, so after a restore bindView still finds the key and
     * treats the answer as cleared.
     */
    public Bundle getBundle() {
      Bundle bundle = new Bundle();

      for (Map.Entry<String, String> entry : entrySet()) {
        bundle.putString(entry.getKey(), entry.getValue());
      }

      return bundle;
    }
  }
}
