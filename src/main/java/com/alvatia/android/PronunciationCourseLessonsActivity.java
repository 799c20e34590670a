/*
 * Lists the pronunciation course lessons fetched from the server and lets the user open the
 * unlocked ones. On each onResume, when online, a GET request downloads the Lessons array and
 * rebuilds the shared list of Lesson objects. Each lesson is marked unlocked or locked from the
 * completed-lessons counter in preferences, and a fresh adapter is installed. Tapping an unlocked
 * row stores its one-based position as the current lesson and hands the Lesson to
 * PronunciationCourseLessonVideoSectionActivity. The lesson screens compare those two counters to
 * decide whether finishing reports completion.
 */
package com.alvatia.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvatia.android.adapter.PronunciationCourseLessonsListAdapter;
import com.alvatia.android.model.DragNDrop;
import com.alvatia.android.model.Lesson;
import com.alvatia.android.prefs.AlvatiaPrefs;
import com.alvatia.android.util.NetworkConnectivity;
import com.alvatia.android.util.Util;
import com.alvatia.android.volley.VolleySingleton;

import java.util.ArrayList;

import net.bohush.geometricprogressview.GeometricProgressView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PronunciationCourseLessonsActivity extends AppCompatActivity
    implements AdapterView.OnItemClickListener {
  private Toolbar toolBar;
  private ListView lessons_lv;
  /**
   * Backing list for the adapter. onItemClick indexes it by row position, so rows and list entries
   * must stay in the same order.
   */
  private ArrayList<Lesson> list;
  private PronunciationCourseLessonsListAdapter adapter;
  private AlvatiaPrefs prefs;
  private GeometricProgressView progressView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pronunciation_course_lessons);
    initialize();
    setListener();
  }

  private void initialize() {
    setDrawer();
    progressView = (GeometricProgressView) findViewById(R.id.progressView);
    prefs =
        AlvatiaPrefs.getInstance(PronunciationCourseLessonsActivity.this);
    lessons_lv = (ListView) findViewById(R.id.lessons_lv);
    list = new ArrayList<>();
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (NetworkConnectivity.isConnected(PronunciationCourseLessonsActivity.this)) {
      populateList();
    } else {
      Toast.makeText(this, R.string.no_internet_txt, Toast.LENGTH_SHORT).show();
    }
  }

  private void populateList() {
    progressView.setVisibility(View.VISIBLE);
    StringRequest stringRequest =
        new StringRequest(
            Request.Method.GET,
                "https://learning.example/api/course/get_lessons.php",
            new Response.Listener<String>() {
              @Override
              public void onResponse(String response) {
                progressView.setVisibility(View.GONE);
                try {
                  JSONObject parentJsonObject = new JSONObject(response);
                  System.out.println("Lessons RESPONSE: " + parentJsonObject.toString());
                  // A missing Lessons array throws and goes to the catch block, which shows an
                  // error and leaves the previous adapter in place.
                  JSONArray parentJsonArray = parentJsonObject.getJSONArray("Lessons");
                  System.out.println("ch size:" + parentJsonArray.length());
                  // the list is rebuilt on every resume
                  list.clear();
                  for (int i = 0; i < parentJsonArray.length(); i++) {
                    Lesson lesson = new Lesson();
                    JSONObject parentChildJsonObject = parentJsonArray.getJSONObject(i);

                    lesson.setId(parentChildJsonObject.getInt("id"));

                    // Lesson numbers are one-based positions in the server array, so lesson_no and
                    // later the current lesson depend on array order, not on id.
                    lesson.setLesson_no(i + 1);

                    // Every field read here is required, because getString throws on a missing
                    // key. That aborts the whole loop, and the lessons parsed so far stay in the
                    // list.
                    lesson.setTitle(parentChildJsonObject.getString("title"));
                    lesson.setDescription(
                        parentChildJsonObject.getString("description"));
                    lesson.setTranscript(
                        parentChildJsonObject.getString("transcript"));
                    lesson.setImage(parentChildJsonObject.getString("image"));
                    lesson.setSong_preview(
                        parentChildJsonObject.getString("song_preview"));
                    lesson.setSong(parentChildJsonObject.getString("song"));
                    lesson.setVideo(parentChildJsonObject.getString("video"));
                    lesson.setRecord(parentChildJsonObject.getString("record"));

                    JSONObject dragNDropJson =
                        parentChildJsonObject.getJSONObject("dragndrop");
                    // An empty dragndrop object, serialized as {}, leaves the lesson without
                    // DragNDrop, and the video section then treats it as a lesson to finish
                    // directly; the dragndrop key itself must still exist.
                    if (!dragNDropJson.toString().equals("{}")) {
                      DragNDrop dragNDrop = new DragNDrop();
                      dragNDrop.setTask1(dragNDropJson.getString("task1"));
                      dragNDrop.setTask2(dragNDropJson.getString("task2"));

                      JSONObject col1Json = dragNDropJson.getJSONObject("col1");
                      JSONObject col2Json = dragNDropJson.getJSONObject("col2");

                      ArrayList<String> arrayList1 = new ArrayList<String>();
                      ArrayList<String> arrayList2 = new ArrayList<String>();
                      // Column entries are keyed "1" to n, where n is the number of keys in col1.
                      // col2 is read with the same keys, so it needs each of them, and col1 keys
                      // "1" and "3" would throw on "2".
                      for(int j = 1 ; j<=col1Json.length() ;j++){
                        arrayList1.add(col1Json.getString(j+""));
                        arrayList2.add(col2Json.getString(j+""));
                      }
                      dragNDrop.setCol1(arrayList1);
                      dragNDrop.setCol2(arrayList2);
                      lesson.setDragNDrop(dragNDrop);
                    }
                    // Index i is zero-based and the counter is a count. With completed at 3,
                    // indices 0 to 2 (lessons 1 to 3) are unlocked and the rest are locked; a
                    // counter of 0 locks every row.
                    if(i<prefs.getCompletedLessons()){
                      lesson.setUnlocked(true);
                    }else{
                      lesson.setUnlocked(false);
                    }
                    list.add(lesson);
                  }
                  // Each successful load builds a new adapter over the same list object.
                  adapter = new PronunciationCourseLessonsListAdapter(PronunciationCourseLessonsActivity.this , list);
                  lessons_lv.setAdapter(adapter);
                } catch (JSONException e) {
                  e.printStackTrace();
                  // The list is shared with the adapter of an earlier load, which must see the
                  // change.
                  if (adapter != null) {
                    adapter.notifyDataSetChanged();
                  }
                  Toast.makeText(
                          PronunciationCourseLessonsActivity.this,
                          R.string.request_error_txt,
                          Toast.LENGTH_SHORT)
                      .show();
                }
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                progressView.setVisibility(View.GONE);
                System.out.println(error.getMessage());
                Toast.makeText(
                        PronunciationCourseLessonsActivity.this,
                        R.string.request_error_txt,
                        Toast.LENGTH_SHORT)
                    .show();
              }
            });

    // add to volley request queue
    VolleySingleton.getInstance(PronunciationCourseLessonsActivity.this)
        .addToRequestQueue(stringRequest);
  }

  private void setListener() {
    lessons_lv.setOnItemClickListener(this);
  }

  private void setDrawer() {
    toolBar = (Toolbar) findViewById(R.id.toolBar);
    Util.setToolbarStyle(
        PronunciationCourseLessonsActivity.this,
        toolBar,
        getString(R.string.pronunciation_express_course_txt),
        getResources().getDrawable(R.drawable.action_bar_blue_background_drawable),
        false);
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    // Locked rows only show a toast. For an unlocked row, position + 1 equals its lesson_no and
    // becomes the current lesson that the lesson screens compare with the completed count.
    if(list.get(position).isUnlocked()) {
      prefs.setCurrentLesson(position + 1);
      startActivity(
              new Intent(
                      PronunciationCourseLessonsActivity.this,
                      PronunciationCourseLessonVideoSectionActivity.class)
                      .putExtra("lesson", list.get(position)));
      // This screen finishes after launching the lesson. The lesson screens open it again later,
      // and the new instance reloads in onResume.
      finish();
    }
    else
      Toast.makeText(this, R.string.lesson_lock_error_txt, Toast.LENGTH_SHORT).show();
  }

  /**
   * Back presses are ignored on this screen.
   */
  @Override
  public void onBackPressed() {
  }
}
