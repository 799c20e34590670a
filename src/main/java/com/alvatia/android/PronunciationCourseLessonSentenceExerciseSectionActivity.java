/*
 * Shows a lesson's record text, speaks it through text-to-speech, and records six seconds of
 * microphone audio that is then played back. A record tap checks microphone and then storage
 * permission, starts a frame animation and a MediaRecorder writing to the external cache
 * directory, and posts a delayed stop that finalizes the file and plays it. The recorder field
 * doubles as the recording flag: it is non-null only between a successful start and the stop. The
 * speech engine field is replaced on each speaker tap and shut down in onDestroy, and next hands
 * the same lesson to the song exercise.
 */
package com.alvatia.android;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatia.android.model.Lesson;
import com.alvatia.android.util.Permissions;
import com.alvatia.android.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class PronunciationCourseLessonSentenceExerciseSectionActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Non-null only while a recording runs; onClick and stopRecording both test it.
     */
    private MediaRecorder recorder;
    private File audiofile;
    private File dir;
    private Lesson lesson;
    private TextView record_title_tv,lesson_num_tv, lesson_info_tv;
    private Button next_bt;
    private ImageView speaker_iv,record_iv;
    private View stepper_layout_inc ,divider1_tv,divider2_tv;
    private RelativeLayout step2_rel,step3_rel, step1_rel;
    private TextToSpeech tts;
    private Toolbar  toolBar;
    private Permissions permission;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pronunciation_course_lesson_sentence_exercise_section);
        initialize();
        setListener();
    }


    private void initialize() {
        permission=Permissions.getInstance(this);
        lesson_info_tv=findViewById(R.id.lesson_info_tv);
        record_title_tv = findViewById(R.id.record_title_tv);
        lesson = (Lesson) getIntent().getSerializableExtra("lesson");
        setDrawer();

        dir = this.getExternalCacheDir();
        lesson_num_tv = findViewById(R.id.lesson_num_tv);
        // Concatenating with an empty string turns a null record into the text "null" instead of
        // throwing.
        record_title_tv.setText(""+lesson.getRecord());
        next_bt = findViewById(R.id.next_bt);
        speaker_iv = findViewById(R.id.speaker_iv);
        record_iv = findViewById(R.id.record_iv);

        stepper_layout_inc = findViewById(R.id.stepper_layout_inc);
        step1_rel = stepper_layout_inc.findViewById(R.id.step1_rel);
        step2_rel = stepper_layout_inc.findViewById(R.id.step2_rel);
        step3_rel = stepper_layout_inc.findViewById(R.id.step3_rel);

        divider1_tv= stepper_layout_inc.findViewById(R.id.divider1_tv);
        divider2_tv= stepper_layout_inc.findViewById(R.id.divider2_tv);

        setDefaultStepper();
        setInitialLabels();

    }

    private void setInitialLabels() {
        next_bt.setText(Util.getLabelString(this,57));
        lesson_info_tv.setText(Util.getLabelString(this,58));
    }

    private void setDefaultStepper(){
        step1_rel.setBackground(getResources().getDrawable(R.drawable.circle_green_drawable));
        // Marks steps one and two green and step three blue, with the first divider green and the
        // second navy.
        step2_rel.setBackground(getResources().getDrawable(R.drawable.circle_green_drawable));
        step3_rel.setBackground(getResources().getDrawable(R.drawable.blue_drawable));
        divider1_tv.setBackgroundColor(getResources().getColor(R.color.color_green));
        divider2_tv.setBackgroundColor(getResources().getColor(R.color.color_navy_blue));
    }

    private void setListener() {
        next_bt.setOnClickListener(this);
        speaker_iv.setOnClickListener(this);
        record_iv.setOnClickListener(this);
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
                startActivity(new Intent(this, PronunciationCourseLessonSongExerciseSectionActivity.class).putExtra("lesson", lesson));
                // finish drops this screen from the back stack before the song exercise appears.
                finish();
                break;

            case R.id.speaker_iv:

                // A new engine is created per tap, after the previous one is shut down, and
                // speaking waits for the init callback. QUEUE_FLUSH cuts off any speech already
                // queued on this engine.
                if (tts != null)
                    tts.shutdown();
                tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        tts.setLanguage(Locale.UK);
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        {
                            tts.speak(lesson.getRecord(), TextToSpeech.QUEUE_FLUSH, null, "1");
                        }else
                        {
                            tts.speak(lesson.getRecord(), TextToSpeech.QUEUE_FLUSH, null);
                        }

                    }

                });

                break;

            case R.id.record_iv:

                // Microphone permission is checked first, so a learner lacking both is asked for
                // that one alone. After granting it, another tap is needed, since the permission
                // result does not restart recording.
                if(permission.isRecordAudioPermissionAllowed()){
                    if(permission.isStoragePermissionAllowed()){
                        // A tap while a recording runs is ignored; its timer stops it.
                        if (recorder != null)
                            break;
                        updateAnim();
                        startRecording();
                        // Recording length in milliseconds: the stop is scheduled 6000 ms, six
                        // seconds, after the start.
                        int audioLength=6000;
                        stopRecordingTimer(audioLength);
                    }else
                        permission.requestStoragePermission();
                }else{
                    permission.requestRecordAudioPermission();
                }


                 break;
        }
    }

    /**
     * The animation list becomes the background and the foreground image is cleared so the frames
     * show; the timer later puts the record image back in front.
     */
    public void updateAnim(){
        record_iv.setBackgroundResource(R.drawable.record_anim_list);
        record_iv.setImageBitmap(null);
        AnimationDrawable frameAnimation = (AnimationDrawable) record_iv.getBackground();
        frameAnimation.start();
    }

    private void stopRecordingTimer(int audioLength){
        // A Handler built on the click thread posts to the main looper, so the stop runs on the UI
        // thread and may touch record_iv.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                stopRecording();
                record_iv.setImageDrawable(getResources().getDrawable(R.drawable.record));
            }
        }, audioLength);
    }

    private void startRecording() {

        try {
            // Every recording overwrites the same recording.mp3 in the external cache directory.
            audiofile = new File(dir + "/recording.mp3");
        } catch (Exception e) {
            e.printStackTrace();
        }

        recorder = new MediaRecorder();
        // MediaRecorder requires this order: source, then output format, then encoder and output
        // file, all before prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(audiofile.getAbsolutePath());
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            // prepare fails on an unwritable file, start on a busy microphone.
            e.printStackTrace();
            // Releasing and nulling the recorder leaves the field as if no recording had started,
            // so the timer's stop returns early and the next tap can try again.
            recorder.release();
            recorder = null;
            Toast.makeText(this, R.string.request_error_txt, Toast.LENGTH_SHORT).show();
        }


    }

    private void stopRecording() {
        // stop finalizes the file before release frees the recorder, so playback reads a finished
        // file. A recording that failed to start has no recorder left to stop.
        if (recorder == null)
            return;
        recorder.stop();
        recorder.release();
        recorder = null;
        // Playback starts right after the file is closed, so the learner hears the six seconds
        // immediately.
        playRecording(audiofile.getAbsolutePath());

    }

    /**
     * Each call creates its own MediaPlayer, released either when playback completes or when setup
     * throws.
     */
    public void playRecording(String path) {

        MediaPlayer mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            mPlayer.release();
        }

    }

    @Override
    protected void onDestroy() {
        // Shutting down frees the engine created by the last speaker tap.
        if (tts != null)
            tts.shutdown();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The request code is not passed on, so the same check covers both the microphone and the
        // storage prompt.
        checkPermissionGranted(grantResults, 1);
    }
    private void checkPermissionGranted(int[] grantResults, int requestCode){
        // An empty result array, as on an interrupted request, counts as denied; only the first
        // entry is read.
        if (!(grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(this, R.string.permission_denied_txt, Toast.LENGTH_SHORT).show();
        }
    }

}
