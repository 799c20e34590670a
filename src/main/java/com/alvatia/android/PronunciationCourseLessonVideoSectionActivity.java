/*
 * Shows the video part of a pronunciation lesson with a transcript web page and decides where the
 * lesson goes next. The Lesson comes in as the "lesson" intent extra and must be present, since
 * the toolbar, lesson number, transcript URL and thumbnail all read it during setup. A lesson with
 * drag-and-drop data moves on to PronunciationCourseLessonDragDropExerciseSectionActivity, which
 * receives the same Lesson. A lesson without it ends here: it either posts completion to the
 * server or returns to the lessons list, using the current and completed counters in preferences.
 * The play image opens VimeoVideoActivity with the lesson's video id.
 */
package com.alvatia.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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

public class PronunciationCourseLessonVideoSectionActivity
    extends AppCompatActivity implements View.OnClickListener {
  private Toolbar toolBar;
  private RelativeLayout relativeLayout_over_vid_thumb;
  private ImageView player_iv, vid_thumb;
  private Lesson lesson;
  /**
   * start_exercises_bt also acts as the finish button when the lesson has no drag-and-drop data;
   * setData changes its label in that case.
   */
  private Button start_exercises_bt, transcript_bt;
  private ScrollView course_desc_sv;
  private WebView transcript_wv;
  private TextView lesson_num_tv;
  private AlvatiaPrefs prefs;
  private GeometricProgressView progressView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pronunciation_course_lesson_video_section);
    initialize();
    setListener();
  }

  /**
   * setInitialLabels must run before setData. setData overwrites the start-exercises label with
   * the finish text for lessons without drag-and-drop, and the later call wins.
   */
  private void initialize() {
    progressView = (GeometricProgressView) findViewById(R.id.progressView);
    prefs =
        AlvatiaPrefs.getInstance(PronunciationCourseLessonVideoSectionActivity.this);

    lesson = (Lesson) getIntent().getSerializableExtra("lesson");
    setDrawer();
    lesson_num_tv = (TextView) findViewById(R.id.lesson_num_tv);
    // The number shown is the one-based list position assigned by the lessons list, not the server
    // id.
    lesson_num_tv.setText(
        getResources().getString(R.string.lesson_hash_txt) + lesson.getLesson_no());

    start_exercises_bt = (Button) findViewById(R.id.start_exercises_bt);
    transcript_bt = (Button) findViewById(R.id.transcript_bt);

    course_desc_sv = (ScrollView) findViewById(R.id.course_desc_sv);
    transcript_wv = (WebView) findViewById(R.id.transcript_wv);

    setInitialLabels();
    setData();
    setWebView();
    // player_iv is looked up here, and setListener runs only after initialize returns, so its
    // click listener is attached to a found view.
    player_iv = (ImageView) findViewById(R.id.player_iv);
    relativeLayout_over_vid_thumb =
        (RelativeLayout) findViewById(R.id.relativeLayout_over_vid_thumb);
    vid_thumb = (ImageView) findViewById(R.id.vid_thumb);
    try {
      Picasso.with(PronunciationCourseLessonVideoSectionActivity.this)
          .load(lesson.getImage())
          .error(R.drawable.img_placeholder)
          .placeholder(R.drawable.img_placeholder)
          .into(vid_thumb);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Both labels come from Util.getLabelString by numeric index; setData may replace the second one
   * afterwards.
   */
  private void setInitialLabels() {
    transcript_bt.setText(Util.getLabelString(this, 51));

    start_exercises_bt.setText(Util.getLabelString(this, 53));
  }

  /**
   * The transcript field is used as a URL and loaded straight into the web view.
   */
  private void setWebView() {
    WebSettings webSettings = transcript_wv.getSettings();
    webSettings.setAllowFileAccess(false);
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setLoadsImagesAutomatically(true);
    webSettings.setUseWideViewPort(true);
    webSettings.setJavaScriptEnabled(true);
    webSettings.setPluginState(WebSettings.PluginState.ON);
    lesson.setTranscript(lesson.getTranscript());
    transcript_wv.loadUrl(lesson.getTranscript());
    // Links tapped inside the transcript load in the same web view; returning true keeps the
    // system from handing them to another app.
    transcript_wv.setWebViewClient(
        new WebViewClient() {
          @Override
          public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
          }
        });
  }

  /**
   * A null DragNDrop means the lessons list found an empty dragndrop object for this lesson. The
   * button then reads as finish, and onClick takes the completion branch.
   */
  private void setData() {
    Log.d("lesson", "" + lesson.getDragNDrop());
    if (lesson.getDragNDrop() == null) {
      Log.d("status", "null");
      start_exercises_bt.setText(getString(R.string.finish_txt));
    } else {
      Log.d("status", "not null");
    }
  }

  private void setListener() {
    start_exercises_bt.setOnClickListener(this);
    transcript_bt.setOnClickListener(this);
    player_iv.setOnClickListener(this);
  }

  private void setDrawer() {
    toolBar = (Toolbar) findViewById(R.id.toolBar);
    String title = getResources().getString(R.string.pronunciation_express_course_txt);
    String text = getResources().getString(R.string.lesson_hash_txt) + lesson.getLesson_no();
    Util.setToolbarStyleWithExtraFeature(
        PronunciationCourseLessonVideoSectionActivity.this, toolBar, title, text);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.start_exercises_bt:
        // When drag-and-drop data exists, the whole Lesson is forwarded and this screen finishes,
        // so the exercise replaces it.
        if (lesson.getDragNDrop() == null) {
          // Equal counters mean the newest unlocked lesson is open, so its completion is sent. For
          // an earlier lesson the app just returns to the list. Connectivity is checked only when
          // a request is needed, so finishing an older lesson works offline.
          if (prefs.getCurrentLesson() == prefs.getCompletedLessons()) {
            if (NetworkConnectivity.isConnected(
                PronunciationCourseLessonVideoSectionActivity.this)) {
              setCompletedLessons();
            } else {
              Toast.makeText(
                      PronunciationCourseLessonVideoSectionActivity.this,
                      R.string.no_internet_for_operation_txt,
                      Toast.LENGTH_SHORT)
                  .show();
            }
          } else {
            Util.callActivityWithFinish(
                PronunciationCourseLessonVideoSectionActivity.this,
                PronunciationCourseLessonsActivity.class);
          }

        } else {
          startActivity(
              new Intent(
                      PronunciationCourseLessonVideoSectionActivity.this,
                      PronunciationCourseLessonDragDropExerciseSectionActivity.class)
                  .putExtra("lesson", lesson));
          finish();
        }
        break;

      case R.id.transcript_bt:
        // INVISIBLE rather than GONE keeps the web view's layout space, so toggling the transcript
        // does not shift the surrounding views.
        if (transcript_wv.getVisibility() == View.VISIBLE) {
          transcript_wv.setVisibility(View.INVISIBLE);
        } else {
          transcript_wv.setVisibility(View.VISIBLE);
        }
        break;

      case R.id.player_iv:
        if (NetworkConnectivity.isConnected(PronunciationCourseLessonVideoSectionActivity.this)) {
          if (lesson.getVideo() != null && !lesson.getVideo().isEmpty()) {
            startActivity(
                new Intent(
                        PronunciationCourseLessonVideoSectionActivity.this, VimeoVideoActivity.class)
                    .putExtra("vimeo_vid_id", lesson.getVideo()));
          } else {
            Toast.makeText(
                    PronunciationCourseLessonVideoSectionActivity.this,
                    R.string.error_no_media_txt,
                    Toast.LENGTH_SHORT)
                .show();
          }
        } else {
          Toast.makeText(
                  PronunciationCourseLessonVideoSectionActivity.this,
                  R.string.no_internet_for_operation_txt,
                  Toast.LENGTH_SHORT)
              .show();
        }
        break;
    }
  }

  /**
   * Back presses do nothing; the screen is left through the start-exercises button or by playing
   * the video.
   */
  @Override
  public void onBackPressed() {}

  /**
   * Sends the same id and lesson parameters as the song exercise screen, with the spinner shown
   * until a callback hides it.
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
                  // Success needs both Status 200 and a Message equal to Success, ignoring case;
                  // otherwise the server's Message is shown and the user stays here.
                  if (jsonObject.getInt("Status") == 200
                      && jsonObject
                          .getString("Message")
                          .equalsIgnoreCase("Success")) {
                    // On success this screen opens PronunciationCourseActivity and does not write
                    // the completed-lessons counter itself.
                    Util.callActivityWithFinish(
                        PronunciationCourseLessonVideoSectionActivity.this,
                        PronunciationCourseActivity.class);
                  } else {
                    Toast.makeText(
                            PronunciationCourseLessonVideoSectionActivity.this,
                            jsonObject.getString("Message"),
                            Toast.LENGTH_SHORT)
                        .show();
                  }
                } catch (JSONException e) {
                  // Malformed or incomplete JSON leaves the user on this screen with a generic
                  // error toast.
                  e.printStackTrace();
                  Toast.makeText(
                          PronunciationCourseLessonVideoSectionActivity.this,
                          R.string.request_error_txt,
                          Toast.LENGTH_SHORT)
                      .show();
                }
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures hide the spinner and show the generic error toast, so
                // the button can be pressed again.
                progressView.setVisibility(View.GONE);
                System.out.println(error.getMessage());
                Toast.makeText(
                        PronunciationCourseLessonVideoSectionActivity.this,
                        R.string.request_error_txt,
                        Toast.LENGTH_SHORT)
                    .show();
              }
            }) {
          @Override
          protected Map<String, String> getParams() throws AuthFailureError {
            // Read when Volley builds the POST body. With completed at 2, lesson is sent as 3,
            // because the int addition happens before the string concatenation.
            Map<String, String> params = new HashMap<>();
            params.put("id", prefs.getUserId() + "");
            params.put("lesson", prefs.getCompletedLessons() + 1 + "");
            return params;
          }
        };
    // add to volley request queue
    VolleySingleton.getInstance(PronunciationCourseLessonVideoSectionActivity.this)
        .addToRequestQueue(stringRequest);
  }
}
