package com.alvatia.android;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import net.bohush.geometricprogressview.GeometricProgressView;

import uk.breedrapps.vimeoextractor.OnVimeoExtractionListener;
import uk.breedrapps.vimeoextractor.VimeoExtractor;
import uk.breedrapps.vimeoextractor.VimeoVideo;

public class VimeoVideoActivity extends AppCompatActivity {

    private GeometricProgressView progressView;
    private String vid_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vimeo_video);
        initialize();
        initializePlayer();
    }

    private void initialize() {
        progressView = (GeometricProgressView) findViewById(R.id.progressView);
        progressView.setVisibility(View.VISIBLE);
    }

    private void initializePlayer() {
        if (getIntent().getStringExtra("vimeo_vid_id") != null) {
            vid_id = getIntent().getStringExtra("vimeo_vid_id");
        }
        VimeoExtractor.getInstance().fetchVideoWithIdentifier(vid_id, null, new OnVimeoExtractionListener() {
            @Override
            public void onSuccess(VimeoVideo video) {
                String videoUrl = video.getStreams().get("720p");
                System.out.println("VIMEO VIDEO STREAM" + videoUrl);
                if (videoUrl != null) {
                    playVideo(videoUrl);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
            }
        });
    }

    private void playVideo(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final VideoView videoView = (VideoView) findViewById(R.id.vimeo_vv);
                MediaController mediaController = new MediaController(VimeoVideoActivity.this);
                mediaController.setAnchorView(videoView);
                videoView.setMediaController(mediaController);
                videoView.setBackgroundColor(Color.TRANSPARENT);
                Uri videoUri = Uri.parse(url);
                videoView.setVideoURI(videoUri);
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        progressView.setVisibility(View.GONE);
                        videoView.requestFocus();
                        videoView.start();
                    }
                });
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                        System.out.println("Video Finish");
                        finish();
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
