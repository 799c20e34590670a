/*
 * Shows the song exercise of a pronunciation lesson and records the lesson as finished. The Lesson
 * arrives as the serializable intent extra "lesson" and must be present, because the toolbar, the
 * thumbnail and song playback all read it. The play image opens VimeoVideoActivity with the
 * lesson's song id. The finish button either posts completion to the server or returns to
 * PronunciationCourseLessonsActivity, depending on the current and completed lesson counters in
 * preferences that the lessons list writes. Both actions need a network connection and show a
 * toast otherwise.
 */
package com.alvatia.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvatia.android.model.Lesson;
import com.alvatia.android.prefs.AlvatiaPrefs;
import com.alvatia.android.util.NetworkConnectivity;
import com.alvatia.android.util.Util;
import com.alvatia.android.volley.VolleySingleton;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import net.bohush.geometricprogressview.GeometricProgressView;

import org.json.JSONException;
import org.json.JSONObject;

public class PronunciationCourseLessonSongExerciseSectionActivity
    extends AppCompatActivity implements View.OnClickListener {
  private Toolbar toolBar;
  private RelativeLayout relativeLayout_over_vid_thumb, step1_rel, step2_rel, step3_rel, step_one,
      step_two, step_three;
  private ImageView player_iv, vid_thumb;
  private Lesson lesson;
  private TextView lesson_num_tv, lesson_info_tv;
  /**
   * Preference store for the user id, the current lesson number set when a lesson is opened from
   * the list, and the completed-lessons counter that decides which lessons are unlocked.
   */
  private AlvatiaPrefs prefs;
  private Button finish_bt;
  private View stepper_layout_inc, divider1_tv, divider2_tv;
  /**
   * Spinner shown while the completion request is in flight; both the success and error callbacks
   * hide it.
   */
  private GeometricProgressView progressView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pronunciation_course_lesson_song_exercise_section);
    initialize();
    setListener();
  }

  /**
   * Order matters here. The lesson must be read from the intent before setDrawer puts its number
   * in the toolbar. The stepper views must be found inside the included layout before
   * setDefaultStepper colours them.
   */
  private void initialize() {
    progressView = (GeometricProgressView) findViewById(R.id.progressView);
    prefs = AlvatiaPrefs.getInstance(PronunciationCourseLessonSongExerciseSectionActivity.this);

    lesson_info_tv = (TextView) findViewById(R.id.lesson_info_tv);

    // The caller must supply this extra, because setDrawer and the Picasso load below both
    // dereference lesson.
    lesson = (Lesson) getIntent().getSerializableExtra("lesson");
    setDrawer();
    lesson_num_tv = (TextView) findViewById(R.id.lesson_num_tv);

    finish_bt = (Button) findViewById(R.id.finish_bt);

    stepper_layout_inc = findViewById(R.id.stepper_layout_inc);
    step1_rel = (RelativeLayout) stepper_layout_inc.findViewById(R.id.step1_rel);
    step2_rel = (RelativeLayout) stepper_layout_inc.findViewById(R.id.step2_rel);
    step3_rel = (RelativeLayout) stepper_layout_inc.findViewById(R.id.step3_rel);
    divider1_tv = stepper_layout_inc.findViewById(R.id.divider1_tv);
    divider2_tv = stepper_layout_inc.findViewById(R.id.divider2_tv);
    setDefaultStepper();

    player_iv = (ImageView) findViewById(R.id.player_iv);
    relativeLayout_over_vid_thumb =
        (RelativeLayout) findViewById(R.id.relativeLayout_over_vid_thumb);
    vid_thumb = (ImageView) findViewById(R.id.vid_thumb);
    // Any exception while starting the thumbnail load is printed and ignored, so a bad preview
    // value does not stop the rest of setup or the label text from being applied.
    try {
      Picasso.with(PronunciationCourseLessonSongExerciseSectionActivity.this)
          .load(lesson.getSong_preview())
          .error(R.drawable.img_placeholder)
          .placeholder(R.drawable.img_placeholder)
          .into(vid_thumb);
    } catch (Exception e) {
      e.printStackTrace();
    }
    setInitialLabels();
  }

  /**
   * Label text comes from Util.getLabelString by numeric index rather than from string resources,
   * so these views show whatever that lookup returns for the given indices.
   */
  private void setInitialLabels() {
    lesson_info_tv.setText(Util.getLabelString(this, 59));

    finish_bt.setText(Util.getLabelString(this, 60));
  }

  /**
   * All three step circles and both connecting dividers get the same green drawable and colour, so
   * the stepper shows every step in one reached state.
   */
  private void setDefaultStepper() {
    step1_rel.setBackground(getResources().getDrawable(R.drawable.circle_green_drawable));
    step2_rel.setBackground(getResources().getDrawable(R.drawable.circle_green_drawable));
    step3_rel.setBackground(getResources().getDrawable(R.drawable.circle_green_drawable));
    divider1_tv.setBackgroundColor(getResources().getColor(R.color.color_green));
    divider2_tv.setBackgroundColor(getResources().getColor(R.color.color_green));
  }

  private void setListener() {
    finish_bt.setOnClickListener(this);
    player_iv.setOnClickListener(this);
  }

  private void setDrawer() {
    toolBar = (Toolbar) findViewById(R.id.toolBar);
    String title = getResources().getString(R.string.pronunciation_express_course_txt);
    String text = getResources().getString(R.string.lesson_hash_txt) + lesson.getLesson_no();
    Util.setToolbarStyleWithExtraFeature(
        PronunciationCourseLessonSongExerciseSectionActivity.this, toolBar, title, text);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.finish_bt:
        if (NetworkConnectivity.isConnected(
            PronunciationCourseLessonSongExerciseSectionActivity.this)) {
          // The counters are equal only when the opened lesson is the newest unlocked one. With
          // three completed, opening list position 2 sets current to 3, so finishing posts
          // completion. Opening position 0 sets current to 1, so finishing just returns to the
          // list without a request.
          if (prefs.getCurrentLesson() == prefs.getCompletedLessons()) {
            setCompletedLessons();
          } else {
            // Going back to the lessons list makes it reload in its onResume, so its unlock flags
            // are rebuilt from the counter.
            Util.callActivityWithFinish(
                PronunciationCourseLessonSongExerciseSectionActivity.this,
                PronunciationCourseLessonsActivity.class);
          }
        } else {
          Toast.makeText(
                  PronunciationCourseLessonSongExerciseSectionActivity.this,
                  R.string.no_internet_for_operation_txt,
                  Toast.LENGTH_SHORT)
              .show();
        }
        break;

      case R.id.player_iv:
        if (NetworkConnectivity.isConnected(
            PronunciationCourseLessonSongExerciseSectionActivity.this)) {
          // Null and empty song ids are both treated as missing media and reported with a toast
          // instead of opening the player.
          if (lesson.getSong() != null && !lesson.getSong().isEmpty()) {
            startActivity(
                new Intent(
                        PronunciationCourseLessonSongExerciseSectionActivity.this,
                        VimeoVideoActivity.class)
                    .putExtra("vimeo_vid_id", lesson.getSong()));
          } else {
            Toast.makeText(
                    PronunciationCourseLessonSongExerciseSectionActivity.this,
                    R.string.error_no_media_txt,
                    Toast.LENGTH_SHORT)
                .show();
          }
        } else {
          Toast.makeText(
                  PronunciationCourseLessonSongExerciseSectionActivity.this,
                  R.string.no_internet_for_operation_txt,
                  Toast.LENGTH_SHORT)
              .show();
        }
        break;
    }
  }

  /**
   * Back presses do nothing, so this screen is left only through the finish button's navigation.
   */
  @Override
  public void onBackPressed() {}

  /**
   * Posts the user id and the next lesson number to the completion endpoint. The local counter
   * advances only after the server answers with Status 200 and a Message equal to Success,
   * ignoring case.
   */
  private void setCompletedLessons() {
    progressView.setVisibility(View.VISIBLE);
    StringRequest stringRequest =
        new StringRequest(
            Request.Method.POST,
            "https://learning.example/api/complete_lesson.php",
            new Response.Listener<String>() {
              @Override
              public void onResponse(String response) {
                progressView.setVisibility(View.GONE);
                try {
                  JSONObject jsonObject = new JSONObject(response);
                  System.out.println("RESPONSE: " + jsonObject.toString());
                  // For any other status or message, the server's Message text is shown as a toast
                  // and the counter is left unchanged.
                  if (jsonObject.getInt("Status") == 200
                      && jsonObject
                          .getString("Message")
                          .equalsIgnoreCase("Success")) {
                    System.out.println("LS NO:" + lesson.getLesson_no() + 1);
                    // Stores lesson_no plus one; lesson 3 becomes 4, which makes list index 3 pass
                    // the i < completed unlock test on the next list load.
                    prefs.setCompletedLessons(lesson.getLesson_no() + 1);
                    Util.callActivityWithFinish(
                        PronunciationCourseLessonSongExerciseSectionActivity.this,
                        PronunciationCourseLessonsActivity.class);
                  } else {
                    Toast.makeText(
                            PronunciationCourseLessonSongExerciseSectionActivity.this,
                            jsonObject.getString("Message"),
                            Toast.LENGTH_SHORT)
                        .show();
                  }
                } catch (JSONException e) {
                  // A body that is not JSON, or that lacks Status or Message, ends here with only
                  // a generic error toast; nothing is stored, so finish can be pressed again.
                  e.printStackTrace();
                  Toast.makeText(
                          PronunciationCourseLessonSongExerciseSectionActivity.this,
                          R.string.request_error_txt,
                          Toast.LENGTH_SHORT)
                      .show();
                }
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures hide the spinner and show the same generic toast
                // without touching the counter.
                progressView.setVisibility(View.GONE);
                System.out.println(error.getMessage());
                Toast.makeText(
                        PronunciationCourseLessonSongExerciseSectionActivity.this,
                        R.string.request_error_txt,
                        Toast.LENGTH_SHORT)
                    .show();
              }
            }) {
          @Override
          protected Map<String, String> getParams() throws AuthFailureError {
            // Volley calls getParams when it builds the form-encoded POST body, so the counter is
            // read at send time. The int addition runs before the string concatenation, so a
            // counter of 3 sends lesson=4, not 31.
            Map<String, String> params = new HashMap<>();
            params.put("id", prefs.getUserId() + "");
            params.put("lesson", prefs.getCompletedLessons() + 1 + "");
            return params;
          }
        };

    // add to volley request queue
    VolleySingleton.getInstance(PronunciationCourseLessonSongExerciseSectionActivity.this)
        .addToRequestQueue(stringRequest);
  }
}
