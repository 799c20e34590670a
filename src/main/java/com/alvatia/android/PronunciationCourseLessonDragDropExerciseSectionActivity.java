/*
 * Runs a drag-and-drop sorting exercise for a lesson received as a serialized Intent extra. The
 * words of the lesson's two columns are merged, shuffled and shown as grey tiles inside a layout
 * inflated from a ViewStub. Touching a tile starts a platform drag whose local state is the tile
 * itself, and dropping it on one of the two output boxes moves that tile into the box. The check
 * button colours each placed tile green or red by whether that box's column list holds its text,
 * redo rebuilds the shuffled tiles, and next opens the sentence exercise with the same lesson.
 * initialize must run before the listener setup in onCreate, since both listener methods use views
 * it looks up.
 */
package com.alvatia.android;

import android.content.ClipData;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvatia.android.model.Lesson;
import com.alvatia.android.util.Util;
import com.nex3z.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class PronunciationCourseLessonDragDropExerciseSectionActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener, View.OnDragListener {
    private TextToSpeech tts;
    private Lesson lesson;
    private TextView lesson_info_tv,lesson_num_tv,drop1_tv,drop2_tv,cur_view;
    private Button next_bt, redo_bt, check_bt;

    private FlowLayout input_layout_fl;
    private GestureDetector gestureDetector;
    private View stepper_layout_inc,inflated_stub,divider1_tv,divider2_tv;
    private RelativeLayout step1_rel,step2_rel,step3_rel;
    private Toolbar  toolBar;
    private LinearLayout input_lin;
    private ViewStub input_drag_stub;
    private FlowLayout drag_output1_lin,drag_output2_lin;
    /**
     * Tiles created by the latest inflation, in shuffled order; each call to initializeInputView
     * replaces the list.
     */
    private ArrayList<TextView> drag_input_tv_list;

    /**
     * List1 and List2 hold the correct words for the first and second box and are what check
     * compares against; wordsList is their concatenation, shuffled in place to order the tiles.
     */
    private List<String> wordsList,List1 = new ArrayList<>(),List2 = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pronunciation_course_lesson_drag_drop_exercise_section);
        initialize();
        setListener();
        setNewListener();
    }

    private void initialize() {

        lesson_info_tv=findViewById(R.id.lesson_info_tv);

        // The lesson must be present here: setDrawer, the column lists and the task texts all
        // dereference it.
        lesson = (Lesson) getIntent().getSerializableExtra("lesson");

        setDrawer();

        lesson_num_tv = findViewById(R.id.lesson_num_tv);
        gestureDetector = new GestureDetector(this, new SingleTapConfirm());
        next_bt = findViewById(R.id.next_bt);

        stepper_layout_inc = findViewById(R.id.stepper_layout_inc);
        step1_rel = stepper_layout_inc.findViewById(R.id.step1_rel);
        step2_rel = stepper_layout_inc.findViewById(R.id.step2_rel);
        step3_rel = stepper_layout_inc.findViewById(R.id.step3_rel);

        divider1_tv= stepper_layout_inc.findViewById(R.id.divider1_tv);
        divider2_tv= stepper_layout_inc.findViewById(R.id.divider2_tv);

        setDefaultStepper();
        drop1_tv = findViewById(R.id.drop1_tv);
        drop2_tv = findViewById(R.id.drop2_tv);

        check_bt = findViewById(R.id.check_bt);
        redo_bt = findViewById(R.id.redo_bt);

        // Example: columns of three and two words give five tiles, and a word present in both
        // columns appears as two tiles.
        List1.addAll(lesson.getDragNDrop().getCol1());
        List2.addAll(lesson.getDragNDrop().getCol2());

        wordsList = new ArrayList<>(List1);
        wordsList.addAll(List2);



        // initializeInputView reads wordsList and the stub, so both must be set before it; the
        // output boxes are looked up afterwards, which is still before setNewListener uses them.
        input_drag_stub = findViewById(R.id.input_drag_stub);
        initializeInputView();
        setinputText();
        setOutputText();
        drag_output1_lin = findViewById(R.id.drag_output1_lin);
        drag_output2_lin = findViewById(R.id.drag_output2_lin);
        input_lin = findViewById(R.id.input_lin);

        setInitialLabels();

    }

    private void setInitialLabels() {
        lesson_info_tv.setText(Util.getLabelString(this,54));
        check_bt.setText(Util.getLabelString(this,55));
        redo_bt.setText(Util.getLabelString(this,56));
        next_bt.setText(Util.getLabelString(this,57));
    }

    private void setOutputText() {
        drop1_tv.setText(lesson.getDragNDrop().getTask1());
        drop2_tv.setText(lesson.getDragNDrop().getTask2());
    }

    /**
     * Creates one TextView per entry of wordsList, so the tile count equals the combined column
     * sizes; empty columns give an empty input area.
     */
    private void initializeInputView() {
        // A ViewStub can be inflated only once because it replaces itself in its parent, which is
        // why reset installs a fresh stub before calling this again.
        inflated_stub = input_drag_stub.inflate();
        input_layout_fl = inflated_stub.findViewById(R.id.input_layout_fl);
        drag_input_tv_list = new ArrayList<>();
        int size=wordsList.size();
        Collections.shuffle(wordsList);
        for (int i = 0; i < size; i++) {


            // Height is a fixed 70 pixels, not density-independent units; the width fits the text.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 70);

            TextView tv = new TextView(this);
            // Ids run from 0 to size minus one, so tiles are told apart by position rather than by
            // a resource id.
            tv.setId(i);
            tv.setLayoutParams(layoutParams);
            tv.setTextSize(12);
            tv.setTextColor(getResources().getColor(R.color.color_black));
            tv.setPadding(10,10,10,10);
            tv.setBackgroundColor(getResources().getColor(R.color.color_grey));
            tv.setGravity(Gravity.CENTER);

            input_layout_fl.addView(tv);
            drag_input_tv_list.add(tv);
            tv.setText(wordsList.get(i));

            tv.setOnTouchListener(this);


        }
    }

    /**
     * Only the two output boxes accept drops; a tile released anywhere else stays where it was.
     */
    private void setNewListener() {
        drag_output1_lin.setOnDragListener(this);
        drag_output2_lin.setOnDragListener(this);
    }

    /**
     * Marks step one and the first divider green, step two blue, and step three and the second
     * divider grey.
     */
    private void setDefaultStepper(){
        step1_rel.setBackground(getResources().getDrawable(R.drawable.circle_green_drawable));
        step2_rel.setBackground(getResources().getDrawable(R.drawable.blue_drawable));
        step3_rel.setBackground(getResources().getDrawable(R.drawable.circle_grey_drawable));
        divider1_tv.setBackgroundColor(getResources().getColor(R.color.color_green));
        divider2_tv.setBackgroundColor(getResources().getColor(R.color.color_grey1));
    }

    private void setListener() {
        next_bt.setOnClickListener(this);
        redo_bt.setOnClickListener(this);
        check_bt.setOnClickListener(this);
    }

    private void setDrawer() {
        toolBar=findViewById(R.id.toolBar);
        String tag=getResources().getString(R.string.pronunciation_express_course_txt);
        String sub_tag=getResources().getString(R.string.lesson_hash_txt)+lesson.getLesson_no();
        Util.setToolbarStyleWithExtraFeature(this,toolBar,tag,sub_tag);
    }

    /**
     * Overriding without calling super leaves the back button with no effect on this screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.next_bt:
                startActivity(new Intent(this, PronunciationCourseLessonSentenceExerciseSectionActivity.class).putExtra("lesson", lesson));
                // finish removes this screen from the back stack, so leaving the sentence exercise
                // does not return here.
                finish();
                break;

            case R.id.check_bt:
                check();
                break;

            case R.id.redo_bt:
                reset();
                break;


        }
    }

    /**
     * Builds a new engine on each call and speaks only once its init callback fires, flushing any
     * queued speech.
     */
    private void speak(final String text) {

        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                tts.setLanguage(Locale.UK);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "1");
                }else
                {
                    tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                }

            }

        });


    }

    /**
     * Only tiles already dropped into a box are graded; tiles still in the input area get no
     * colour. Example: with List1 holding "cat" and "dog", a "cat" tile in box one turns green and
     * a "sun" tile there turns red.
     */
    private void check() {

        System.out.println("DRAGGED>>>>>>>>>>");
        int count1 = drag_output1_lin.getChildCount();

        for (int i = 0 ; i < count1 ; i++){
            View v = drag_output1_lin.getChildAt(i);
            // contains compares the full displayed text exactly, so any difference in case or
            // spacing counts as wrong.
            if (List1.contains(((TextView)v).getText().toString())){

                v.setBackgroundColor(getResources().getColor(R.color.color_correct_green_color));

            } else {

                v.setBackgroundColor(getResources().getColor(R.color.color_incorrect_red_color));

            }
        }

        int count2 = drag_output2_lin.getChildCount();

        for (int i = 0 ; i < count2 ; i++){
            View v = drag_output2_lin.getChildAt(i);
            if (List2.contains(((TextView)v).getText().toString())){

                v.setBackgroundColor(getResources().getColor(R.color.color_correct_green_color));

            } else {

                v.setBackgroundColor(getResources().getColor(R.color.color_incorrect_red_color));

            }
        }

    }

    /**
     * Clearing both boxes and input_lin drops the current tiles; a fresh stub is then inflated
     * with a new shuffle of the same words, which may come out in a different order.
     */
    private void reset() {

        drag_output1_lin.removeAllViews();
        drag_output2_lin.removeAllViews();

        input_lin.removeAllViews();

        ViewStub stub = new ViewStub(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        stub.setLayoutParams(params);
        // Reusing the resource id lets the lookup below find the new stub, and its layout resource
        // must be set by hand because a stub built in code has none.
        stub.setId(R.id.input_drag_stub);

        input_lin.addView(stub);

        input_drag_stub = findViewById(R.id.input_drag_stub);
        input_drag_stub.setLayoutResource(R.layout.input_drag_layout);
        initializeInputView();
        setinputText();
        // Registering again on the same buttons and boxes simply replaces the earlier listeners.
        setListener();
        setNewListener();



    }

    /**
     * Returning true from onDown keeps a GestureDetector tracking the gesture so that
     * onSingleTapUp is reached.
     */
    private class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // The drag starts on first contact, so even a tap on a tile begins a drag; later events of
        // the same touch are not consumed.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            ClipData data = ClipData.newPlainText("data", ((TextView)view).getText().toString());
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
            // Passing the tile as local state lets onDrag move that very view instead of
            // rebuilding it from the clip text.
            view.startDrag(data, shadowBuilder, view, 0);
            return true;
        } else {
            return false;
        }

    }

    /**
     * Receives events only for the two output boxes registered in setNewListener.
     */
    @Override
    public boolean onDrag(View view, DragEvent dragEvent) {

        switch (dragEvent.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                // do nothing
                break;
            case DragEvent.ACTION_DRAG_ENTERED:

                break;
            case DragEvent.ACTION_DRAG_EXITED:

                break;
            case DragEvent.ACTION_DROP:


                // Dropped, reassign View to ViewGroup
                View draggedView = (View) dragEvent.getLocalState();
                // Detaching from the current parent first is required, because a view that still
                // has a parent cannot be added to another ViewGroup.
                ViewGroup owner = (ViewGroup) draggedView.getParent();



                if (view.getId() == R.id.drag_output1_lin){

                    owner.removeView(draggedView);
                    drag_output1_lin.addView(draggedView);
                    // Clearing the touch listener fixes the tile in its box; only redo brings the
                    // words back as draggable tiles.
                    draggedView.setOnTouchListener(null);

                    System.out.println("CLIP:"+((TextView) draggedView).getText().toString());

                } else if (view.getId() == R.id.drag_output2_lin){

                    owner.removeView(draggedView);
                    drag_output2_lin.addView(draggedView);
                    draggedView.setOnTouchListener(null);
                    System.out.println("CLIP:"+dragEvent.getClipDescription().toString());
                }

                draggedView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // Returning true for every action, including ACTION_DRAG_STARTED, keeps each box
        // subscribed to the rest of the drag, so it receives the drop.
        return true;

    }

    private void setinputText() {
    }

}
